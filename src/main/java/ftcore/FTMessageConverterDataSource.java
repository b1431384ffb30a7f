package ftcore;

/**
 * Builds the message for a class identifier while the converter reads a string.
 */
public interface FTMessageConverterDataSource
{
	/**
	 * Returns null for an identifier it doesn't know; the converter then uses a plain message.
	 */
	FTMessage createMessageForClassIdentifier(String classIdentifier);
}
