/*
 * Dialog carrying one plain text string on top of the base dialog state.
 */
package com.alsator.p537.valueObjects;

public class DialogText extends DialogBase
{
	private String _text;

	public String getText()
	{ 
		return _text;
	}
	
	public void setText(String text)
	{
		this._text = text;
	}
}
