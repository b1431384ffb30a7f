/*
 * Common base for the controllers. Each handler takes the shared Model and Database when it is
 * constructed and can listen to stacks, relay commands, collections and property changes. Every
 * callback here is empty or refuses, so a subclass overrides only the ones it needs. The one
 * shared behaviour is that stackDidPopToObject reports each removed container as a single pop.
 */
package com.alsator.p537.controller;

import android.content.Context;

import com.alsator.p537.MainActivity;
import com.alsator.p537.commands.RelayCommand;
import com.alsator.p537.model.Database;
import com.alsator.p537.model.Model;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ObservableCollection;
import com.alsator.p537.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public abstract class BaseHandler implements ObservableStack.IObservableStackListener <ContainerBase>, RelayCommand.IRelayCommandListener, ObservableCollection.IObservableCollectionListener <Object>, PropertyChangeListener
{
	//
	// Members
	//
	
	protected Model _model;
	/**
	 * Both singletons are fetched once in the constructor, and subclasses use them for state and
	 * for storage.
	 */
	protected Database _database;
	
	//
	// Initialization
	//

	public BaseHandler ()
	{
		super ();
		
		_model = Model.getInstance ();
		_database = Database.getInstance ();
	}
	
	//
	// Methods
	//
	
	public void dispose ()
	{
		// Only the model reference is cleared; the database reference is kept.
		_model = null;
	}
	
	public void applicationDidStart ()
	{
	}
	
	public void applicationDidResume ()
	{
	}
	
	public void applicationDidPause ()
	{
	}
	
	public void applicationDidStop ()
	{
	}
	
	//
	// Helpers
	//
	
	protected Context getContext ()
	{
		// Every handler uses the same shared activity as its context, for example for preferences
		// and resources.
		return (MainActivity.getSharedActivity ());
	}
	
	protected String createGUID ()
	{
		// A random UUID in its 36-character hyphenated string form.
		return (UUID.randomUUID ().toString ());
	}
	
	//
	// IRelayCommandListener
	//

	public boolean relayCommandCanExecute (RelayCommand command, Object parameter)
	{
		// Commands stay disabled unless a subclass allows them.
		return (false);
	}
	
	public void relayCommandExecute (RelayCommand command, Object parameter)
	{
		
	}
	
	//
	// IObservableCollectionListener
	//
	
	public void observableCollectionDidAddObject (ObservableCollection<Object> list, Object item)
	{
		
	}
	
	public void observableCollectionDidAddObjects (ObservableCollection <Object> list, Collection <? extends Object> items)
	{
		
	}
	
	public void observableCollectionDidRemoveObject (ObservableCollection <Object> list, Object item)
	{
		
	}
	
	public void observableCollectionDidReplaceObjects (ObservableCollection <Object> list, Collection <? extends Object> oldItems, Collection <? extends Object> newItems)
	{
		
	}
	
	public void observableCollectionDidClear (ObservableCollection <Object> list)
	{
		
	}
	
	//
	// IObservableStackListener
	//
	
	@Override
	public void stackDidPushObject (ObservableStack <ContainerBase> stack, ContainerBase container)
	{
		
	}
	
	@Override
	public void stackDidPopObject (ObservableStack <ContainerBase> stack, ContainerBase container)
	{
		
	}
	
	@Override
	public void stackDidPopToObject (ObservableStack <ContainerBase> stack, ContainerBase container, ArrayList <ContainerBase> removedContainers)
	{
		// Each removed container is passed, in list order, to stackDidPopObject, so subclasses
		// that clean up on a single pop also clean up on a pop-to.
		for (ContainerBase removedContainer : removedContainers)
		{
			this.stackDidPopObject (stack, removedContainer);
		}
	}
	
	@Override
	public void stackDidClear (ObservableStack <ContainerBase> stack)
	{
		
	}

	// 
	// PropertyChangeListener
	//
	
	@Override
	public void propertyChange (PropertyChangeEvent event)
	{
		
	}
}
