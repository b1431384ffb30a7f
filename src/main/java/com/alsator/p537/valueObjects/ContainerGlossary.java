/*
 * Holds an array of glossary entries and the command run when one is selected; both are plain
 * fields with no notification.
 */
package com.alsator.p537.valueObjects;

import com.alsator.p537.commands.ICommand;

public class ContainerGlossary extends ContainerBase {
	private ICommand _selectCommand;
	private ContainerGlossaryEntry[] _entries;
	
	public ICommand getSelectCommand() {
		return _selectCommand;
	}
	public void setSelectCommand(final ICommand value) {
		_selectCommand = value;
	}
	
	public ContainerGlossaryEntry[] getEntries() {
		return _entries;
	}
	public void setEntries(ContainerGlossaryEntry[] value) {
		_entries = value;
	}
}
