/*
 * A container that adds nothing to ContainerBase beyond its constructor.
 */
package com.alsator.p537.valueObjects;

public class ContainerMainMenu extends ContainerBase {
	public ContainerMainMenu() {
		super();
	}
}
