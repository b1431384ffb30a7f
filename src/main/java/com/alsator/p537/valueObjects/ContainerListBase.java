/*
 * Base for list containers: an item collection created in the constructor and a command for
 * selecting an item.
 */
package com.alsator.p537.valueObjects;

import com.alsator.p537.commands.ICommand;

public class ContainerListBase extends ContainerBase {
	private ObservableCollection<ContainerListItemBase> _items;
	private ICommand _selectCommand;
	
	public ContainerListBase() {
		super();
		// The collection is created once and has no setter, so callers change its contents instead
		// of replacing it.
		_items = new ObservableCollection<ContainerListItemBase>();
	}
	
	public ICommand getSelectCommand() {
		return _selectCommand;
	}
	public void setSelectCommand(ICommand value) {
		_selectCommand = value;
	}
	
	public ObservableCollection<ContainerListItemBase> getItems() {
		return _items;
	}
}
