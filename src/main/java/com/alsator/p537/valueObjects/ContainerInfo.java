/*
 * A container that adds no fields or behavior to ContainerBase.
 */
package com.alsator.p537.valueObjects;

public class ContainerInfo extends ContainerBase {
	public ContainerInfo() {
		super();
	}
}
