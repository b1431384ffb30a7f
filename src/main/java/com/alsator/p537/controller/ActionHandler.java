/*
 * Records user actions (mainly which container is on top of the navigation stack, plus an
 * application start) by routing each one as a RequestAction through the top container's action
 * command into relayCommandExecute. That method stores the action as a row in the local "Actions"
 * table. Once ten or more rows are waiting, syncActions sends the first ten that select returns as
 * one RequestList through the model's request collection. When that list reappears among the
 * completed requests, each acknowledged row is deleted and another batch is tried.
 */
package com.alsator.p537.controller;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.alsator.p537.MainActivity;
import com.alsator.p537.commands.RelayCommand;
import com.alsator.p537.globals.Actions;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerMainMenu;
import com.alsator.p537.valueObjects.ContainerPDF;
import com.alsator.p537.valueObjects.ObservableCollection;
import com.alsator.p537.valueObjects.ObservableStack;
import com.alsator.p537.valueObjects.RequestAction;
import com.alsator.p537.valueObjects.RequestBase;
import com.alsator.p537.valueObjects.RequestList;

import ftcore.FTResponse;

import java.util.ArrayList;
import java.util.Date;

public class ActionHandler extends BaseHandler
{
	//
	// Members
	//
	
	private static final String SharedPreferencesKey = "LocationsHandlerSharedPreferencesKey";
	
	/**
	 * Preference key for a per-installation user id; it is attached only to the start event and to
	 * views opened directly from the main menu.
	 */
	private static final String SettingsKeyUserId = "UserId";
	
	/**
	 * Set when a batch is queued and cleared when its RequestList comes back. While it is set,
	 * syncActions does nothing, so rows already in flight are not sent twice.
	 */
	private boolean _isSyncing;
	
	//
	// Initialization
	//

	public ActionHandler ()
	{
		super ();

		// Completed requests are watched to catch this handler's own upload coming back, and the
		// opened-container stack is watched to log navigation. dispose removes both listeners.
		_model.getCompletedRequests ().addListener (this);

		_model.getOpenedContainers ().addListener (this);
		
        SharedPreferences settings = this.getContext ().getSharedPreferences (ActionHandler.SharedPreferencesKey, Context.MODE_PRIVATE);
        // The id is created once and then reused by every later handler, which finds the key
        // already present.
        if (!settings.contains (ActionHandler.SettingsKeyUserId))
        {
	        SharedPreferences.Editor editor = this.getContext ().getSharedPreferences (ActionHandler.SharedPreferencesKey, Context.MODE_PRIVATE).edit ();
	        // A random UUID string has 36 characters; only the first 30 are stored.
	        String guid = this.createGUID ().substring (0, 30);
	        editor.putString (ActionHandler.SettingsKeyUserId, guid);
	        editor.commit ();
        }
	}
	
	@Override
	public void dispose ()
	{
		_model.getCompletedRequests ().removeListener (this);
		
		_model.getOpenedContainers ().removeListener (this);
	}

	//
	// Methods
	//
	
	private void saveAction (RequestAction action)
	{
		ContentValues values = new ContentValues ();
		values.put ("userId", action.getUserId ());
		// A missing or non-positive createdOn becomes the current time in whole Unix seconds. This
		// value is later the only key used to find the row to delete.
		values.put ("createdOn", (action.getCreatedOn () > 0) ? action.getCreatedOn () : (int)(new Date ().getTime () / 1000));
		values.put ("action", (action.getAction () > 0) ? action.getAction () : 0);
		values.put ("targetIdentifier", action.getTargetIdentifier ());
		
		// Every action gets a row of its own, also one of the same second as the row before. A
		// successful upload removes one row of its createdOn for each acknowledged action.
		_database.save ("Actions", values);
		
		// This save may be the tenth pending row, so an upload is attempted at once.
		this.syncActions ();
	}
	
	private void syncActions ()
	{
		if (_isSyncing == false)
		{
			int minToUpload = 10;
			int maxToUpload = 10;

			int count = _database.rowCount ("Actions");
			// Fewer than ten rows send nothing. Example: with 14 rows, one batch of 10 goes out;
			// if all ten are acknowledged, the follow-up call sees 4 rows and waits.
			if (count >= minToUpload)
			{
				_isSyncing = true;
				
				ArrayList <ContentValues> results = _database.select ("Actions");
				ArrayList <RequestBase> requests = new ArrayList <RequestBase> ();

				for (int i = 0; (i < maxToUpload) && (i < results.size ()); i++)
				{
					ContentValues values = results.get (i);

					RequestAction request = new RequestAction ();
					requests.add (request);
					
					request.setAction (values.getAsInteger ("action"));
					request.setTargetIdentifier (values.getAsString ("targetIdentifier"));
					
					// userId is copied only when the row has one, so actions stored without an id
					// are sent without one.
					if (values.getAsString ("userId") != null)
						request.setUserId (values.getAsString ("userId"));
					
					request.setCreatedOn (values.getAsInteger ("createdOn").intValue ());
				}

				RequestList request = new RequestList ();
				request.setRequests (requests);
				// Registering as a property listener marks the list as this handler's own;
				// observableCollectionDidAddObject uses isListener to recognise it.
				request.addPropertyChangeListener (this);

				_model.getRequests ().add (request);
			}
		}
	}
	
	private void logVisibleContainer ()
	{
		ContainerBase container = _model.getOpenedContainers ().peek ();
		if (container != null)
		{
			String userId = null;
			// The stored user id (or "-1" if none is stored) is attached only when the container
			// directly below the top is the main menu.
			if ((_model.getOpenedContainers ().size () > 1) && (_model.getOpenedContainers ().get (_model.getOpenedContainers ().size () - 2) instanceof ContainerMainMenu))
				userId = this.getContext ().getSharedPreferences (ActionHandler.SharedPreferencesKey, Context.MODE_PRIVATE).getString (ActionHandler.SettingsKeyUserId, "-1");

			// The resource name is the container's class name plus "Title". For example, a class
			// named ContainerWeight looks up "ContainerWeightTitle".
			String key = container.getClass ().getSimpleName () + "Title";
			
			int id = MainActivity.getSharedActivity ().getResources ().getIdentifier (key, "string", this.getContext ().getPackageName ());
			// Without such a resource the id is 0 and no view is logged, even when the container
			// has its own title.
			if (id > 0)
			{
				String targetIdentifier = MainActivity.getSharedActivity ().getResources ().getString (id);
				
				targetIdentifier = ((container.getTitle () != null) ? container.getTitle () : targetIdentifier);
			
				this.logAction (Actions.ContainerView, targetIdentifier, userId);
			}
			
		}
	}
	
	private void logAction (int action, String targetIdentifier, String userId)
	{
		RequestAction request = new RequestAction ();
		request.setAction (action);
		
		if (action == Actions.ApplicationState)
			request.setDeviceType (RequestBase.DeviceTypeAndroid);
		
		if ((action == Actions.ContainerView) && (targetIdentifier != null))
		{
			request.setTargetIdentifier (targetIdentifier);
			
			// A view whose identifier is exactly "WILLKOMMEN" is dropped without being recorded.
			if (targetIdentifier.equals ("WILLKOMMEN"))
				return;
		}
		
		if (userId != null)
			request.setUserId (userId);

		// The action goes through the top container's action command, so relayCommandCanExecute
		// can reject it before relayCommandExecute saves it.
		if (_model.getOpenedContainers ().peek ().getCommandAction ().canExecute (request))
			_model.getOpenedContainers ().peek ().getCommandAction ().execute (request);
	}
	
	
	//
	// BaseHandler
	//
	
	@Override
	public void applicationDidStart ()
	{
		super.applicationDidStart ();
		
		// Logs the start, then uploads rows left over from earlier runs.
		this.logAction (Actions.ApplicationState, null, this.getContext ().getSharedPreferences (ActionHandler.SharedPreferencesKey, Context.MODE_PRIVATE).getString (ActionHandler.SettingsKeyUserId, "-1"));
		this.syncActions ();
	}
	
	@Override
	public void applicationDidResume ()
	{
		super.applicationDidResume ();
		
		this.syncActions ();
	}

	//
	// IRelayCommandListener
	//
	
	public boolean relayCommandCanExecute (RelayCommand command, Object parameter)
	{
		boolean canExecute = super.relayCommandCanExecute (command, parameter);

		ContainerBase container = (ContainerBase)command.getObject ();
		
		if (command == container.getCommandAction ())
		{
			if (parameter instanceof RequestAction)
			{
				RequestAction action = (RequestAction)parameter;
				// Only a RequestAction with a positive action code may run; any other parameter is
				// refused.
				canExecute = (action.getAction () > 0);
			}
			else
				canExecute = false;
		}

		return (canExecute);
	}
	
	public void relayCommandExecute (RelayCommand command, Object parameter)
	{
		ContainerBase container = (ContainerBase)command.getObject ();
		
		if (command == container.getCommandAction ())
		{
			if (parameter instanceof RequestAction)
			{
				RequestAction action = (RequestAction)parameter;
				this.saveAction (action);
			}
		}
	}
	
	//
	// IObservableCollectionListener
	//
	
	@Override
	public void observableCollectionDidAddObject (ObservableCollection <Object> list, Object item)
	{
		super.observableCollectionDidAddObject (list, item);

		if ((list == _model.getCompletedRequests ()) && (item instanceof RequestList))
		{
			RequestList request = (RequestList)item;
			if (request.isListener (this))
			{
				_model.getCompletedRequests ().remove (item);
				
				request.removePropertyChangeListener (this);

				// The flag is cleared whatever the response, so a failed batch does not block
				// later uploads; its rows stay in the table.
				_isSyncing = false;
				
				if (request.getResponse () instanceof RequestList.ResponseList)
				{
					RequestList.ResponseList response = (RequestList.ResponseList)request.getResponse ();
					// Responses are matched to requests by position. If the response list is
					// shorter, the unmatched rows are kept.
					for (int i = 0; i < request.getRequests ().size (); i++)
					{
						RequestAction actionRequest = (RequestAction)request.getRequests ().get (i);

						FTResponse actionResponse = ((response.getResponses ().size () <= i) ? null : response.getResponses ().get (i));
						// Status code 0 counts as acknowledged; the subquery picks the row with
						// the lowest rowid for that createdOn second.
						if ((actionResponse != null) && (actionResponse.getStatusCode ().intValue () == 0))
							_database.getDatabase ().delete ("Actions", "rowid IN (SELECT rowid FROM Actions WHERE createdOn=? ORDER BY rowid LIMIT 1)", new String [] { String.valueOf (actionRequest.getCreatedOn ()) });
					}
					
					// Retrying at once drains a backlog ten rows at a time. After a response of
					// another type, nothing is retried until the next save or resume.
					this.syncActions ();
				}
			}
		}
	}
	
	//
	// IObservableStackListener
	//
	
	@Override
	public void stackDidPushObject (ObservableStack <ContainerBase> stack, ContainerBase container)
	{
		// The command must exist before logging, because logAction executes through the top
		// container's action command.
		container.setCommandAction (new RelayCommand (container, this));
		
		this.logVisibleContainer ();
		
		// A PDF container is logged as viewed and then popped off the stack again.
		if (container instanceof ContainerPDF)
			stack.pop ();
	}
		
	@Override
	public void stackDidPopObject (ObservableStack <ContainerBase> stack, ContainerBase container)
	{
		// The container now on top is logged before the popped container's command is disposed.
		this.logVisibleContainer ();
		
		container.getCommandAction ().dispose ();
	}
	
	@Override
	public void stackDidPopToObject (ObservableStack <ContainerBase> stack, ContainerBase container, ArrayList <ContainerBase> removedContainers)
	{
		// Replaces the base forwarding: only the container now on top is logged.
		this.logVisibleContainer ();
	}
	
	@Override
	public void stackDidClear (ObservableStack <ContainerBase> stack)
	{
		// When peek finds no container after the clear, nothing is logged.
		this.logVisibleContainer ();
	}	
}
