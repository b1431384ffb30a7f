package com.alsator.p537.valueObjects;

import com.alsator.p537.commands.ICommand;

/**
 * Base for stored data items. It has save, delete and cancel commands and a lifecycle state. date
 * and savedOn are kept in the inherited property store, not in fields.
 */
public class ContainerDataBase extends ContainerBase {
	/**
	 * Observers receive the lifecycle change under this key string.
	 */
	public final static String LifecycleStateProperty = "lifecycleState";
	public final static String DateProperty = "date";
	public final static String SavedOnProperty = "savedOn";
	
	/**
	 * Describes the current state of a data container.
	 */
	public static enum LifecycleStates {
		/**
		 * The data container is in this state if the data container is
		 * created but not saved.
		 */
		Created,
		/**
		 * The data container is in this state if the data container is
		 * created and saved.
		 */
		Saved,
		/**
		 * The data container is in this state if the data container is
		 * deleted and about to be deleted.
		 */
		Deleted
	}

	private ICommand _saveCommand;
	private ICommand _deleteCommand;
	private ICommand _cancelCommand;
	private LifecycleStates _lifecycleState;

	public ICommand getSaveCommand() {
		return _saveCommand;
	}
	public void setSaveCommand(ICommand value) {
		_saveCommand = value;
	}
	
	public ICommand getDeleteCommand() {
		return _deleteCommand;
	}
	public void setDeleteCommand(ICommand value) {
		_deleteCommand = value;
	}
	
	public ICommand getCancelCommand() {
		return _cancelCommand;
	}
	public void setCancelCommand(final ICommand value) {
		_cancelCommand = value;
	}

	public LifecycleStates getLifecycleState() {
		return _lifecycleState;
	}
	/**
	 * Notifies only when the state actually changes. Enum constants compare by identity.
	 */
	public void setLifecycleState(LifecycleStates value) {
		if (value != _lifecycleState) {
			final LifecycleStates oldValue = _lifecycleState;
			_lifecycleState = value;
			notify(LifecycleStateProperty, oldValue, _lifecycleState);
		}
	}
	
	/**
	 * This uses the same "date" key string as ContainerDates.PropertyDate, but here it lives in
	 * the property store.
	 */
	public int getDate() {
		return getPropertyInt(DateProperty);
	}
	public void setDate(final int value) {
		setPropertyInt(DateProperty, value);
	}
	
	public int getSavedOn() {
		return getPropertyInt(SavedOnProperty);
	}
	public void setSavedOn(final int value) {
		setPropertyInt(SavedOnProperty, value);
	}
}
