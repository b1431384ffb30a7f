/*
 * A location that also carries a type string in a plain field.
 */
package com.alsator.p537.valueObjects;

public class ContainerEurokey extends ContainerLocation {
	private String _type;
	
	public String getType() {
		return _type;
	}
	public void setType(final String value) {
		_type = value;
	}
}
