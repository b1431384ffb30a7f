/*
 * Sends queued requests from the shared model to the server one at a time and moves each finished
 * request into the model's completed list. The constructor subscribes to the request collection
 * and drains anything already queued, and each later addition calls sendNextRequest, which starts
 * a WebClient only when no request is running. The client callbacks hand the reply to
 * requestDidComplete, which clears the running flag and starts the next request, so the queue
 * advances strictly from index 0. One message converter serves every request, which works because
 * only one request is ever in flight.
 */
package com.alsator.p537.controller;

import android.content.pm.PackageManager;

import com.alsator.p537.globals.Globals;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ObservableCollection;
import com.alsator.p537.valueObjects.RequestBase;
import com.alsator.p537.valueObjects.RequestBaseFile;
import com.alsator.p537.valueObjects.RequestList;
import com.alsator.webclient.IWebClientListener;
import com.alsator.webclient.WebClient;

import ftcore.FTMessage;
import ftcore.FTMessageConverter;
import ftcore.FTMessageConverterDataSource;
import ftcore.FTRequest;
import ftcore.FTResponse;

import java.io.File;

public class WebHandler extends BaseHandler
	implements IWebClientListener, FTMessageConverterDataSource
{
	/**
	 * Suffix for the temporary download file; e.g. a download path of /x/a.pdf is first written to
	 * /x/a.pdf.download and renamed onto /x/a.pdf only after a 200 response.
	 */
	private static final String DownloadFilePathExtension = "download";

	/**
	 * True from the moment a request is handed to a WebClient until requestDidComplete runs; it
	 * keeps a second request from starting while one is in flight.
	 */
	private boolean _isRequestRunning;
	private FTMessageConverter _messageConverter = new FTMessageConverter();

	public WebHandler()
	{
		_messageConverter.setEncryptionKey(Globals.backupAESKey());
		_model.getRequests().addListener(this);
		sendNextRequest();
	}

	@Override
	public void dispose()
	{
		_model.getRequests().removeListener(this);
		super.dispose();
	}

	private void sendNextRequest()
	{
		if (!_isRequestRunning && _model.getRequests().size() != 0)
		{
			_isRequestRunning = true;

			// The head of the queue stays in the collection while it runs and is removed only on
			// completion, so index 0 is always the running request.
			FTRequest request = (FTRequest) _model.getRequests().get(0);

			//Set device type
			if (request instanceof RequestBase)
			{
				RequestBase requestBase = (RequestBase) request;
				requestBase.setDeviceType(RequestBase.DeviceTypeAndroid);

				try
				{
					// The application's versionName is sent as the build; if the package lookup
					// fails, the stack trace is printed, the build is left unset and the request
					// is still sent.
					String version = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
					requestBase.setApplicationBuild(version);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
				}
			}

			//Set the datasource if not already set
			if (request.getMessageConverterDataSource() == null)
			{
				request.setMessageConverterDataSource(this);
			}
			// A request that brings its own data source keeps it; the converter is repointed per
			// request, so the reply is decoded with the same source the request was encoded with.
			_messageConverter.setDataSource(request.getMessageConverterDataSource());

			//Build the message
			String content = _messageConverter.convertMessageToString(request);

			//Build a webclient
			WebClient webClient = new WebClient(Globals.serverURL(), ((request instanceof RequestBaseFile) ? (((RequestBaseFile) request).getUploadPath() != null ? WebClient.Modes.Upload : WebClient.Modes.Download) : WebClient.Modes.Download), this);

			//Add the file
			if (request instanceof RequestBaseFile)
			{
				// File requests with an upload path were given Upload mode above and every other
				// request Download mode; a download path wins here so the body streams into the
				// temporary file, otherwise the upload file is attached.
				if (((RequestBaseFile) request).getDownloadPath() != null)
				{
					webClient.setFile(new File(((RequestBaseFile) request).getDownloadPath().getAbsolutePath() + "." + DownloadFilePathExtension));
				}
				else
				{
					webClient.setFile(((RequestBaseFile) request).getUploadPath());
				}
			}

			//Add the fields
			webClient.addPostData("Request", content);
			// The request travels as the client's tag so each callback can find it without any
			// other lookup.
			webClient.setTag(request);

			//Start the client
			webClient.execute();
		}
	}

	private void requestDidComplete(FTRequest request, FTResponse response)
	{

		// The response is attached before the request moves to the completed list, so observers of
		// that list see it filled in, and the flag is cleared before sendNextRequest, which would
		// otherwise do nothing. A null response marks a failed request.
		request.setResponse(response);
		if (_model != null)
		{
			_model.getRequests().remove(request);
			_model.getCompletedRequests().add(request);
			_isRequestRunning = false;
			sendNextRequest();
		}
	}

	// IWebClientListener
	@Override
	public void onWebClientStarted(WebClient client)
	{
	}

	@Override
	public void onWebClientProgressChanged(WebClient client, Integer progress)
	{
		FTRequest request = ((FTRequest) client.getTag());

		// Progress is forwarded only to file requests; other requests ignore it.
		if (request instanceof RequestBaseFile)
		{
			((RequestBaseFile) request).setProgress(progress);
		}
	}

	@Override
	public void onWebClientCompleted(WebClient client, String response)
	{
		FTRequest request = (FTRequest) client.getTag();

		// Any status other than 200 completes the request with a null response without reading the
		// body.
		if (client.getResponseCode() != 200)
		{
			requestDidComplete(request, null);
		}
		else if (request instanceof RequestBaseFile && ((RequestBaseFile) request).getDownloadPath() != null)
		{
			RequestBaseFile fileRequest = (RequestBaseFile) request;

			//Rename the file
			File downloadFile = new File(fileRequest.getDownloadPath().getAbsolutePath() + "." + DownloadFilePathExtension);
			// The existing target is deleted before the temporary file is renamed onto it, so the
			// fresh download replaces the earlier copy; the request then completes with an empty
			// FTResponse.
			if (fileRequest.getDownloadPath().exists())
			{
				fileRequest.getDownloadPath().delete();
			}
			downloadFile.renameTo(fileRequest.getDownloadPath());

			requestDidComplete(request, new FTResponse());
		}
		else
		{
			FTMessage message = _messageConverter.convertStringToMessage(response);
			// A reply that does not decode to an FTResponse is treated like a failure and yields
			// null.
			FTResponse result = (message instanceof FTResponse) ? (FTResponse) message : null;

			requestDidComplete(request, result);
		}
	}

	@Override
	public void observableCollectionDidAddObject(ObservableCollection<Object> observableCollection,
		Object object)
	{
		if (observableCollection == _model.getRequests())
		{
			sendNextRequest();
		}
	}

	// FTMessageConverterDataSource
	@Override
	public FTMessage createMessageForClassIdentifier(String classIdentifier)
	{
		FTMessage result = null;

		// ResponseList is an inner class, so it needs an enclosing RequestList instance and cannot
		// be built through Class.newInstance; it is handled separately here.
		if (classIdentifier.equals(RequestList.ResponseList.class.getSimpleName()))
		{
			result = new RequestList().new ResponseList();
		}
		else
		{
			try
			{
				// Other identifiers are resolved as class names in ContainerBase's package; any
				// failure, such as an unknown name, no no-argument constructor or a class that is
				// not an FTMessage, leaves the result null.
				Class<?> messageClass = Class.forName(ContainerBase.class.getPackage().getName() + "." + classIdentifier);

				if (messageClass != null)
				{
					result = (FTMessage) messageClass.newInstance();
				}
			}
			catch (Exception e)
			{
			}
		}

		return result;
	}
}
