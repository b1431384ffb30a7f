/*
 * A list container for drugs, adding nothing to ContainerListBase.
 */
package com.alsator.p537.valueObjects;

public class ContainerDrugs extends ContainerListBase {}
