/*
 * Builds a settings screen of five large buttons on top of the base container template and turns
 * each tap into one call on the settings container's select command. The constructor casts and
 * stores the container before loadView runs. loadView fills the button fields that onClick later
 * compares by identity. Three buttons pass settings objects read from the container. The imprint
 * and privacy buttons pass fixed string names instead.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerSettings;
import com.alsator.p537.view.controls.CustomButton;

public class ContainerSettingsTemplate extends ContainerBaseTemplate
{
	private ContainerSettings _settingsContainer;
	private View _backgroundButton;
	private View _backupButton;
	private View _passwordButton;
	private View _imprintButton;
	private View _privacyButton;
	
	public ContainerSettingsTemplate(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ContainerSettingsTemplate(ContainerBase settingsContainer, Context context, AttributeSet attrs)
	{
		super(settingsContainer, context, attrs);
		
		// The cast throws ClassCastException if any other ContainerBase subtype is passed in.
		_settingsContainer = (ContainerSettings)settingsContainer;
		
		loadView();
		viewDidLoad();
	}
	
	@Override
	public void onClick(View v)
	{
		// Base click handling always runs first, before the identity checks below.
		super.onClick(v);
		
		if (v == _backgroundButton)
		{
			// The value passed is fetched from the container at click time, not when the view was
			// built.
			_settingsContainer.getSelectCommand().execute(_settingsContainer.getBackgroundSettings());
		}
		
		else if (v == _backupButton)
		{
			_settingsContainer.getSelectCommand().execute(_settingsContainer.getBackupSettings());
		}
		
		else if (v == _passwordButton)
		{
			_settingsContainer.getSelectCommand().execute(_settingsContainer.getPasswordSettings());
		}
		
		else if (v == _imprintButton)
		{
			_settingsContainer.getSelectCommand().execute("ContainerImprint");
		}
		
		else if (v == _privacyButton)
		{
			_settingsContainer.getSelectCommand().execute("ContainerPrivacy");
		}
	}
	
	@Override
	protected void loadView()
	{
		super.loadView();

		// The call order here sets the order in which the buttons are added, so privacy is added
		// before imprint even though onClick tests imprint first.
		_backgroundButton = addButton(CustomButton.Types.Big, R.string.SettingsBackground, R.drawable.icon_change_background);
		_backupButton = addButton(CustomButton.Types.Big, R.string.SettingsBackup, R.drawable.icon_backup);
		_passwordButton = addButton(CustomButton.Types.Big, R.string.SettingsPassword, R.drawable.icon_password);
		_privacyButton = addButton(CustomButton.Types.Big, R.string.InfosPrivacy, R.drawable.icon_data_security);
		_imprintButton = addButton(CustomButton.Types.Big, R.string.InfosImprint, R.drawable.icon_about);
	}
}
