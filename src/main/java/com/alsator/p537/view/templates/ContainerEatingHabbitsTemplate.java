/*
 * Edits one ContainerEatingHabbits record with a checkbox, five toggle buttons whose reasons are
 * bit flags packed into a single integer, and a free-text field for any other reason. The
 * constructor builds the controls in loadView before calling viewDidLoad. setOutletDelegates and
 * removeOutletDelegates attach and detach this object as listener for all three kinds of control.
 * User input is written straight into the container, and updateState copies the container's values
 * back into the controls. The soft keyboard is hidden when the template disappears or when any
 * container property other than reasonOther changes.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerEatingHabbits;
import com.alsator.p537.valueObjects.ContainerEatingHabbits.EatingHabbitsReasons;
import com.alsator.p537.view.Styles.Styles;
import com.alsator.p537.view.controls.CustomButton;
import com.alsator.p537.view.controls.CustomButton.Types;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public class ContainerEatingHabbitsTemplate extends ContainerDocumentationBaseTemplate implements CompoundButton.OnCheckedChangeListener, TextWatcher{

	/**
	 * Same object as the base's container, kept under its concrete type.
	 */
	private ContainerEatingHabbits _eatingHabbitsContainer;

	private CheckBox _checkBoxExists;
	private ArrayList<CustomButton> _reasonButtons;
	private EditText _reasonOtherTextField;
		
	public ContainerEatingHabbitsTemplate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContainerEatingHabbitsTemplate(ContainerBase container, Context context, AttributeSet attrs) {
		super(container, context, attrs);
		_eatingHabbitsContainer = (ContainerEatingHabbits)container;
		
		_reasonButtons = new ArrayList<CustomButton>();
		
		loadView();
		viewDidLoad();
	}	

	@Override
	protected void updateState() {
		super.updateState();
		// The checkbox is inverted: it is checked when getExists() is false, matching
		// onCheckedChanged, which stores the negation.
		_checkBoxExists.setChecked(!_eatingHabbitsContainer.getExists());
		for(CustomButton button : _reasonButtons){
			// Each button's tag is its reason enum, set by the three-argument addButton.
			int reason = ((ContainerEatingHabbits.EatingHabbitsReasons)button.getTag()).getValue();
			int currentReason = _eatingHabbitsContainer.getReason();
			// A button shows checked when all bits of its reason are set in the mask. For example,
			// mask 5 and reason 4 gives 5 & 4 = 4, so it is checked.
			button.setIsChecked((currentReason & reason) == reason);
			// While exists is false (checkbox checked), every reason button and the text field are
			// disabled, and the text box is dimmed to half alpha.
			button.setEnabled(_eatingHabbitsContainer.getExists());
		}
		_reasonOtherTextField.setEnabled(_eatingHabbitsContainer.getExists());
		((View)_reasonOtherTextField.getParent()).setAlpha(_eatingHabbitsContainer.getExists() ? 1f: 0.5f);

		// Text is rewritten only on a null or a mismatch, so a field already showing the
		// container's text is not reset along with its cursor.
		if(_reasonOtherTextField.getText() == null || _eatingHabbitsContainer.getReasonOther() == null  || !_eatingHabbitsContainer.getReasonOther().equals(_reasonOtherTextField.getText().toString()))
			_reasonOtherTextField.setText(_eatingHabbitsContainer.getReasonOther());
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only reason buttons toggle here; other clicks are left to the base onClick.
		if(_reasonButtons.contains(v)){
			int reason = ((ContainerEatingHabbits.EatingHabbitsReasons)v.getTag()).getValue();
			int currentReason = _eatingHabbitsContainer.getReason();
			// Subtracts the reason's value when its bits are set and adds it otherwise. With mask
			// 5: reason 4 gives 5 - 4 = 1, and reason 2 gives 5 + 2 = 7.
			_eatingHabbitsContainer.setReason(currentReason + (((currentReason & reason) == reason) ? -reason : reason));
		}
	}
	
	@Override
	protected void setOutletDelegates() {
		super.setOutletDelegates();
		_checkBoxExists.setOnCheckedChangeListener(this);
		
		for(CustomButton button : _reasonButtons)
			button.setOnClickListener(this);
		
		// Detached again in removeOutletDelegates, so the two methods must stay paired.
		_reasonOtherTextField.addTextChangedListener(this);
	}
	
	@Override
	protected void removeOutletDelegates() {
		super.removeOutletDelegates();
		_checkBoxExists.setOnCheckedChangeListener(null);
		
		for(CustomButton button : _reasonButtons)
			button.setOnClickListener(null);
		
		_reasonOtherTextField.removeTextChangedListener(this);
	}

	private void hideKeyboard(){
		// Only closes the keyboard when the text field holds focus.
		if(_reasonOtherTextField.hasFocus()){
    	   InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
	              Context.INPUT_METHOD_SERVICE);
	       imm.hideSoftInputFromWindow(_reasonOtherTextField.getWindowToken(), 0);
		}
	}

	@Override
	public void templateWillDisappear() {
		super.templateWillDisappear();
		hideKeyboard();
	}
	
	@Override
	protected void loadView() {
		super.loadView();
		

		addTitle(getContext().getString(R.string.EatingHabbitsTitleRegulary));
		
		// Starts at the window margin when the content view is empty, otherwise a medium margin
		// below the last view.
		int y = Styles.marginWindow();
		
		View lastView = getLastViewInContentView();
		
		if(lastView != null){
			y = getMaxYOfView(lastView);
			y = y + Styles.marginMedium();
		}
		
		_checkBoxExists = new CheckBox(getContext());
		RelativeLayout.LayoutParams layoutParams = measureViewWithMaxWidth(_checkBoxExists, Styles.screenWidth());
		layoutParams.topMargin = y;
		// Centres the checkbox horizontally using its measured width.
		layoutParams.leftMargin = (Styles.screenWidth() - layoutParams.width)/2;
		_contentView.addView(_checkBoxExists, layoutParams);
		
		addTitle(getContext().getString(R.string.EatingHabbitsTitleReasons));

		/*
		 * Reasons
		 */
		_reasonButtons.add(addButton(Types.Checkbox, R.string.EatingHabbitsReason1, EatingHabbitsReasons.Appetite));
		// Buttons are added in this order, and each is tagged with its reason through the overload
		// below.
		_reasonButtons.add(addButton(Types.Checkbox, R.string.EatingHabbitsReason2, EatingHabbitsReasons.Pain));
		_reasonButtons.add(addButton(Types.Checkbox, R.string.EatingHabbitsReason4, EatingHabbitsReasons.Soul));
		_reasonButtons.add(addButton(Types.Checkbox, R.string.EatingHabbitsReason8, EatingHabbitsReasons.Routine));
		_reasonButtons.add(addButton(Types.Checkbox, R.string.EatingHabbitsReason16, EatingHabbitsReasons.Sickness));
		
		// add other (text) -reason
		y = getMaxYOfView(getLastViewInContentView());
		y += Styles.marginMinimal();
		
		// The text container copies the first reason button's size so it lines up with the buttons
		// above it.
		RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
				_reasonButtons.get(0).getLayoutParams().width, _reasonButtons.get(0).getLayoutParams().height);
		containerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		containerLayoutParams.topMargin = y;

		ViewGroup container = new RelativeLayout(getContext());
		container.setBackgroundColor(Styles.colorDorvizaDark());
		container.setPadding(Styles.marginBig(), Styles.marginWindow(), Styles.marginWindow(), Styles.marginWindow());
		_contentView.addView(container, containerLayoutParams);
		
		_reasonOtherTextField = new EditText(getContext());
		_reasonOtherTextField.setBackgroundColor(Color.WHITE);
		_reasonOtherTextField.setTypeface(Styles.fontLight());
		_reasonOtherTextField.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeBig());
		// The two flags are combined by addition: a plain text class with sentence capitalisation.
		_reasonOtherTextField.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		_reasonOtherTextField.setPadding(Styles.marginWindow(), 0, Styles.marginWindow(), 0);
		container.addView(_reasonOtherTextField, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * Tags the button with its reason so updateState and onClick can read the flag value back
	 * through getTag.
	 */
	protected CustomButton addButton(Types type, int textResId, EatingHabbitsReasons reason){
		CustomButton button = addButton(type, textResId);
		button.setTag(reason);
		return button;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == _checkBoxExists)
			_eatingHabbitsContainer.setExists(!isChecked);
	}

	@Override
	public void afterTextChanged(Editable s) {}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each edit pushes the whole current text into the container.
		_eatingHabbitsContainer.setReasonOther(s.toString());
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// reasonOther changes are excluded, so typing in the field does not close the keyboard
		// being used.
		if((event.getSource() == _eatingHabbitsContainer) && (!event.getPropertyName().equals("reasonOther")))
			hideKeyboard();
	}
}
