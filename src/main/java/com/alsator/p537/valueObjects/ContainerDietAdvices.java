/*
 * Holds an array of diet advice entries with a command for selecting one; the fields are public,
 * so they can also be set without the accessors.
 */
package com.alsator.p537.valueObjects;

import com.alsator.p537.commands.ICommand;

public class ContainerDietAdvices extends ContainerBase {
	public ICommand _selectCommand;
	public ContainerDietAdvice[] _advices;
	
	public ContainerDietAdvice[] getAdvices() {
		return _advices;
	}
	public void setAdvices(ContainerDietAdvice[] value) {
		_advices = value;
	}
	
	public ICommand getSelectCommand() {
		return _selectCommand;
	}
	public void setSelectCommand(ICommand value) {
		_selectCommand = value;
	}
}
