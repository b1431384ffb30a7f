/*
 * Three tests run WebClient against a JDK HttpServer on a free loopback port, with a fresh server
 * for each test. One listener is shared by all tests: it counts completions, keeps the last result
 * and records whether any callback ran off the main looper. Under Robolectric, work queued to the
 * main looper runs only when the test idles that looper, so awaitCompletion pumps it while
 * waiting. setUp must run first so that _baseUrl holds the chosen port, and tearDown stops the
 * server.
 */
package com.alsator.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * WebClient against a server on 127.0.0.1: each execute() ends in one completion on the main
 * thread, and a download file exists only after a 200.
 */
@RunWith(RobolectricTestRunner.class)
public class WebClientTest
{
	private HttpServer _server;
	private String _baseUrl;
	/**
	 * awaitCompletion requires this to be exactly 1.
	 */
	private int _completions;
	/**
	 * Once set, this flag stays true because checkThread ORs into it.
	 */
	private boolean _offMainThread;
	/**
	 * Holds the result of the last completion. The 404 test expects null here.
	 */
	private String _result;

	private final IWebClientListener _listener = new IWebClientListener()
	{
		@Override
		public void onWebClientStarted(WebClient client)
		{
			checkThread();
		}

		@Override
		public void onWebClientProgressChanged(WebClient client, Integer progress)
		{
			checkThread();
		}

		@Override
		public void onWebClientCompleted(WebClient client, String result)
		{
			checkThread();
			_completions++;
			_result = result;
		}
	};

	@Before
	public void setUp() throws IOException
	{
		// Port 0 lets the system choose a free port, and a backlog of 0 selects the system
		// default.
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		_server.createContext("/file", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				respond(exchange, 200, "file body");
			}
		});
		_server.createContext("/missing", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				respond(exchange, 404, "not found");
			}
		});
		// Echoes the method, the "client" header and the decoded form fields.
		_server.createContext("/echo", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				// getFirst gives null when the header is absent, and the echo then shows "null".
				StringBuilder echo = new StringBuilder(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("client"));
				// Every pair must contain '='. An empty body splits into one empty pair with no
				// parts[1].
				for (String pair : read(exchange.getRequestBody()).split("&"))
				{
					// The limit of 2 splits only at the first '='. The '&' and '=' in "Toilette
					// defekt & ä=ü" must arrive percent-encoded, or the split on '&' above would
					// cut the value apart before decoding.
					String[] parts = pair.split("=", 2);
					echo.append('|').append(URLDecoder.decode(parts[0], "UTF-8")).append(':').append(URLDecoder.decode(parts[1], "UTF-8"));
				}
				respond(exchange, 200, echo.toString());
			}
		});
		_server.start();
		// The URL is built from the port the system actually bound.
		_baseUrl = "http://127.0.0.1:" + _server.getAddress().getPort();
	}

	@After
	public void tearDown()
	{
		// A delay of 0 stops the server without waiting for open exchanges to finish.
		_server.stop(0);
	}

	@Test
	public void downloadWritesTheBodyToTheFile() throws Exception
	{
		// The file is not created in advance, so the test checks that the download creates it.
		File file = new File(Files.createTempDirectory("wc").toFile(), "system.xml.download");
		WebClient client = new WebClient(_baseUrl + "/file", WebClient.Modes.Download, _listener);
		client.setFile(file);
		client.execute();
		awaitCompletion();

		assertEquals(200, client.getResponseCode());
		assertEquals("file body", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void formPostReturnsTheBody() throws Exception
	{
		WebClient client = new WebClient(_baseUrl + "/echo", WebClient.Modes.Download, _listener);
		client.addHeader("client", "client");
		client.addPostData("comment", "Toilette defekt & ä=ü");
		client.addPostData("json", "{\"a\":1}");
		client.execute();
		awaitCompletion();

		// The expected string is the method, then the "client" header, then each field in the
		// order it was added. The POST shows that adding post data changes the request method.
		assertEquals("POST client|comment:Toilette defekt & ä=ü|json:{\"a\":1}", _result);
	}

	@Test
	public void errorStatusLeavesNoFile() throws Exception
	{
		File file = new File(Files.createTempDirectory("wc").toFile(), "data.xml.download");
		// The file holds stale content beforehand, so the test proves that a 404 deletes an
		// existing file rather than just not writing one.
		Files.write(file.toPath(), "stale".getBytes("UTF-8"));
		WebClient client = new WebClient(_baseUrl + "/missing", WebClient.Modes.Download, _listener);
		client.setFile(file);
		client.execute();
		awaitCompletion();

		assertEquals(404, client.getResponseCode());
		assertFalse(file.exists());
		assertNull(_result);
	}

	// Runs the main looper until the completion has arrived, then checks that it came once.
	private void awaitCompletion() throws InterruptedException
	{
		// The wait has a 10-second deadline, after which the count assertion fails instead of the
		// test hanging.
		long end = System.currentTimeMillis() + 10000;
		while (_completions == 0 && System.currentTimeMillis() < end)
		{
			// The sleep gives the worker thread time to progress, and idle then runs any callbacks
			// it has queued.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After the first completion, one more sleep and idle let a late second completion arrive,
		// so the assertion below also catches duplicate completions.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, _completions);
		assertFalse(_offMainThread);
	}

	private void checkThread()
	{
		// A thread without a looper gets null from myLooper, which also counts as off the main
		// thread.
		_offMainThread |= Looper.myLooper() != Looper.getMainLooper();
	}

	private static String read(InputStream input) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = input.read(buffer)) != -1)
		{
			bytes.write(buffer, 0, count);
		}
		return bytes.toString("UTF-8");
	}

	private static void respond(HttpExchange exchange, int code, String body) throws IOException
	{
		byte[] bytes = body.getBytes("UTF-8");
		// The length is the byte count of the UTF-8 body, not its character count. For example,
		// "file body" is 9 bytes.
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream output = exchange.getResponseBody();
		output.write(bytes);
		// Closing the body stream ends the exchange.
		output.close();
	}
}
