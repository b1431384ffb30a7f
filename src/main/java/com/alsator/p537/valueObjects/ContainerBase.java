/*
 * Common base for the containers: it extends FTResponse and adds a title plus three command slots,
 * each held in a plain field whose setter stores the value without any change notification.
 */
package com.alsator.p537.valueObjects;

import com.alsator.p537.commands.ICommand;

import ftcore.FTResponse;

public class ContainerBase extends FTResponse {
	private String _title;
	private ICommand _addCommand;
	private ICommand _locationCommand;
	private ICommand _commandAction;
	
	/**
	 * ContainerDietAdvice and ContainerLocation override this getter to derive the title from
	 * their name, so for them setTitle does not change what is returned.
	 */
	public String getTitle() {
		return _title;
	}
	public void setTitle(String value) {
		_title = value;
	}
	
	public ICommand getAddCommand() {
		return _addCommand;
	}
	public void setAddCommand(ICommand value) {
		_addCommand = value;
	}
	
	public ICommand getLocationCommand() {
		return _locationCommand;
	}
	public void setLocationCommand(ICommand value) {
		_locationCommand = value;
	}
	
	public ICommand getCommandAction() {
		return _commandAction;
	}
	public void setCommandAction(final ICommand value) {
		_commandAction = value;
	}
}
