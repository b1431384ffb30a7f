/*
 * Delegates both canExecute and execute to a listener given at construction, and carries an
 * arbitrary object the listener can read back with getObject.
 */
package com.alsator.p537.commands;

public class RelayCommand extends BaseCommand {
	public interface IRelayCommandListener {
		boolean relayCommandCanExecute(RelayCommand command, Object parameter);
		void relayCommandExecute(RelayCommand command, Object parameter);
	}
	
	/**
	 * This field hides BaseCommand's private listener. setListener(IRelayCommandListener) is an
	 * overload, so the inherited setListener still sets the listener notified by
	 * triggerCanExecuteChanged.
	 */
	private IRelayCommandListener _listener;
	/**
	 * Opaque payload that this class never reads.
	 */
	private Object _object;
	
	public RelayCommand(Object object, IRelayCommandListener listener) {
		_object = object;
		_listener = listener;
	}
	
	public Boolean canExecute(Object parameter) {
		// Without a relay listener the command can never execute.
		return _listener != null ? _listener.relayCommandCanExecute(this, parameter) : false;
	}
	
	public void execute(Object parameter) {
		super.execute(parameter);
		if (_listener != null) {
			_listener.relayCommandExecute(this, parameter);
		}
	}
	
	/**
	 * Public, so the owner can announce that the relay listener's answer may have changed.
	 */
	public void triggerCanExecuteChanged() {
		super.triggerCanExecuteChanged();
	}
	
	public IRelayCommandListener getListener() {
		return _listener;
	}

	public void setListener(IRelayCommandListener listener) {
		_listener = listener;
	}

	public java.lang.Object getObject() {
		return _object;
	}

	public void setObject(java.lang.Object object) {
		_object = object;
	}
}
