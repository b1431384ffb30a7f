package ftcore;

/**
 * A message answered by the server. A status code of 0 means the request was handled.
 */
public class FTResponse extends FTMessage
{
	public static final String StatusCodeProperty = "StatusCode";

	/**
	 * A response without a status code reads as -1, not handled.
	 */
	public Integer getStatusCode()
	{
		Integer statusCode = getPropertyInteger(StatusCodeProperty);

		return (statusCode != null) ? statusCode : Integer.valueOf(-1);
	}

	public void setStatusCode(int statusCode)
	{
		setPropertyInt(StatusCodeProperty, statusCode);
	}
}
