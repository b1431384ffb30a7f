/*
 * Base view for dialogs: it holds the dialog model, offers lifecycle hooks for subclasses to
 * override, and reports which buttons the dialog shows. A dialog with a positive auto-hide
 * duration hides itself by clearing the model's visible dialog after that many seconds. Such a
 * dialog offers neither OK nor Cancel. The constructor that takes a dialog does not build the
 * view; subclasses call loadView and viewDidLoad after storing their own fields.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.view.BaseView;

public class DialogBaseTemplate extends BaseView
{	
	private DialogBase _dialog;
	/**
	 * Created with the view, so it posts to the looper of the thread that constructs it.
	 */
	private Handler _autoHideHandler = new Handler();

	//-----------------------------------------------------------------------------------------------------------
	// constructor
	//-----------------------------------------------------------------------------------------------------------

	public DialogBaseTemplate(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public DialogBaseTemplate(DialogBase dialog, Context context)
	{
		this(context, null);		
		// Set only after the chained constructor returns, so it is still null during that
		// constructor.
		_dialog = dialog;
	}

	//-----------------------------------------------------------------------------------------------------------
	// layout
	//-----------------------------------------------------------------------------------------------------------

	@Override
	protected void loadView()
	{
		super.loadView();
	}
	
	public void dialogWillAppear()
	{
		
	}

	public void dialogDidAppear()
	{
		// The auto-hide duration is in seconds, so 3 becomes a 3000 ms delay. When the delay ends,
		// the model's visible dialog is cleared; a dialog that disappears earlier cancels it.
		if (_dialog.getAutoHideDuration() > 0)
		{
			_autoHideHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					_model.setVisibleDialog(null);
				}
			}, _dialog.getAutoHideDuration() * 1000);
		}
	}
	
	public void dialogWillDisappear()
	{
		// A null token removes all pending callbacks and messages, which cancels the auto-hide
		// timer.
		_autoHideHandler.removeCallbacksAndMessages(null);
	}
	
	public void dialogDidDisappear()
	{
		
	}
	
	//-----------------------------------------------------------------------------------------------------------
	// properties
	//-----------------------------------------------------------------------------------------------------------

	public boolean getIsOkButtonAvailable()
	{
		// OK and Cancel appear only when auto-hide is off, meaning a duration of 0; the close
		// button is never offered here.
		return _dialog.getAutoHideDuration() == 0;
	}
	
	public boolean getIsDeleteButtonAvailable()
	{
		return _dialog.getIsDeletable();
	}
	
	public boolean getIsCancelButtonAvailable()
	{
		return _dialog.getAutoHideDuration() == 0;
	}
	
	public boolean getIsCloseButtonAvailable()
	{
		return false;
	}
	
	public String getOkButtonTitle()
	{
		return getContext().getString(R.string.DialogConfirm);
	}
	
	public String getCancelButtonTitle()
	{
		return getContext().getString(R.string.DialogCancel);
	}
	
	public String getCloseButtonTitle()
	{
		return getContext().getString(R.string.DialogClose);
	}
	
	public DialogBase getDialog()
	{
		return _dialog;
	}
}
