/*
 * Default command base: it cannot execute and does nothing, takes the Model singleton at
 * construction, and notifies one optional listener when a subclass reports a change in
 * executability.
 */
package com.alsator.p537.commands;

import android.content.Context;

import com.alsator.p537.MainActivity;
import com.alsator.p537.model.Model;

public class BaseCommand implements ICommand {
	protected Model _model = Model.getInstance();
	private ICommandListener _listener;
	
	public void dispose() {
		_model = null;
	}
	
	public Boolean canExecute(Object parameter) {
		return false;
	}
	
	public void execute(Object parameter) {
	}
	
	protected void triggerCanExecuteChanged() {
		if (_listener != null) {
			_listener.commandCanExecuteChanged(this);
		}
	}
	
	public void setListener(ICommandListener listener) {
		_listener = listener;
	}
	
	/**
	 * Null until MainActivity.onCreate has run.
	 */
	protected Context getContext() {
		return MainActivity.getSharedActivity();
	}
}
