/*
 * Lets the user view and edit a drink amount in litres. It shows a title and a picker button whose
 * text is the container's amount, rendered with one decimal and the short litre unit. Tapping the
 * button opens a number picker seeded with the current amount, limited to 0 up to the global drink
 * maximum with one fraction digit. The chosen value is written back to the container only when the
 * dialog reports a Saved state.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.globals.Globals;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerDrink;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogPickerNumber;

import java.text.DecimalFormat;
import java.util.Locale;

public class ContainerDrinkTemplate extends ContainerDocumentationBaseTemplate implements DialogBase.IDialogBaseListener {

	private ContainerDrink _drinkContainer;
	
	private View _drinkButton;
	
	public ContainerDrinkTemplate(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public ContainerDrinkTemplate(ContainerBase container, Context context, AttributeSet attrs){
		super(container, context, attrs);

		// The container passed in must be a ContainerDrink, or this cast throws
		// ClassCastException.
		_drinkContainer = (ContainerDrink) container;
	
		loadView();
		viewDidLoad();
	}
	
	@Override
	protected void updateState(){
		super.updateState();

		// The German locale uses a comma as the decimal separator, and the minimum and maximum of
		// one fraction digit force exactly one decimal. For example, 1.5 becomes "1,5" and 2
		// becomes "2,0", followed by a space and the short litre unit.
		DecimalFormat df = (DecimalFormat)DecimalFormat.getInstance(Locale.GERMANY);
		df.setMinimumFractionDigits(1);
		df.setMaximumFractionDigits(1);
		df.setDecimalSeparatorAlwaysShown(true);
		
		((TextView)_drinkButton).setText(df.format((float)_drinkContainer.getAmount()) + " " + getContext().getString(R.string.UnitLitreShort));
	}
	
	@Override
	public void onClick(View view){
		if (view == _drinkButton){
			DialogPickerNumber dialog = new DialogPickerNumber((float)_drinkContainer.getAmount());
			// The dialog is configured and shown only if the command accepts it; otherwise the tap
			// does nothing further.
			if (_dialogCommand.canExecute(dialog)){
				dialog.setTitle(getContext().getString(R.string.DrinkAmountPickerTitle));
				dialog.setSourceView(view);
				dialog.setListener(this);
				dialog.setMinValue(0.0f);
				dialog.setMaxValue(Globals.documentationValueMaxDrink());
				dialog.setNumberOfFractionDigits(1);
				_dialogCommand.execute(dialog);
			}
		}else
			super.onClick(view);
	}
	
	@Override
	protected void loadView(){
		super.loadView();

		// title
		addTitle(getContext().getString(R.string.DrinkAmount));
		
		// picker button
		_drinkButton = addPickerButton();
	}
	
	@Override
	public void dialogDidUpdateProperty(DialogBase dialog, String propertyName){
		super.dialogDidUpdateProperty(dialog, propertyName);

		// Only a change of the "state" property to Saved updates the amount. Any other property or
		// state leaves the container unchanged.
		if (dialog instanceof DialogPickerNumber && propertyName.equals("state") && dialog.getState() == DialogBase.States.Saved)
			_drinkContainer.setAmount(((DialogPickerNumber)dialog).getValue());
	}

}
