/*
 * Holds app-wide state behind a lazily created singleton: the root container, the opened-container
 * stack, the settings container, the visible dialog, and the request queue with its completed
 * list, which WebHandler drains and fills. The setters for the root container and the visible
 * dialog fire change events through PropertyChangeSupport, and only when the reference changes.
 * dispose releases the singleton, so the next getInstance starts with fresh, empty collections and
 * no root container.
 */
package com.alsator.p537.model;

import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerFolder;
import com.alsator.p537.valueObjects.ContainerSettings;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.ObservableCollection;
import com.alsator.p537.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class Model implements PropertyChangeListener
{
	//Property constants
	public static final String VisibleDialogProperty = "visibleDialog";
	public static final String PropertyRootContainer = "rootContainer";

	private static Model _instance;
	/**
	 * Null until setRootContainer is called; the constructor does not create one.
	 */
	private ContainerFolder _rootContainer;
	private ObservableCollection<Object> _requests;
	private ObservableCollection<Object> _completedRequests;
	private ObservableStack<ContainerBase> _openedContainers;
	private ContainerSettings _settingsContainer;
	/**
	 * Public, so assigning it directly skips the change event that setVisibleDialog sends.
	 */
	public DialogBase _visibleDialog;

	private PropertyChangeSupport _propertyChangeSupport;

	private Model()
	{
		_propertyChangeSupport = new PropertyChangeSupport(this);
		_requests = new ObservableCollection<Object>();
		_completedRequests = new ObservableCollection<Object>();
		_openedContainers = new ObservableStack<ContainerBase>();
		_settingsContainer = new ContainerSettings();
	}

	public void dispose()
	{
		if (_instance == this)
		{
			_instance = null;
		}

		_propertyChangeSupport = null;
	}

	public synchronized static Model getInstance()
	{
		if (_instance == null)
		{
			_instance = new Model();
		}
		return _instance;
	}

	/**
	 * Events go through propertyChange, so an event from another object passed to propertyChange
	 * reaches this model's listeners in the same way.
	 */
	protected void notify(String property, Object oldValue, Object newValue)
	{
		propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		_propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener listener)
	{
		_propertyChangeSupport.addPropertyChangeListener(property, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		_propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String property, PropertyChangeListener listener)
	{
		_propertyChangeSupport.removePropertyChangeListener(property, listener);
	}

	@Override
	public void propertyChange(PropertyChangeEvent change)
	{
		// firePropertyChange drops an event whose old and new values are equal and non-null.
		_propertyChangeSupport.firePropertyChange(change);
	}

	public ObservableStack<ContainerBase> getOpenedContainers()
	{
		return _openedContainers;
	}

	public ObservableCollection<Object> getRequests()
	{
		return _requests;
	}

	public ObservableCollection<Object> getCompletedRequests()
	{
		return _completedRequests;
	}

	public ContainerSettings getSettingsContainer()
	{
		return _settingsContainer;
	}

	public ContainerFolder getRootContainer()
	{
		return _rootContainer;
	}

	public void setRootContainer(ContainerFolder rootContainer)
	{
		// Compared by reference, so setting the same container again sends nothing; the old value
		// goes out with the event for listeners that need to detach from it.
		if (rootContainer != _rootContainer)
		{
			ContainerFolder oldValue = _rootContainer;
			_rootContainer = rootContainer;
			notify(PropertyRootContainer, oldValue, _rootContainer);
		}
	}

	public DialogBase getVisibleDialog()
	{
		return _visibleDialog;
	}

	public void setVisibleDialog(DialogBase visibleDialog)
	{
		if (visibleDialog != _visibleDialog)
		{
			DialogBase oldValue = _visibleDialog;
			_visibleDialog = visibleDialog;
			notify(VisibleDialogProperty, oldValue, _visibleDialog);
		}
	}
}
