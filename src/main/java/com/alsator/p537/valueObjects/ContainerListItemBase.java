/*
 * Base for list items: a name kept in the inherited property map, plus a link to the owning list
 * and a long origin date held in plain fields.
 */
package com.alsator.p537.valueObjects;

public class ContainerListItemBase extends ContainerDataBase {
	public static final String NameProperty = "name";
	
	private ContainerListBase _list;
	private long _originDate;
	
	public ContainerListBase getList() {
		return _list;
	}
	/**
	 * Nothing in this class assigns the owning list, so code that puts an item into a list must
	 * set it.
	 */
	public void setList(final ContainerListBase value) {
		_list = value;
	}
	
	public String getName() {
		return getPropertyString(NameProperty);
	}
	public void setName(final String value) {
		setProperty(NameProperty, value);
	}
	
	public long getOriginDate() {
		return _originDate;
	}
	public void setOriginDate(final long value) {
		_originDate = value;
	}
}
