/*
 * Edits a symptoms entry with five checkbox buttons and a free-text field for another symptom.
 * Each checkbox is tagged with a symptom enum, and the symptoms combine into one integer bit mask
 * held by the container. The text field sits below the buttons in a dark box sized like a checkbox
 * button. updateState pushes the container's mask and text into the controls, while clicks and
 * text edits write back. Any reported container change other than symptomOther hides the keyboard.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerSymptoms;
import com.alsator.p537.view.Styles.Styles;
import com.alsator.p537.view.controls.CustomButton;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public class ContainerSymptomsTemplate extends ContainerDocumentationBaseTemplate implements TextWatcher
{
	private ContainerSymptoms _symptomsContainer;
	private ArrayList<CustomButton> _symptomButtons;
	
	private EditText _symptomOtherTextField;
	
	public ContainerSymptomsTemplate(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ContainerSymptomsTemplate(ContainerBase symptomsContainer, Context context, AttributeSet attrs)
	{
		super(symptomsContainer, context, attrs);
		
		_symptomsContainer = (ContainerSymptoms)symptomsContainer;
		
		// The list must exist before loadView, which appends the five symptom buttons to it.
		_symptomButtons = new ArrayList<CustomButton>();
		
		loadView();
		viewDidLoad();
	}
	
	protected void updateState()
	{
		super.updateState();
		
		// A button is checked only when all bits of its symptom value are set in the container
		// mask.
		for (CustomButton symptomButton: _symptomButtons)
		{
			ContainerSymptoms.Symptom symptom = (ContainerSymptoms.Symptom)symptomButton.getTag();
			int symptomValue = symptom.getValue();
			int containerSymptomValue = _symptomsContainer.getSymptom();
			symptomButton.setIsChecked((containerSymptomValue & symptomValue) == symptomValue);
		}
		
		// The text is re-set only when it differs or is null, since setText would re-fire
		// onTextChanged and move the cursor.
		if (_symptomOtherTextField.getText() == null || _symptomsContainer.getSymptomOther() == null || _symptomsContainer.getSymptomOther().equals(_symptomOtherTextField.getText().toString()) == false)
		{
			_symptomOtherTextField.setText(_symptomsContainer.getSymptomOther());
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Here base handling runs before the mask is toggled.
		super.onClick(v);
		
		if (_symptomButtons.contains(v))
		{
			ContainerSymptoms.Symptom symptom = (ContainerSymptoms.Symptom)v.getTag();
			int symptomValue = symptom.getValue();
			int containerSymptomValue = _symptomsContainer.getSymptom();
			// Toggles by subtraction when all bits are set and by addition otherwise. Example with
			// symptom value 4: mask 5 becomes 1, and mask 1 becomes 5.
			int newSymptomValue = symptomValue * (((containerSymptomValue & symptomValue) == symptomValue) ? (-1): 1) + containerSymptomValue;
			
			_symptomsContainer.setSymptom(newSymptomValue);
		}
	}
	
	@Override
	protected void setOutletDelegates()
	{
		super.setOutletDelegates();
		
		for (CustomButton symptomButton: _symptomButtons)
		{
			symptomButton.setOnClickListener(this);
		}
		
		_symptomOtherTextField.addTextChangedListener(this);
	}
	
	@Override
	protected void removeOutletDelegates()
	{
		super.removeOutletDelegates();
		
		for (CustomButton symptomButton: _symptomButtons)
		{
			symptomButton.setOnClickListener(null);
		}
		
		_symptomOtherTextField.removeTextChangedListener(this);
	}
	
	private void hideKeyboard()
	{
		if (_symptomOtherTextField.hasFocus())
		{
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_symptomOtherTextField.getWindowToken(), 0);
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
		
		addTitle(getContext().getString(R.string.SymptomsTitlePainOther));

		_symptomButtons.add(addButton(CustomButton.Types.Checkbox, R.string.SymptomsPainJoint, ContainerSymptoms.Symptom.Joint));
		_symptomButtons.add(addButton(CustomButton.Types.Checkbox, R.string.SymptomsPainSkin, ContainerSymptoms.Symptom.Skin));
		_symptomButtons.add(addButton(CustomButton.Types.Checkbox, R.string.SymptomsPainEyes, ContainerSymptoms.Symptom.Eyes));
		_symptomButtons.add(addButton(CustomButton.Types.Checkbox, R.string.SymptomsPainFever, ContainerSymptoms.Symptom.Fever));
		_symptomButtons.add(addButton(CustomButton.Types.Checkbox, R.string.SymptomsPainAppetite, ContainerSymptoms.Symptom.Appetite));
		
		float yPosition = getMaxYOfView(getLastViewInContentView());
		yPosition += Styles.marginMinimal();

		// The box copies the first checkbox button's width and height, so at least one button must
		// be added above with its layout params set.
		RelativeLayout.LayoutParams textFieldPaddingViewLayoutParams = new RelativeLayout.LayoutParams(_symptomButtons.get(0).getLayoutParams().width, _symptomButtons.get(0).getLayoutParams().height);
		textFieldPaddingViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textFieldPaddingViewLayoutParams.topMargin = (int)yPosition;
		
		RelativeLayout textFieldPaddingView = new RelativeLayout(getContext());
		textFieldPaddingView.setBackgroundColor(Styles.colorDorvizaDark());
		// Left padding uses marginBig, while the other three sides use marginWindow.
		textFieldPaddingView.setPadding(Styles.marginBig(), Styles.marginWindow(), Styles.marginWindow(), Styles.marginWindow());
		_contentView.addView(textFieldPaddingView, textFieldPaddingViewLayoutParams);
		
		_symptomOtherTextField = new EditText(getContext());
		_symptomOtherTextField.setBackgroundColor(Color.WHITE);
		_symptomOtherTextField.setTypeface(Styles.fontLight());
		_symptomOtherTextField.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeBig());
		_symptomOtherTextField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_symptomOtherTextField.setPadding(Styles.marginWindow(), 0, Styles.marginWindow(), 0);
		
		textFieldPaddingView.addView(_symptomOtherTextField, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * This overload tags the button with its symptom so the bit value can be read back from the
	 * view in updateState and onClick.
	 */
	protected CustomButton addButton(CustomButton.Types type, int stringId, ContainerSymptoms.Symptom symptom)
	{
		CustomButton button = addButton(type, stringId);
		button.setTag(symptom);
		
		return button;
	}

	public void afterTextChanged(Editable s)
	{
		
	}

	public void beforeTextChanged(CharSequence s, int start, int count,	int after)
	{
		
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Every edit goes to the container. If the container reports the change as symptomOther,
		// propertyChange does not hide the keyboard, so typing continues.
		_symptomsContainer.setSymptomOther(s.toString());
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		super.propertyChange(event);
		
		if (event.getSource() == _symptomsContainer)
		{
			String propertyName = event.getPropertyName();
			
			// Any container property except symptomOther hides the keyboard, while changes
			// reported as symptomOther leave it open.
			if (propertyName.equals("symptomOther") == false)
			{
				hideKeyboard();
			}
		}
	}
}
