/*
 * Integer codes for two action kinds, shared as compile-time constants.
 */
package com.alsator.p537.globals;

public final class Actions
{
	public static final int ApplicationState = 1002;
	public static final int ContainerView = 1001;
}
