/*
 * Drives app-code protection through a single checkbox and a code-entry dialog, with a stored code
 * of 0 meaning no protection. Checking the box asks for a new code twice: the first entry is kept
 * in _unconfirmedCode, and a matching second entry becomes the settings' app code and is saved.
 * Unchecking while a code is stored asks for that code, and a correct entry sets it to 0 and
 * saves. After every dialog update, updateState sets the checkbox from whether the stored code is
 * non-zero.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.DialogCommand;
import com.alsator.p537.commands.ICommand;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerSettings;
import com.alsator.p537.valueObjects.ContainerSettingsPassword;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogCode;
import com.alsator.p537.view.Styles.Styles;

public class ContainerSettingsPasswordTemplate extends ContainerBaseTemplate implements DialogBase.IDialogBaseListener, CompoundButton.OnCheckedChangeListener
{
	public ContainerSettingsPasswordTemplate(Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}
	
	public ContainerSettingsPasswordTemplate(ContainerBase container, Context context, AttributeSet attrs)
	{
		super (container, context, attrs);
		
		_passwordContainer = (ContainerSettingsPassword)container;
		_settingsContainer = _passwordContainer.getSettings();
		_unconfirmedCode = 0;
		// One dialog command belongs to this template and is released in dispose.
		_dialogCommand = new DialogCommand ();
		
		loadView();
		
		viewDidLoad();
	}


	@Override
	public void dispose ()
	{
		// The dialog command is released before the base class disposes the rest.
		_dialogCommand.dispose();
		
		super.dispose();
	}
	
	// Fields
	
	private CheckBox _protectionCheckBox;
	
	private ContainerSettingsPassword _passwordContainer;
	private ContainerSettings _settingsContainer;
	
	private ICommand _dialogCommand;
	/**
	 * First entry of a new code awaiting confirmation; 0 means nothing is pending.
	 */
	private int _unconfirmedCode;

	
	// Methods
	
	protected void updateState ()
	{
		if (_settingsContainer != null)
		{
			// The listener is detached so that syncing from the model does not open a code dialog
			// through onCheckedChanged.
			_protectionCheckBox.setOnCheckedChangeListener(null);
			_protectionCheckBox.setChecked(_settingsContainer.getAppCode() != 0);
			_protectionCheckBox.setOnCheckedChangeListener(this);
		}
	}
	
	
	private boolean showDialogWithText (String text)
  	{
  		DialogCode dialog = new DialogCode();
  		dialog.setListener(ContainerSettingsPasswordTemplate.this);
  		dialog.setText(text);
  		dialog.setIsCancelable(true);
  		
  		// Returns false when the command refuses the dialog, so callers can undo the checkbox
  		// change that asked for it.
  		if (_dialogCommand.canExecute(dialog))
  		{
  			_dialogCommand.execute(dialog);
  			return true;
  		}
  		
  		return false;
  	}
	
	
	// ContainerBaseTemplate Methods
	
	@Override
	public void templateWillAppear ()
	{
		super.templateWillAppear ();
		
		updateState();
	}
	
	@Override
	protected void loadView()
	{
		super.loadView();
		
		addTextWithHeader(getContext().getString (R.string.Note), getContext().getString (R.string.SettingsPasswordTitle));
		
		TextView protectionTitle = addTitle(getContext().getString (R.string.SettingsPasswordProtection));
		protectionTitle.setGravity(Gravity.LEFT);
		protectionTitle.setPadding(Styles.marginWindow(), 0, 0, 0);
		
		_protectionCheckBox = new CheckBox (getContext());
		measureViewWithMaxWidth(_protectionCheckBox, Styles.screenWidth());
		RelativeLayout.LayoutParams checkBoxParams = (RelativeLayout.LayoutParams)_protectionCheckBox.getLayoutParams();
		checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Centres the checkbox on the title: with a title top margin of 10, a title height of 60
		// and a checkbox height of 40, topMargin is 10 + (60 - 40) / 2 = 20.
		checkBoxParams.topMargin = ((ViewGroup.MarginLayoutParams)protectionTitle.getLayoutParams()).topMargin + (protectionTitle.getLayoutParams().height-checkBoxParams.height)/2;
		checkBoxParams.rightMargin = Styles.marginWindow();
		_contentView.addView(_protectionCheckBox, checkBoxParams);
	}

	
	// Events
	
	@Override
	public void dialogDidUpdateProperty(DialogBase dialog, String propertyName)
	{
		if (dialog instanceof DialogCode)
		{
			if (propertyName.equals("state"))
			{
				if (dialog.getState() == DialogBase.States.Cancelled)
				{
					// Cancelling drops any pending first entry, so the next attempt starts over
					// with a new code.
					_unconfirmedCode = 0;
				}
			}
			else if ("code".equals (propertyName))
			{
				DialogCode dialogCode = (DialogCode)dialog;
				
				// A stored code means this dialog asked for the current code in order to turn
				// protection off.
				if (_settingsContainer.getAppCode() != 0)
				{
					// Closes the current dialog first, so any follow-up message opens as a fresh
					// dialog.
					_dialogCommand.execute("close");
					
					if (_settingsContainer.getAppCode() == dialogCode.getCode())
					{
						_settingsContainer.setAppCode(0);
						_settingsContainer.getSaveCommand().execute(null);
					}
					else
					{
						// On a wrong code, protection stays on and the box is rechecked without
						// re-entering onCheckedChanged.
						_protectionCheckBox.setOnCheckedChangeListener(null);
						_protectionCheckBox.setChecked(true);
						_protectionCheckBox.setOnCheckedChangeListener(this);
						
						showDialogWithText (getContext().getString(R.string.SettingsPasswordCodeStartupWrong));
					}
				}
				else
				{
					_dialogCommand.execute("close");
					
					// Creating a code: the first entry is remembered and a confirm dialog opens.
					// The second entry either matches and is saved, or reports a mismatch and
					// unchecks the box; in both cases the pending code is reset.
					if (_unconfirmedCode == 0)
					{
						_unconfirmedCode = dialogCode.getCode();
						showDialogWithText (getContext().getString(R.string.SettingsPasswordCodeConfirm));
					}
					else
					{
						if (dialogCode.getCode() != _unconfirmedCode)
						{
							showDialogWithText (getContext().getString(R.string.SettingsPasswordCodeMissmatch));
							// The listener stays attached here, but the stored code is still 0 in
							// this branch, so onCheckedChanged takes the unchecked path and opens
							// no dialog.
							_protectionCheckBox.setChecked(false);
						}
						else
						{
							_settingsContainer.setAppCode(dialogCode.getCode());
							_settingsContainer.getSaveCommand().execute(null);
						}
						_unconfirmedCode = 0;
					}
				}
			}
			
			// Resyncs the checkbox from the stored code after any update from a code dialog.
			updateState();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Checked: start creating a new code, clearing any pending first entry. If the dialog
		// cannot be shown, the box goes back to unchecked without re-entering this method.
		if (_protectionCheckBox.isChecked())
		{
			_unconfirmedCode = 0;
			boolean result = showDialogWithText (getContext().getString(R.string.SettingsPasswordCodeCreate));
            if (result == false)
            {
            	_protectionCheckBox.setOnCheckedChangeListener(null);
	            _protectionCheckBox.setChecked(false);
				_protectionCheckBox.setOnCheckedChangeListener(this);
            }
		}
		else
		{
			// Unchecked: ask for the current code when one is stored or when there are no
			// settings; with a stored code of 0, nothing happens.
			if (_settingsContainer == null || _settingsContainer.getAppCode() != 0)
			{
				boolean result = showDialogWithText(getContext().getString(R.string.SettingsPasswordCodeInsert));
	            if (result == false)
	            {
	            	_protectionCheckBox.setOnCheckedChangeListener(null);
		            _protectionCheckBox.setChecked(true);
					_protectionCheckBox.setOnCheckedChangeListener(this);
	            }
			}
		}
	}
}
