/*
 * A list container for doctor entries, adding nothing to ContainerListBase.
 */
package com.alsator.p537.valueObjects;

public class ContainerDoctors extends ContainerListBase {
	public ContainerDoctors() {
		super();
	}
}
