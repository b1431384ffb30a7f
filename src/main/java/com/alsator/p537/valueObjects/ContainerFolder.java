/*
 * A list container whose child containers are stored in the inherited property map under the key
 * Children.
 */
package com.alsator.p537.valueObjects;

public class ContainerFolder extends ContainerListBase {
	public final static String PropertyChildren = "Children";
	
	public ContainerBase[] getChildren() {
		// The stored value is cast, so anything other than a ContainerBase array under that key
		// throws ClassCastException.
		return (ContainerBase[])getProperty(PropertyChildren);
	}
	public void setChildren(ContainerBase[] value) {
		setProperty(PropertyChildren, value);
	}
}
