/*
 * A container with nothing of its own beyond what ContainerBase provides.
 */
package com.alsator.p537.valueObjects;

public class ContainerImprint extends ContainerBase {
	public ContainerImprint() {
		super();
	}
}
