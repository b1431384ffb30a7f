/*
 * A container with no members beyond those inherited from ContainerBase.
 */
package com.alsator.p537.valueObjects;

public class ContainerMedicine extends ContainerBase {
	public ContainerMedicine() {
		super();
	}
}
