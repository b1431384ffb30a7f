/*
 * Adds a context field to the data handler base and passes the data class up.
 */
package com.alsator.p537.controller;

import android.content.Context;

public class ListHandlerBase extends DataHandlerBase
{
	protected Context	context;
	
	public ListHandlerBase(java.lang.Class<?> dataClass)
	{
		super(dataClass);
	}
}
