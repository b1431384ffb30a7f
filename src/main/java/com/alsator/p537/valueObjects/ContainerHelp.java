/*
 * A container that adds nothing to ContainerBase beyond a constructor.
 */
package com.alsator.p537.valueObjects;

public class ContainerHelp extends ContainerBase {
	public ContainerHelp() {
		super();
	}
}
