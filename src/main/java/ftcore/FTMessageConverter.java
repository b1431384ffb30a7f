package ftcore;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes a message as one string and reads it back.
 * A message is the JSON object {"ClassIdentifier": id, "Properties": {key: value, ...}}; a value
 * is a string, number, boolean, a nested message or an array of values. Null values are left out,
 * and numbers come back as Double. Nested messages are built by the data source from their
 * identifiers; an identifier it doesn't know becomes an FTResponse ("FTResponse") or a plain
 * FTMessage that keeps the identifier.
 * With an encryption key the string is the hex digits of a random 16-byte IV followed by the
 * AES/CBC/PKCS5Padding encryption of the UTF-8 JSON, under the SHA-256 of the key's UTF-8 bytes.
 */
public class FTMessageConverter
{
	private static final String ClassIdentifierKey = "ClassIdentifier";
	private static final String PropertiesKey = "Properties";
	private static final String Transformation = "AES/CBC/PKCS5Padding";
	private static final int IVLength = 16;

	private Gson _gson = new Gson();
	private SecureRandom _random = new SecureRandom();
	private FTMessageConverterDataSource _dataSource;
	private SecretKeySpec _encryptionKey;

	public void setDataSource(FTMessageConverterDataSource dataSource)
	{
		_dataSource = dataSource;
	}

	/**
	 * The writer and the reader must set the same key; null turns encryption off.
	 */
	public void setEncryptionKey(String key)
	{
		try
		{
			_encryptionKey = (key != null) ? new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES") : null;
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String convertMessageToString(FTMessage message)
	{
		String json = _gson.toJson(convertMessageToJson(message));

		return (_encryptionKey != null) ? encrypt(json) : json;
	}

	/**
	 * Returns null when the string holds no message or can't be read.
	 */
	public FTMessage convertStringToMessage(String string)
	{
		Object result = convertStringToMessage(string, Object.class);

		return (result instanceof FTMessage) ? (FTMessage) result : null;
	}

	/**
	 * Returns the message that the string holds, else its JSON read as the given class, or null
	 * when the string can't be read. Never throws.
	 */
	public Object convertStringToMessage(String string, Class<?> type)
	{
		try
		{
			JsonElement element = JsonParser.parseString((_encryptionKey != null) ? decrypt(string) : string);

			return isMessage(element) ? convertJsonToMessage(element.getAsJsonObject()) : _gson.fromJson(element, type);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private JsonObject convertMessageToJson(FTMessage message)
	{
		JsonObject properties = new JsonObject();
		for (Map.Entry<String, Object> property : message.getProperties().entrySet())
		{
			if (property.getValue() != null)
			{
				properties.add(property.getKey(), convertValueToJson(property.getValue()));
			}
		}

		JsonObject result = new JsonObject();
		result.addProperty(ClassIdentifierKey, message.getClassIdentifier());
		result.add(PropertiesKey, properties);
		return result;
	}

	private JsonElement convertValueToJson(Object value)
	{
		if (value instanceof FTMessage)
		{
			return convertMessageToJson((FTMessage) value);
		}
		if (value instanceof Collection)
		{
			JsonArray result = new JsonArray();
			for (Object item : (Collection<?>) value)
			{
				result.add(convertValueToJson(item));
			}
			return result;
		}
		if (value instanceof Number)
		{
			// Whole numbers are written without a fraction or exponent, 1700000000 not 1.7E9.
			double number = ((Number) value).doubleValue();
			return (number == (long) number) ? new JsonPrimitive((long) number) : new JsonPrimitive(number);
		}
		return _gson.toJsonTree(value);
	}

	private boolean isMessage(JsonElement element)
	{
		return element.isJsonObject() && element.getAsJsonObject().has(ClassIdentifierKey);
	}

	private FTMessage convertJsonToMessage(JsonObject json)
	{
		String classIdentifier = json.get(ClassIdentifierKey).isJsonNull() ? null : json.get(ClassIdentifierKey).getAsString();

		FTMessage result = null;
		if (classIdentifier != null && _dataSource != null)
		{
			result = _dataSource.createMessageForClassIdentifier(classIdentifier);
		}
		if (result == null)
		{
			if (FTResponse.class.getSimpleName().equals(classIdentifier))
			{
				result = new FTResponse();
			}
			else
			{
				result = new FTMessage();
				result.setClassIdentifier(classIdentifier);
			}
		}

		JsonObject properties = json.getAsJsonObject(PropertiesKey);
		if (properties != null)
		{
			for (Map.Entry<String, JsonElement> property : properties.entrySet())
			{
				result.setProperty(property.getKey(), convertJsonToValue(property.getValue()));
			}
		}
		return result;
	}

	private Object convertJsonToValue(JsonElement json)
	{
		if (isMessage(json))
		{
			return convertJsonToMessage(json.getAsJsonObject());
		}
		if (json.isJsonArray())
		{
			ArrayList<Object> result = new ArrayList<Object>();
			for (JsonElement item : json.getAsJsonArray())
			{
				result.add(convertJsonToValue(item));
			}
			return result;
		}
		if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber())
		{
			return json.getAsDouble();
		}
		return _gson.fromJson(json, Object.class);
	}

	private String encrypt(String json)
	{
		try
		{
			byte[] iv = new byte[IVLength];
			_random.nextBytes(iv);

			Cipher cipher = Cipher.getInstance(Transformation);
			cipher.init(Cipher.ENCRYPT_MODE, _encryptionKey, new IvParameterSpec(iv));

			return toHex(iv) + toHex(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private String decrypt(String string) throws GeneralSecurityException
	{
		byte[] data = new byte[string.length() / 2];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = (byte) Integer.parseInt(string.substring(2 * i, 2 * i + 2), 16);
		}

		Cipher cipher = Cipher.getInstance(Transformation);
		cipher.init(Cipher.DECRYPT_MODE, _encryptionKey, new IvParameterSpec(data, 0, IVLength));

		return new String(cipher.doFinal(data, IVLength, data.length - IVLength), StandardCharsets.UTF_8);
	}

	private static String toHex(byte[] data)
	{
		StringBuilder result = new StringBuilder();
		for (byte b : data)
		{
			result.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
		}
		return result.toString();
	}
}
