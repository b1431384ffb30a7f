/*
 * Runs its checks on every resume. On first start it clears the first-start flag in private shared
 * preferences and saves a disabled daily reminder. It then shows the privacy text until that is
 * confirmed, and once it is confirmed it asks for the app code whenever a non-zero code is set.
 * The dialogs report back through dialogDidUpdateProperty, which checks the entered code and
 * stores the privacy confirmation.
 */
package com.alsator.p537.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerReminder;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogCode;
import com.alsator.p537.valueObjects.DialogText;

import java.util.Date;

import org.joda.time.LocalDate;

public class StateHandler extends RemindersBaseHandler implements DialogBase.IDialogBaseListener
{
	private final static String SharedPreferencesKey = "StateHandlerSharedPreferencesKey";
	private final static String SettingsKeyIsFirstStart = "IsFirstStart";
	private final static String SettingsKeyDidConfirmPrivacy = "DidConfirmPrivacy";
	
	private void showCodeDialogWithText(String text)
	{
		DialogCode dialog = new DialogCode();
		dialog.setListener(this);
		dialog.setText(text);
		_model.setVisibleDialog(dialog);		
	}	
	public void applicationDidResume()
	{
		super.applicationDidResume();
		
		SharedPreferences preferences = getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);

		// The flag defaults to true, so a missing key means first start. It is cleared and
		// committed before the reminder is saved, so this block runs once for these preferences.
		if (preferences.getBoolean(SettingsKeyIsFirstStart, true))
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(SettingsKeyIsFirstStart, false);
			editor.commit();
			
			ContainerReminder reminder = new ContainerReminder();
			// Times are stored as whole seconds since the epoch.
			reminder.setDate((int)(new Date().getTime() / 1000));
			reminder.setName(getContext().getResources().getString(R.string.RemindersNotificationDocumentCED));
			// toDate gives midnight at the start of today, and subtracting 6 × 3600 × 1000 ms
			// moves the start to 18:00 on the previous day.
			Date date = new LocalDate().toDate();
			date.setTime(date.getTime() - (6*3600) * 1000L);
			reminder.setStartsOn((int)(date.getTime() / 1000));
			// repeat once a day (seconds)
			reminder.setRepeat(ContainerReminder.RepeatDaily1);
			reminder.setIsEnabled(false);
			
			saveReminder(reminder);
		}

		// Only one of the two dialogs is shown on a resume, and the code is asked for only once
		// privacy has been confirmed.
		if (!preferences.getBoolean(SettingsKeyDidConfirmPrivacy, false))
		{
			DialogText dialog = new DialogText();
			dialog.setListener(this);
			dialog.setTitle(this.getContext().getResources().getString(R.string.ContainerMainMenuTitle));
			dialog.setText(this.getContext().getResources().getString(R.string.PrivacyText));
			// This context string is what lets the callback recognise the privacy dialog.
			dialog.setContext(SettingsKeyDidConfirmPrivacy);
			_model.setVisibleDialog(dialog);		
		}
		else if (_model.getSettingsContainer().getAppCode() != 0)
			showCodeDialogWithText(getContext().getResources().getString(R.string.SettingsPasswordCodeStartup));
	}
	public void dialogDidUpdateProperty(DialogBase sender, String propertyName)
	{
		if (sender instanceof DialogCode)
		{
			DialogCode dialog = (DialogCode)sender;
			// The dialog is hidden on any entered code. A wrong code reopens it with the error
			// text, so the dialog only stays closed once the code matches.
			if (propertyName.equals("code"))
			{
				_model.setVisibleDialog(null);
				if (dialog.getCode() != _model.getSettingsContainer().getAppCode())
					showCodeDialogWithText(getContext().getResources().getString(R.string.SettingsPasswordCodeStartupWrong));
			}
		}
		else if (sender instanceof DialogText)
		{
			if (sender.getContext() != null && sender.getContext().equals(SettingsKeyDidConfirmPrivacy))
			{
				if (propertyName.equals("state"))
				{
					// Only the Saved state stores the confirmation. Any other state leaves the
					// privacy text to be shown again on the next resume.
					if (sender.getState() == DialogBase.States.Saved)
					{
						SharedPreferences preferences = getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean(SettingsKeyDidConfirmPrivacy, true);
						editor.commit();
					}
				}
			}
		}
	}
}
