/*
 * Shows a note and one action button that runs the settings' backup command. The button is
 * clickable only while the command reports that it can execute. While visible, this template is
 * the command's listener and re-checks that state on each commandCanExecuteChanged; the listener
 * is set to null again on disappear.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.ICommand;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerSettings;
import com.alsator.p537.valueObjects.ContainerSettingsBackup;
import com.alsator.p537.view.controls.CustomButton;

public class ContainerSettingsBackupTemplate extends ContainerBaseTemplate implements ICommand.ICommandListener
{
	public ContainerSettingsBackupTemplate(Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}
	
	public ContainerSettingsBackupTemplate(ContainerBase container, Context context, AttributeSet attrs)
	{
		super (container, context, attrs);
		
		_backupContainer = (ContainerSettingsBackup)container;
		_settingsContainer = _backupContainer.getSettings();
		
		loadView();
		
		viewDidLoad();
	}


	// Fields

	private CustomButton _buttonBackup;
	
	private ContainerSettingsBackup _backupContainer;
	private ContainerSettings _settingsContainer;

	
	// Methods
	
	private void updateState ()
	{
		// Clickability mirrors canExecute with a null argument, the same argument the click passes
		// to execute.
		_buttonBackup.setClickable(_settingsContainer.getBackupCommand().canExecute(null));
	}
	
	
	// ContainerBaseTemplate Methods
	
	@Override
	public void onClick (View button)
	{
		super.onClick(button);
		
		if (button == _buttonBackup)
		{
			_settingsContainer.getBackupCommand().execute(null);
		}
	}
	
	@Override
	public void templateWillAppear ()
	{
		super.templateWillAppear ();
		
		// Set before updateState so that state changes from this point on also refresh the button.
		_settingsContainer.getBackupCommand().setListener(this);
		
		updateState();
	}
	
	@Override
	public void templateWillDisappear ()
	{
		super.templateWillDisappear ();
		
		_settingsContainer.getBackupCommand().setListener(null);
	}
	
	@Override
	protected void viewDidLoad()
	{
		super.viewDidLoad();
		
		// The click listener is set here rather than in loadView; the constructor calls loadView
		// before viewDidLoad, so _buttonBackup already exists.
		_buttonBackup.setOnClickListener(this);
	}
	
	@Override
	protected void loadView()
	{
		super.loadView();
		
		addTextWithHeader(getContext().getString (R.string.Note), getContext().getString (R.string.SettingsBackupText));
		
		_buttonBackup = addButton(CustomButton.Types.Action, R.string.SettingsBackupCreate);
	}
	
	 
	// Events
	
	@Override
	public void commandCanExecuteChanged(ICommand command)
	{
		updateState();
	}

}
