package com.alsator.webclient;

/**
 * Receives the events of a WebClient. Every callback arrives on the main thread, and each
 * execute() ends in exactly one onWebClientCompleted.
 */
public interface IWebClientListener
{
	void onWebClientStarted(WebClient client);

	/**
	 * @param progress percent (0-100) of the file being downloaded or uploaded
	 */
	void onWebClientProgressChanged(WebClient client, Integer progress);

	/**
	 * @param result the response body after a 200 when no file is downloaded, else null
	 */
	void onWebClientCompleted(WebClient client, String result);
}
