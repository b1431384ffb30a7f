/*
 * Dialog data carrying an image, either as a resource id or as a file path. The resource id is 0
 * unless one is passed or set.
 */
package com.alsator.p537.valueObjects;

public class DialogImage extends DialogBase
{
	private int _imageRes = 0;
	private String _imagePath;
	
	public DialogImage()
	{
		
	}
	
	public DialogImage(int imageRes)
	{
		_imageRes = imageRes;
	}
	
	public int getImageRes() 
	{
		return _imageRes;
	}
	
	public void setImageRes(int imageRes) 
	{
		this._imageRes = imageRes;
	}

	public String getImagePath()
	{
		return _imagePath;
	}

	public void setImagePath(String imagePath)
	{
		_imagePath = imagePath;
	}
}
