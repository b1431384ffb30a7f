/*
 * A caller builds a client, sets the file, post data, headers and tag, and then calls execute,
 * which posts the start callback and runs load on a new thread. The settings must be in place
 * before execute, because load and the body writers read the maps and the file from that thread.
 * Load records the connection so that cancel can disconnect it from another thread. Every callback
 * passes through post, which drops it once cancel has set the flag. A failure is never thrown to
 * the caller: it ends in a completion with a null result.
 */
package com.alsator.webclient;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs one HTTP request on a background thread and reports to its listener on the main thread.
 * Download: the body goes to the file when one is set (the file exists afterwards only after a
 * 200), otherwise it is the completion's result. Post data is sent as form fields. Upload sends
 * the fields and the file as multipart/form-data.
 */
public class WebClient
{
	/**
	 * Upload always sends a multipart POST. Download sends a form POST when post data was added,
	 * and otherwise uses the connection's default GET.
	 */
	public enum Modes
	{
		Upload, Download
	}

	// Name of the multipart field that carries the uploaded file.
	private static final String FileFieldName = "File";
	/**
	 * Both values are in milliseconds: 15 s to connect, and 30 s of waiting on any single read.
	 */
	private static final int ConnectTimeout = 15000;
	private static final int ReadTimeout = 30000;

	private final String _url;
	private final Modes _mode;
	private final IWebClientListener _listener;
	/**
	 * The handler is bound to the main looper, so callbacks run on the main thread whichever
	 * thread created the client.
	 */
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Insertion order fixes the order of form fields and parts on the wire; adding a name again
	 * replaces its earlier value in place.
	 */
	private final Map<String, String> _postData = new LinkedHashMap<String, String>();
	private final Map<String, String> _headers = new LinkedHashMap<String, String>();
	private File _file;
	private Object _tag;
	/**
	 * These fields are volatile because the background thread writes them while the main thread
	 * reads them through getResponseCode and cancel.
	 */
	private volatile int _responseCode = -1;
	private volatile boolean _isCancelled;
	private volatile HttpURLConnection _connection;

	public WebClient(String url, Modes mode, IWebClientListener listener)
	{
		_url = url;
		_mode = mode;
		_listener = listener;
	}

	public void setFile(File file)
	{
		_file = file;
	}

	public File getFile()
	{
		return _file;
	}

	public void addPostData(String name, String value)
	{
		_postData.put(name, value);
	}

	public void addHeader(String name, String value)
	{
		_headers.put(name, value);
	}

	public void setTag(Object tag)
	{
		_tag = tag;
	}

	public Object getTag()
	{
		return _tag;
	}

	/**
	 * The HTTP status of the response, or -1 while none was received.
	 */
	public int getResponseCode()
	{
		return _responseCode;
	}

	/**
	 * Each call starts its own thread. The start callback is queued before that thread exists, so
	 * it reaches the main handler ahead of any progress or completion.
	 */
	public void execute()
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				_listener.onWebClientStarted(WebClient.this);
			}
		});
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String result = null;
				try
				{
					result = load();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					deleteDownloadFile();
				}
				// The result is copied into a final local so that the anonymous runnable can
				// capture it.
				final String completedResult = result;
				post(new Runnable()
				{
					@Override
					public void run()
					{
						_listener.onWebClientCompleted(WebClient.this, completedResult);
					}
				});
			}
		}, "WebClient").start();
	}

	/**
	 * Stops the request; no further callbacks arrive.
	 */
	public void cancel(boolean mayInterruptIfRunning)
	{
		// The flag is set first, so callbacks that are already queued are dropped as well. With
		// mayInterruptIfRunning false the request still runs to its end, but unseen.
		_isCancelled = true;
		// The volatile field is read once, so the null check and the disconnect act on the same
		// connection.
		HttpURLConnection connection = _connection;
		if (mayInterruptIfRunning && connection != null)
		{
			connection.disconnect();
		}
	}

	// Runs on the background thread. Returns the result string for the listener.
	private String load() throws IOException
	{
		// A stale file must not pass for a successful download.
		deleteDownloadFile();

		HttpURLConnection connection = (HttpURLConnection) new URL(_url).openConnection();
		// The connection is published before any I/O, so a cancel during the connect or the body
		// transfer can reach it.
		_connection = connection;
		try
		{
			connection.setConnectTimeout(ConnectTimeout);
			connection.setReadTimeout(ReadTimeout);
			// Headers go on first; a Content-Type set by writeForm or writeMultipart then replaces
			// one of the same name.
			for (Map.Entry<String, String> header : _headers.entrySet())
			{
				connection.setRequestProperty(header.getKey(), header.getValue());
			}

			if (_mode == Modes.Upload)
			{
				writeMultipart(connection);
			}
			else if (_postData.size() != 0)
			{
				writeForm(connection);
			}

			// The status is stored before the check, so a listener can read a 404 through
			// getResponseCode even though the result is null.
			_responseCode = connection.getResponseCode();
			if (_responseCode != HttpURLConnection.HTTP_OK)
			{
				return null;
			}

			InputStream input = connection.getInputStream();
			try
			{
				if (_mode == Modes.Download && _file != null)
				{
					OutputStream output = new FileOutputStream(_file);
					try
					{
						// When the server sends no length the value is -1, and copy then reports
						// no progress.
						copy(input, output, connection.getContentLength());
					}
					finally
					{
						output.close();
					}
					return null;
				}
				// Without a target file the whole body is kept in memory and decoded as UTF-8,
				// whatever charset the response declares.
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(input, body, -1);
				return body.toString("UTF-8");
			}
			finally
			{
				input.close();
			}
		}
		finally
		{
			connection.disconnect();
		}
	}

	private void writeForm(HttpURLConnection connection) throws IOException
	{
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : _postData.entrySet())
		{
			// An ampersand goes only between fields: {a=1, b="x y"} becomes "a=1&b=x+y".
			if (form.length() != 0)
			{
				form.append('&');
			}
			form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
				.append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		byte[] bytes = form.toString().getBytes("UTF-8");

		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// With a fixed length the body streams without being buffered, and the number of bytes
		// written must equal this value exactly.
		connection.setFixedLengthStreamingMode(bytes.length);
		OutputStream output = connection.getOutputStream();
		try
		{
			output.write(bytes);
		}
		finally
		{
			output.close();
		}
	}

	private void writeMultipart(HttpURLConnection connection) throws IOException
	{
		// The boundary comes from the nanosecond clock in hex, so two uploads rarely share one.
		String boundary = "----WebClient" + Long.toHexString(System.nanoTime());
		StringBuilder head = new StringBuilder();
		for (Map.Entry<String, String> field : _postData.entrySet())
		{
			// Field names and values are written as they are, without escaping or encoding.
			head.append("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(field.getKey()).append("\"\r\n")
				.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n")
				.append(field.getValue()).append("\r\n");
		}
		head.append("--").append(boundary).append("\r\n")
			.append("Content-Disposition: form-data; name=\"").append(FileFieldName)
			.append("\"; filename=\"").append(_file.getName()).append("\"\r\n")
			.append("Content-Type: application/octet-stream\r\n\r\n");
		byte[] headBytes = head.toString().getBytes("UTF-8");
		byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// The declared length is head plus file plus tail, so the file must not change size while
		// it is sent.
		connection.setFixedLengthStreamingMode(headBytes.length + _file.length() + tailBytes.length);
		OutputStream output = connection.getOutputStream();
		try
		{
			output.write(headBytes);
			InputStream input = new FileInputStream(_file);
			try
			{
				copy(input, output, _file.length());
			}
			finally
			{
				input.close();
			}
			output.write(tailBytes);
		}
		finally
		{
			output.close();
		}
	}

	// Copies the stream and reports the progress in percent when the length is known.
	private void copy(InputStream input, OutputStream output, long length) throws IOException
	{
		byte[] buffer = new byte[8192];
		long done = 0;
		int lastPercent = -1;
		int count;
		while ((count = input.read(buffer)) != -1)
		{
			output.write(buffer, 0, count);
			done += count;
			if (length > 0)
			{
				// The product is computed in long, so it cannot overflow. For a length of 20000
				// with 8192-byte reads, the reports are 40, 81 and then 100.
				final int percent = (int) (done * 100 / length);
				// A report is sent only when the whole percent changes, so no more than 101
				// callbacks are posted.
				if (percent != lastPercent)
				{
					lastPercent = percent;
					post(new Runnable()
					{
						@Override
						public void run()
						{
							_listener.onWebClientProgressChanged(WebClient.this, percent);
						}
					});
				}
			}
		}
	}

	private void deleteDownloadFile()
	{
		// Only a download target is deleted; a file being uploaded is never touched.
		if (_mode == Modes.Download && _file != null && _file.exists())
		{
			_file.delete();
		}
	}

	// Delivers a callback on the main thread unless the request was cancelled.
	private void post(final Runnable callback)
	{
		_mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The flag is checked when the callback runs rather than when it is posted, so a
				// cancel that comes in between still suppresses it.
				if (!_isCancelled)
				{
					callback.run();
				}
			}
		});
	}
}
