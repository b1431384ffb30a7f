/*
 * Provides one free-text field for another symptom, limited to 18 characters, inside a white
 * padded box under a title. onTextChanged writes every text change straight into the container.
 * updateState writes the container's text back into the field only when the two differ. The text
 * watcher is attached and removed with setOutletDelegates and removeOutletDelegates. The soft
 * keyboard is hidden when the template is about to disappear.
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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerSymptomsOther;
import com.alsator.p537.view.Styles.Styles;

import java.beans.PropertyChangeEvent;

public class ContainerSymptomsOtherTemplate extends ContainerDocumentationBaseTemplate implements TextWatcher
{
	private ContainerSymptomsOther _symptomsContainer;
	
	private EditText _symptomsTextField;
	
	public ContainerSymptomsOtherTemplate(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ContainerSymptomsOtherTemplate(ContainerBase symptomsContainer, Context context, AttributeSet attrs)
	{
		super(symptomsContainer, context, attrs);
		
		_symptomsContainer = (ContainerSymptomsOther)symptomsContainer;
		
		loadView();
		viewDidLoad();
	}
	
	protected void updateState()
	{
		super.updateState();
		
		// The equality check keeps updateState from re-setting text the field already shows,
		// because setText fires the attached watcher and resets the cursor. A null container value
		// always forces the set.
		if (_symptomsTextField.getText() == null || _symptomsContainer.getSymptoms() == null || _symptomsContainer.getSymptoms().equals(_symptomsTextField.getText().toString()) == false)
		{
			_symptomsTextField.setText(_symptomsContainer.getSymptoms());
		}
	}
	
	@Override
	protected void setOutletDelegates()
	{
		super.setOutletDelegates();
		
		_symptomsTextField.addTextChangedListener(this);
	}
	
	@Override
	protected void removeOutletDelegates()
	{
		super.removeOutletDelegates();
		
		_symptomsTextField.removeTextChangedListener(this);
	}
	
	private void hideKeyboard()
	{
		// The keyboard is hidden only if this field holds focus.
		if (_symptomsTextField.hasFocus())
		{
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_symptomsTextField.getWindowToken(), 0);
		}
	}
	
	@Override
	public void templateWillDisappear()
	{
		super.templateWillDisappear();
		
		hideKeyboard();
	}
	
	protected void loadView()
	{
		super.loadView();
		
		addTitle(getContext().getString(R.string.SymptomsOtherTitle));
		
		float yPosition = getMaxYOfView(getLastViewInContentView());
		yPosition += Styles.marginMedium();

		// The box takes its height from the content view's layout params, so those params must
		// already be set when the base loadView returns.
		RelativeLayout.LayoutParams textFieldPaddingViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _contentView.getLayoutParams().height);
		textFieldPaddingViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textFieldPaddingViewLayoutParams.topMargin = (int)yPosition;
		textFieldPaddingViewLayoutParams.leftMargin = Styles.marginWindow();
		textFieldPaddingViewLayoutParams.rightMargin = Styles.marginWindow();
		
		RelativeLayout textFieldPaddingView = new RelativeLayout(getContext());
		textFieldPaddingView.setBackgroundColor(Color.WHITE);
		textFieldPaddingView.setPadding(Styles.marginWindow(), Styles.marginWindow(), Styles.marginWindow(), Styles.marginWindow());
		_contentView.addView(textFieldPaddingView, textFieldPaddingViewLayoutParams);
		
		_symptomsTextField = new EditText(getContext());
		_symptomsTextField.setBackgroundColor(Color.WHITE);
		_symptomsTextField.setTypeface(Styles.fontLight());
		_symptomsTextField.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeBig());
		// The field takes single-line text with sentence capitalization.
		_symptomsTextField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_symptomsTextField.setPadding(Styles.marginWindow(), 0, Styles.marginWindow(), 0);
		
		InputFilter[] filterArray = new InputFilter[1];
		// The length filter also applies when updateState sets text from the container, not only
		// to typed input.
		filterArray[0] = new InputFilter.LengthFilter(18);
		_symptomsTextField.setFilters(filterArray);
		
		textFieldPaddingView.addView(_symptomsTextField, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void afterTextChanged(Editable s)
	{
		
	}

	public void beforeTextChanged(CharSequence s, int start, int count,	int after)
	{
		
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// This fires on every edit, including setText calls while the watcher is attached, so the
		// container mirrors the field's current text.
		_symptomsContainer.setSymptoms(s.toString());
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		super.propertyChange(event);
		
		if (event.getSource() == _symptomsContainer)
		{
			String propertyName = event.getPropertyName();
			
			if (propertyName.equals("symptomOther"))
			{
				
			}
		}
	}
}
