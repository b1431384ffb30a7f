/*
 * A diet advice entry with a name and good and bad advice text; its title is derived from the
 * name.
 */
package com.alsator.p537.valueObjects;

public class ContainerDietAdvice extends ContainerBase {
	private String _name;
	private String _good;
	private String _bad;
	
	/**
	 * Overrides the base title with the upper-cased name, so setName must be called with a
	 * non-null value before the title is read.
	 */
	public String getTitle() {
		return _name.toUpperCase();
	}
	
	public void setName(String value) {
		_name = value;
	}
	public String getName() {
		return _name;
	}
	
	public String getGood() {
		return _good;
	}
	public void setGood(String value) {
		_good = value;
	}
	
	public String getBad() {
		return _bad;
	}
	public void setBad(String value) {
		_bad = value;
	}
}
