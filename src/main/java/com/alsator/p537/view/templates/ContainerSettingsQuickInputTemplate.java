/*
 * Lets the user choose which quick-input options are on by toggling checkbox buttons, each tagged
 * with one option value from ContainerSettings. The options live in the settings as one integer
 * bitmask. A click flips the button's tag bits in that mask, and updateState re-derives every
 * button's checked state from it. Changes reach the settings at once but are persisted only when
 * Save runs the save command, whose canExecute decides whether Save is clickable. updateState also
 * runs on appear and on quickInputOptions events while the listener is registered.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerSettings;
import com.alsator.p537.valueObjects.ContainerSettingsQuickInput;
import com.alsator.p537.view.controls.CustomButton;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public class ContainerSettingsQuickInputTemplate extends ContainerBaseTemplate implements PropertyChangeListener
{
	public ContainerSettingsQuickInputTemplate(Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}
	
	public ContainerSettingsQuickInputTemplate(ContainerBase container, Context context, AttributeSet attrs)
	{
		super (container, context, attrs);
		
		_quickInputContainer = (ContainerSettingsQuickInput)container;
		_settingsContainer = _quickInputContainer.getSettings();
		_buttons = new ArrayList<CustomButton>();
		
		loadView();
		
		viewDidLoad();
	}


	// Fields

	private ContainerSettingsQuickInput _quickInputContainer;
	private ContainerSettings _settingsContainer;
	
	/**
	 * Option buttons only, in creation order; each button's tag is an Integer option value.
	 */
	private ArrayList<CustomButton> _buttons;
	private CustomButton _buttonSave;

	
	// Methods
	
	private void updateState ()
	{
		for (CustomButton button : _buttons)
		{
			// A button is checked when all bits of its tag are set in the mask: options 5 with tag
			// 4 gives 5 & 4 = 4, checked, while tag 2 gives 0, unchecked.
			button.setIsChecked((_settingsContainer.getQuickInputOptions() & (Integer)button.getTag()) == (Integer)button.getTag());
		}
		// Save's clickability follows the save command's canExecute with a null argument.
		_buttonSave.setClickable(_settingsContainer.getSaveCommand().canExecute(null));
	}
	
	
	// ContainerBaseTemplate Methods
	
	@Override
	public void onClick (View button)
	{
		super.onClick(button);
		
		// The mask change below subtracts the tag when all its bits are set and adds it otherwise.
		// With options 5, clicking tag 4 gives 1 and clicking tag 2 gives 7.
		if (_buttons.contains(button))
		{
			// Toggle the option bit stored in the button's tag
			_settingsContainer.setQuickInputOptions(_settingsContainer.getQuickInputOptions() + ((_settingsContainer.getQuickInputOptions() & ((Integer)button.getTag())) == ((Integer)button.getTag()) ? -1 * ((Integer)button.getTag()) : 1 * ((Integer)button.getTag())));
			// Called directly so the buttons refresh even if the settings fire no
			// quickInputOptions event.
			updateState();
		}
		else if (button == _buttonSave)
		{
			// Only this button persists the options; toggles alone just change the in-memory
			// settings.
			_settingsContainer.getSaveCommand().execute(null);
		}
	}
	
	@Override
	public void templateWillAppear ()
	{
		super.templateWillAppear ();
		
		_settingsContainer.addPropertyChangeListener(this);
		
		updateState();
	}
	
	@Override
	public void templateWillDisappear ()
	{
		super.templateWillDisappear ();
		
		_settingsContainer.removePropertyChangeListener(this);
	}
	
	@Override
	protected void loadView()
	{
		super.loadView();
		
		addTitle(getContext().getString (R.string.SettingsQuickInputTitle));
		
		// Each button's tag is the option value its click toggles; the nine buttons follow the
		// title in this order.
		_buttons.add(addButtonWithTag(CustomButton.Types.Checkbox, R.string.SettingsQuickInputPain, ContainerSettings.QuickInputOptionPain));
		_buttons.add(addButtonWithTag(CustomButton.Types.Checkbox, R.string.SettingsQuickInputHealth, ContainerSettings.QuickInputOptionHealth));
		_buttons.add(addButtonWithTag(CustomButton.Types.Checkbox, R.string.SettingsQuickInputSymptoms, ContainerSettings.QuickInputOptionSymptoms));
		_buttons.add(addButtonWithTag(CustomButton.Types.Checkbox, R.string.SettingsQuickInputStool, ContainerSettings.QuickInputOptionStool));
		_buttons.add(addButtonWithTag(CustomButton.Types.Checkbox, R.string.SettingsQuickInputSleep, ContainerSettings.QuickInputOptionSleep));
		_buttons.add(addButtonWithTag(CustomButton.Types.Checkbox, R.string.SettingsQuickInputWeight, ContainerSettings.QuickInputOptionWeight));
		_buttons.add(addButtonWithTag(CustomButton.Types.Checkbox, R.string.SettingsQuickInputDrink, ContainerSettings.QuickInputOptionDrink));
		_buttons.add(addButtonWithTag(CustomButton.Types.Checkbox, R.string.SettingsQuickInputEatingHabbits, ContainerSettings.QuickInputOptionEatingHabbits));
		_buttons.add(addButtonWithTag(CustomButton.Types.Checkbox, R.string.SettingsQuickInputSymptomsOther, ContainerSettings.QuickInputOptionSymptomsOther));
				
		// The save button is added last, below all option buttons.
		_buttonSave = addButton(CustomButton.Types.Action, R.string.Save);
	}
	
	protected CustomButton addButtonWithTag(CustomButton.Types type, int textId, int tag)
	{
		CustomButton button = super.addButton(type, textId);
		
		// The int is boxed to Integer here, which updateState and onClick cast back when reading
		// the tag.
		button.setTag(tag);
		
		return button;
	}
	
	
	// Events
	
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if (event.getSource() == _settingsContainer)
		{
			if (event.getPropertyName().equals("quickInputOptions"))
			{
				updateState();
			}
		}
	}


}
