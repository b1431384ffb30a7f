package ftcore;

/**
 * A message sent to the server. Its response and its converter data source are plain fields,
 * so they are never part of the message that the converter writes.
 */
public class FTRequest extends FTMessage
{
	private FTResponse _response;
	private FTMessageConverterDataSource _messageConverterDataSource;

	public FTResponse getResponse()
	{
		return _response;
	}

	public void setResponse(FTResponse response)
	{
		_response = response;
	}

	public FTMessageConverterDataSource getMessageConverterDataSource()
	{
		return _messageConverterDataSource;
	}

	public void setMessageConverterDataSource(FTMessageConverterDataSource messageConverterDataSource)
	{
		_messageConverterDataSource = messageConverterDataSource;
	}
}
