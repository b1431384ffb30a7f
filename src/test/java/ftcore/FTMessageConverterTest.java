package ftcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class FTMessageConverterTest
{
	public static class TestList extends FTRequest
	{
	}

	private static FTMessageConverter converter(FTMessageConverterDataSource dataSource)
	{
		FTMessageConverter converter = new FTMessageConverter();
		converter.setEncryptionKey("YOUR_BACKUP_AES_KEY");
		converter.setDataSource(dataSource);
		return converter;
	}

	@Test
	public void nestedMessagesAndListsComeBackThroughTheDataSource()
	{
		FTMessageConverterDataSource dataSource = id -> id.equals("TestList") ? new TestList() : null;

		FTResponse first = new FTResponse();
		first.setStatusCode(0);
		FTResponse second = new FTResponse();
		second.setStatusCode(3);
		FTMessage child = new FTMessage();
		child.setClassIdentifier("Child");
		child.setPropertyString("name", "Ä\n");
		TestList list = new TestList();
		list.setProperty("Items", new ArrayList<FTResponse>(Arrays.asList(first, second)));
		list.setProperty("Child", child);
		list.setProperty("CreatedOn", 1700000000);
		list.setPropertyDouble("weight", 72.5);
		list.setResponse(first);

		FTMessage result = converter(dataSource).convertStringToMessage(converter(null).convertMessageToString(list));

		assertTrue(result instanceof TestList);
		assertNull(((TestList) result).getResponse());
		ArrayList<?> items = (ArrayList<?>) result.getProperty("Items");
		assertEquals(0, ((FTResponse) items.get(0)).getStatusCode().intValue());
		assertEquals(3, ((FTResponse) items.get(1)).getStatusCode().intValue());
		FTMessage resultChild = (FTMessage) result.getProperty("Child");
		assertEquals("Child", resultChild.getClassIdentifier());
		assertEquals("Ä\n", resultChild.getPropertyString("name"));
		assertEquals(Double.valueOf(1700000000), result.getProperty("CreatedOn"));
		assertEquals(72.5, result.getPropertyDouble("weight"), 0);
	}

	@Test
	public void backupRowKeepsItsTableNameAndNeverHoldsTheDelimiter()
	{
		FTMessage row = new FTMessage();
		row.setClassIdentifier("Pain");
		row.setProperty("date", 1500000000L);
		row.setProperty("exists", Boolean.TRUE);
		row.setProperty("text", "\n\u000b\f");
		FTMessage nextRow = new FTMessage();
		nextRow.setClassIdentifier(null);

		String s = converter(null).convertMessageToString(row);

		for (char c : s.toCharArray())
		{
			assertTrue(c != 10 && c != 11 && c != 12);
		}
		FTMessage result = (FTMessage) converter(null).convertStringToMessage(s, Object.class);
		assertEquals("Pain", result.getClassIdentifier());
		assertEquals(Double.valueOf(1500000000), result.getProperties().get("date"));
		assertEquals(Boolean.TRUE, result.getProperties().get("exists"));
		assertEquals("\n\u000b\f", result.getProperties().get("text"));
		assertEquals("FTMessage", ((FTMessage) converter(null).convertStringToMessage(converter(null).convertMessageToString(nextRow), Object.class)).getClassIdentifier());

		FTMessageConverter otherKey = new FTMessageConverter();
		otherKey.setEncryptionKey("other");
		assertNull(otherKey.convertStringToMessage(s));
		assertNull(converter(null).convertStringToMessage("not a message"));
	}

	@Test
	public void propertyEventsOnlyOnRealChanges()
	{
		FTMessage message = new FTMessage();
		ArrayList<String> events = new ArrayList<String>();
		message.addPropertyChangeListener(event -> {
			assertSame(message, event.getSource());
			events.add(event.getPropertyName());
		});
		message.addPropertyChangeListener("date", event -> events.add("named"));

		message.setPropertyInt("date", 5);
		message.setProperty("date", Integer.valueOf(5));
		message.setPropertyString("name", "a");
		message.setPropertyString("name", "a");

		assertEquals(Arrays.asList("date", "named", "name"), events);
		assertTrue(message.getProperty("date") instanceof Double);
	}
}
