/*
 * Command contract: callers check canExecute, then execute, and a listener learns when
 * executability may have changed.
 */
package com.alsator.p537.commands;

public interface ICommand {
	public Boolean canExecute(Object parameter);
	public void execute(Object parameter);
	public void dispose();
	
	public void setListener(ICommandListener listener);
	
	public interface ICommandListener {
		void commandCanExecuteChanged(ICommand command);
	}
}
