/*
 * Shows four stool counts: a wide total button and three smaller rows for the bloody, unformed and
 * night counts, each row showing its number in a small box. Tapping any of the four opens a number
 * picker through the inherited dialog command, with the tapped view recorded as the dialog's
 * source. When the dialog reports that its state became Saved, dialogDidUpdateProperty maps the
 * source view back to a count and writes the picked value into the container. updateState copies
 * the four counts back into the visible text.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.globals.Globals;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerStool;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogPickerNumber;
import com.alsator.p537.view.Styles.Styles;

public class ContainerStoolTemplate extends ContainerDocumentationBaseTemplate implements DialogBase.IDialogBaseListener
{
	private ContainerStool _stoolContainer;
	
	/**
	 * updateState casts this view straight to TextView to show the total.
	 */
	private View _totalButton;
	/**
	 * This field and the next two hold RelativeLayouts built in addSmallPickerButtonWithText,
	 * whose first child is the value TextView that updateState writes to.
	 */
	private View _bloodyButton;
	private View _unformedButton;
	private View _nightButton;
	
	public ContainerStoolTemplate(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ContainerStoolTemplate(ContainerBase stoolContainer, Context context, AttributeSet attrs)
	{
		super(stoolContainer, context, attrs);
		
		_stoolContainer = (ContainerStool)stoolContainer;
		
		loadView();
		viewDidLoad();
	}
	
	protected void updateState()
	{
		super.updateState();
		
		((TextView)_totalButton).setText(Integer.toString(_stoolContainer.getTotal()));
		((TextView)((ViewGroup)_bloodyButton).getChildAt(0)).setText(Integer.toString(_stoolContainer.getBloody()));
		((TextView)((ViewGroup)_unformedButton).getChildAt(0)).setText(Integer.toString(_stoolContainer.getUnformed()));
		((TextView)((ViewGroup)_nightButton).getChildAt(0)).setText(Integer.toString(_stoolContainer.getNight()));
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the four picker views are handled here; the base handler is called only for other
		// views.
		if (v == _totalButton || v == _unformedButton || v == _bloodyButton || v == _nightButton)
		{
			float initValue = 0;
			// By default each sub-count is capped at the current total, so it cannot be picked
			// above it. Only the total itself uses the global stool maximum instead. Example: with
			// a total of 5, bloody can be picked from 0 to 5.
			float maxValue = _stoolContainer.getTotal();
			String title = null;
			
			if (v == _totalButton)
			{
				initValue = _stoolContainer.getTotal();
				maxValue = Globals.documentationValueMaxStool();
				title = getContext().getString(R.string.StoolPickerTitleTotal);
			}
			
			else if (v == _unformedButton)
			{
				initValue = _stoolContainer.getUnformed();
				title = getContext().getString(R.string.StoolPickerTypeUnformed);
			}
			
			else if (v == _bloodyButton)
			{
				initValue = _stoolContainer.getBloody();
				title = getContext().getString(R.string.StoolPickerTypeBloody);
			}
			
			else if (v == _nightButton)
			{
				initValue = _stoolContainer.getNight();
				title = getContext().getString(R.string.StoolPickerTypeNight);
			}
			
			// The dialog is built first so the command can decide whether it may run; when
			// canExecute is false, nothing is configured or shown.
			DialogPickerNumber pickerDialog = new DialogPickerNumber(initValue);
			
			if (_dialogCommand.canExecute(pickerDialog))
			{
				pickerDialog.setTitle(title);
				// dialogDidUpdateProperty later compares this source view against the four fields
				// to decide which count to set.
				pickerDialog.setSourceView(v);
				pickerDialog.setListener(this);
				pickerDialog.setMinValue(0);
				pickerDialog.setMaxValue(maxValue);
				
				_dialogCommand.execute(pickerDialog);
			}
		}
		
		else
		{
			super.onClick(v);
		}
	}
	
	@Override
	protected void setOutletDelegates()
	{
		// Only the three rows are registered and cleared in this pair of methods; the total button
		// is not touched here.
		super.setOutletDelegates();
		
		_bloodyButton.setOnClickListener(this);
		_unformedButton.setOnClickListener(this);
		_nightButton.setOnClickListener(this);
	}
	
	@Override
	protected void removeOutletDelegates()
	{
		super.removeOutletDelegates();
		
		_bloodyButton.setOnClickListener(null);
		_unformedButton.setOnClickListener(null);
		_nightButton.setOnClickListener(null);
	}

	@Override
	protected void loadView()
	{
		super.loadView();
		
		// Order matters: the total button must be the last content view when the first small row
		// is added, so that row gets the medium gap.
		addTitle(getContext().getString(R.string.StoolTitleTotal));
		_totalButton = addBigPickerButton();
		
		_bloodyButton = addSmallPickerButtonWithText(R.string.StoolTypeBloody);
		_unformedButton = addSmallPickerButtonWithText(R.string.StoolTypeUnformed);
		_nightButton = addSmallPickerButtonWithText(R.string.StoolTypeNight);
	}
	
	private View addBigPickerButton()
	{
		View pickerButton = super.addPickerButton();
		RelativeLayout.LayoutParams pickerButtonLayoutParams = (RelativeLayout.LayoutParams)pickerButton.getLayoutParams();
		pickerButtonLayoutParams.width = getContext().getResources().getDimensionPixelSize(R.dimen.buttonPickerStoolWidth);
		pickerButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pickerButton.setLayoutParams(pickerButtonLayoutParams);
		
		return pickerButton;
	}
	
	private View addSmallPickerButtonWithText(int textId)
	{
		// Each row is placed by top margin, below the bottom edge of whatever view was added last.
		View lastView = getLastViewInContentView();

		float yPosition = getMaxYOfView(lastView);

		// A medium gap follows the total button, and a minimal gap separates the rows from each
		// other.
		if(lastView == _totalButton)
		{
			yPosition += Styles.marginMedium();
		}

		else
		{
			yPosition += Styles.marginMinimal();
		}
		
		RelativeLayout pickerButton = new RelativeLayout(getContext());
		// The click listener is set when the row is created, as well as in setOutletDelegates.
		pickerButton.setOnClickListener(this);
		pickerButton.setBackgroundColor(Styles.colorDorvizaDark());
		
		RelativeLayout.LayoutParams pickerButtonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.buttonPickerSmallHeight));
		pickerButtonLayoutParams.setMargins(Styles.marginWindow(), (int)yPosition, Styles.marginWindow(), 0);
		_contentView.addView(pickerButton, pickerButtonLayoutParams);
		
		TextView pickerValueView = new TextView(getContext());
		pickerValueView.setBackgroundColor(Styles.colorDorvizaLight());
		pickerValueView.setTypeface(Styles.fontMedium());
		pickerValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeSmall());
		pickerValueView.setTextColor(Color.BLACK);
		pickerValueView.setGravity(Gravity.CENTER);
		
		// The value box is a square half the row height; for example, a 100 px row gives a 50 px
		// box.
		RelativeLayout.LayoutParams pickerValueViewLayoutParams = new RelativeLayout.LayoutParams(pickerButtonLayoutParams.height / 2, pickerButtonLayoutParams.height / 2);
		pickerValueViewLayoutParams.setMargins(Styles.marginSmall(), 0, 0, 0);
		pickerValueViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		pickerValueViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		pickerButton.addView(pickerValueView, pickerValueViewLayoutParams);
		
		TextView pickerTitleView = new TextView(getContext());
		pickerTitleView.setTypeface(Styles.fontLight());
		pickerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeBig());
		pickerTitleView.setTextColor(Color.WHITE);
		pickerTitleView.setText(textId);
		
		RelativeLayout.LayoutParams pickerTitleViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The title is also aligned left, and its marginBig offset sets how far it sits from the
		// value box.
		pickerTitleViewLayoutParams.setMargins(Styles.marginBig(), 0, 0, 0);
		pickerTitleViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		pickerTitleViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		pickerButton.addView(pickerTitleView, pickerTitleViewLayoutParams);
		
		return pickerButton;
	}
	
	@Override
	public void dialogDidUpdateProperty(DialogBase dialog, String propertyName)
	{
		super.dialogDidUpdateProperty(dialog, propertyName);
		
		// Only a number picker whose state property changed to Saved is handled; any other dialog,
		// property or state leaves the container untouched.
		if (dialog instanceof DialogPickerNumber && propertyName.equals("state") && dialog.getState() == DialogBase.States.Saved)
		{
			float selectedValue = ((DialogPickerNumber)dialog).getValue();
			
			if (dialog.getSourceView() == _totalButton)
			{
				// The float picker value is truncated to int, so 3.7 would become 3.
				_stoolContainer.setTotal((int)selectedValue);
			}
			
			else if (dialog.getSourceView() == _unformedButton)
			{
				_stoolContainer.setUnformed((int)selectedValue);
			}
			
			else if (dialog.getSourceView() == _bloodyButton)
			{
				_stoolContainer.setBloody((int)selectedValue);
			}
			
			else if (dialog.getSourceView() == _nightButton)
			{
				_stoolContainer.setNight((int)selectedValue);
			}
		}
	}
}
