/*
 * Documents a weight: a title and a picker button show the current value, and tapping the button
 * opens a number picker dialog through the dialog command. When that dialog reports it was saved,
 * the picked value is written back to the container, and updateState formats the stored weight
 * onto the button. The picker and the display both use one fractional digit, so what is picked
 * matches what is shown.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.globals.Globals;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerWeight;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogPickerNumber;

import java.text.DecimalFormat;
import java.util.Locale;

public class ContainerWeightTemplate extends ContainerDocumentationBaseTemplate implements DialogBase.IDialogBaseListener
{	
	/**
	 * The container from the constructor, under its weight type; both the display and the picker
	 * read its weight.
	 */
	private ContainerWeight _weightContainer;
	/**
	 * Created by loadView; updateState casts it to TextView to set its text.
	 */
	private View _weightButton;

	//-----------------------------------------------------------------------------------------------------------
	// constructor
	//-----------------------------------------------------------------------------------------------------------
	
	public ContainerWeightTemplate(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ContainerWeightTemplate(ContainerBase container, Context context, AttributeSet attrs)
	{
		super(container, context, attrs);
		_weightContainer = (ContainerWeight)container;
		loadView();
		viewDidLoad();
	}
	
	//-----------------------------------------------------------------------------------------------------------
	// layout
	//-----------------------------------------------------------------------------------------------------------
	
	@Override
	protected void updateState()
	{
		super.updateState();

		// German formatting with exactly one fractional digit: a weight of 1234.5 shows as 1.234,5
		// and 72 shows as 72,0. The text is followed by a space and the short kilogram unit.
		DecimalFormat formatter = (DecimalFormat)DecimalFormat.getInstance(Locale.GERMANY);
		formatter.setMinimumFractionDigits(1);
		formatter.setMaximumFractionDigits(1);
		formatter.setDecimalSeparatorAlwaysShown(true);

		((TextView)_weightButton).setText(formatter.format((float)_weightContainer.getWeight()) + " " + getContext().getString(R.string.UnitKilogrammShort));
	}
	
	//-----------------------------------------------------------------------------------------------------------
	// interface IDialogBaseListener
	//-----------------------------------------------------------------------------------------------------------

	@Override
	public void dialogDidUpdateProperty(DialogBase dialog, String propertyName)
	{
		super.dialogDidUpdateProperty(dialog, propertyName);

		// Only a saved number picker changes the weight; cancelled dialogs and other property
		// changes leave it as it was.
		if ((dialog instanceof DialogPickerNumber) && propertyName.equals("state") && (dialog.getState() == DialogBase.States.Saved))
		{
			_weightContainer.setWeight(((DialogPickerNumber)dialog).getValue());
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------
	// event handler
	//-----------------------------------------------------------------------------------------------------------

	@Override
	public void onClick(View view)
	{
		if (view == _weightButton)
		{
			// The picker starts at the current weight and is only configured and shown if the
			// dialog command accepts it.
			DialogPickerNumber dialog = new DialogPickerNumber((float)_weightContainer.getWeight());
			
			if (_dialogCommand.canExecute(dialog))
			{
				dialog.setTitle(getContext().getString(R.string.WeightPickerTitle));
				dialog.setSourceView(view);
				dialog.setListener(this);
				// Limits come from Globals, and one fractional digit matches the display in
				// updateState.
				dialog.setMinValue(Globals.documentationValueMinWeight());
				dialog.setMaxValue(Globals.documentationValueMaxWeight());
				dialog.setNumberOfFractionDigits(1);
				_dialogCommand.execute(dialog);
			}
		}
		else
		{
			// Clicks on any other view go to the base class.
			super.onClick(view);
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------
	// layout
	//-----------------------------------------------------------------------------------------------------------

	@Override
	protected void loadView()
	{
		super.loadView();		
		addTitle(getContext().getString(R.string.WeightWeight));
		_weightButton = addPickerButton();
	}
}
