/*
 * Asks for a four-digit numeric code in a row of single-character fields below a prompt label.
 * Each text change moves focus to the next field. A change in the last field, or the keyboard's
 * Done action there, calls done, which combines the digits into one integer and hands it to the
 * dialog. Focus changes track the active field and force the soft keyboard up, and the keyboard is
 * hidden when the dialog is about to disappear.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogCode;
import com.alsator.p537.view.Styles.Styles;

import java.util.ArrayList;
import java.util.List;

public class DialogCodeTemplate extends DialogBaseTemplate implements TextWatcher, View.OnFocusChangeListener
{
	private DialogCode _codeDialog;
	/**
	 * Fields in left-to-right order; a field's position in the list gives its digit's place value
	 * in done.
	 */
	private List<EditText> _textFields;
	private int _numberOfDigits = 4;
	private LinearLayout _codeLayout;
	/**
	 * The field that currently has focus, or null; onTextChanged uses it to find the next field.
	 */
	private EditText _currentTextField;

	//-----------------------------------------------------------------------------------------------------------
	// constructor
	//-----------------------------------------------------------------------------------------------------------

	public DialogCodeTemplate(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public DialogCodeTemplate(DialogBase dialog, Context context)
	{
		super(dialog, context);		
		_codeDialog = (DialogCode)dialog;
		// The list must exist before loadView, since createDigitTextField appends each field to
		// it.
		_textFields = new ArrayList<>();
		loadView();
		viewDidLoad();
	}

	//-----------------------------------------------------------------------------------------------------------
	// layout
	//-----------------------------------------------------------------------------------------------------------	

	@Override
	public void dialogDidAppear()
	{
		super.dialogDidAppear();
		// Focusing the first field triggers onFocusChange, which records the field and shows the
		// keyboard.
		_textFields.get(0).requestFocus();
	}
	
	@Override
	public void dialogWillDisappear()
	{
		super.dialogWillDisappear();
		
		if (_currentTextField != null)
		{
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_currentTextField.getWindowToken(), 0);
		}
	}
	
	@Override
	protected void loadView()
	{
		super.loadView();

		_codeLayout = new LinearLayout(getContext());
		_codeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		int y = Styles.marginWindow();
		
		TextView label = new TextView(getContext());	    
		label.setBackgroundColor(Color.TRANSPARENT);
		label.setTextColor(Color.WHITE);
		label.setTypeface(Styles.fontMedium());
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeHuge());	
		label.setText(_codeDialog.getText());
		label.setGravity(Gravity.CENTER_HORIZONTAL);
	    RelativeLayout.LayoutParams lpLabel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpLabel.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(label, lpLabel);
		
		// The label is measured no wider than the screen minus a window margin on each side. y
		// then ends below its wrapped height plus a medium margin, which is where the code row is
		// placed.
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(Styles.screenWidth() - (Styles.marginWindow() * 2), MeasureSpec.AT_MOST);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		label.measure(widthMeasureSpec, heightMeasureSpec);
		y += label.getMeasuredHeight();
		y += Styles.marginMedium();
		
		// Square fields of 50 scaled pixels: at a scaled density of 2, each is 100 px wide and
		// high.
		int textFieldSize = (int)(50 * getContext().getResources().getDisplayMetrics().scaledDensity);
		int textFieldMargin = Styles.marginSmall();
		
		for (int i = 0; i < _numberOfDigits; i++)
		{
			// The last field gets no right margin and a Done action that submits the code.
			EditText textField = createDigitTextField(textFieldSize, (i == _numberOfDigits - 1) ? 0 : textFieldMargin);
			
			if (i == _numberOfDigits - 1)
			{
				textField.setImeOptions(EditorInfo.IME_ACTION_DONE);
				textField.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{        
				    @Override
				    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				    {
				        boolean handled = false;
				        if (actionId == EditorInfo.IME_ACTION_DONE) { done(); handled = true; }
				        return handled;
				    }
				});
			}
		}

		RelativeLayout.LayoutParams lpCode = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpCode.topMargin = y;
		lpCode.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(_codeLayout, lpCode);
	}
	
	private EditText createDigitTextField(int size, int margin)
	{
		EditText textField = new EditText(getContext());	    
		textField.setBackgroundColor(Color.WHITE);
		textField.setTextColor(Color.BLACK);
		textField.setTypeface(Styles.fontMedium());
		textField.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeHuge());
		textField.setGravity(Gravity.CENTER);
		textField.setFocusable(true);
	    textField.setFocusableInTouchMode(true);	    
	    textField.setOnFocusChangeListener(this);
	    textField.addTextChangedListener(this);
	    textField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
	    textField.setRawInputType(InputType.TYPE_CLASS_NUMBER);
	    // Each field holds a single numeric character, so done can parse it as one digit.
	    textField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
	    lp.rightMargin = margin;
   	    _codeLayout.addView(textField, lp);
	    _textFields.add(textField);
	    return textField;
	}

	public void done()
	{
		int code = 0;
		
		for (int i = 0; i < _textFields.size(); i++)
		{
			String text = _textFields.get(i).getText().toString();
			// Any empty field ends the method without setting a code.
			if (text.length() <= 0) return;
			int digit = Integer.parseInt(text);
			// Math.pow returns a double and += narrows the sum back to int. Digits 4, 0, 7, 2 give
			// 4000 + 0 + 70 + 2 = 4072; a leading zero is lost, so 0, 1, 2, 3 gives 123.
			code += digit * Math.pow(10, _numberOfDigits - i - 1);
		}
		
		_codeDialog.setCode(code);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Any change moves focus on, deleting as well as typing. With no focused field, indexOf
		// returns -1, which is below the last index, so focus goes to the first field.
		int index = _textFields.indexOf(_currentTextField);
		
		if (index < _textFields.size() - 1)
		{
			_textFields.get(index + 1).requestFocus();
			_textFields.get(index + 1).requestFocusFromTouch();
		}
		else
		{
			done();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus)
		{
			if (v instanceof EditText)
			{
				_currentTextField =  (EditText)v;

				try
				{
					InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Requests the keyboard with SHOW_FORCED; an exception is printed and
					// otherwise ignored.
					imm.showSoftInput(_currentTextField, InputMethodManager.SHOW_FORCED);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		else
		{
			// Only the tracked field is cleared, so a loss event from another field leaves the
			// current one in place.
			if (v == _currentTextField)
			{
				_currentTextField = null;
			}
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------
	// properties
	//-----------------------------------------------------------------------------------------------------------
	
	@Override
	public boolean getIsOkButtonAvailable()
	{
		// No OK button, since the code is submitted by done. Cancel follows the dialog's
		// cancelable flag, and delete is never offered.
		return false;
	}
	
	@Override
	public boolean getIsCancelButtonAvailable()
	{
		return _codeDialog.getIsCancelable();
	}
	
	@Override
	public boolean getIsDeleteButtonAvailable()
	{
		return false;
	}
}
