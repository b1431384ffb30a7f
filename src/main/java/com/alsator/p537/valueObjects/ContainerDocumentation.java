/*
 * A container that adds no members of its own to ContainerBase.
 */
package com.alsator.p537.valueObjects;

public class ContainerDocumentation extends ContainerBase {
}
