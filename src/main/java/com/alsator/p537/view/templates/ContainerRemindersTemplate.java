/*
 * Shows a table of reminders from a ContainerReminders container. A header checkbox is bound to
 * the container's enabled flag, and each row has its own checkbox plus a name label and a
 * next-date label. updateLayout takes a fresh array snapshot of the container's items and
 * subscribes to each reminder before the base class rebuilds the rows. addContentToView then
 * appends each row's checkbox to a list whose position matches the row. Toggling a checkbox writes
 * back to the model, and model "isEnabled" changes return through propertyChange into updateState,
 * with the container listener held only between templateWillAppear and templateWillDisappear.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerReminder;
import com.alsator.p537.valueObjects.ContainerReminders;
import com.alsator.p537.view.Styles.Styles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ContainerRemindersTemplate extends ContainerTableBaseTemplate implements CompoundButton.OnCheckedChangeListener, PropertyChangeListener
{
	public ContainerRemindersTemplate(Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}
	
	public ContainerRemindersTemplate(ContainerBase container, Context context, AttributeSet attrs)
	{
		super (container, context, attrs);
		
		// The cast requires the container passed in to be a ContainerReminders; any other type
		// throws ClassCastException here.
		_remindersContainer = (ContainerReminders)container;
		
		// Row dates always use this day.month.year hour:minute pattern with the German locale,
		// whatever the device locale is.
		_dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm",  Locale.GERMANY);
		_reminderEnabledCheckBoxes = new ArrayList<CheckBox>();
		
		loadView();
		
		viewDidLoad();
	}
	
	
	// Fields
	
	private ContainerReminders _remindersContainer;
	private CheckBox _isEnabledCheckBox;
	/**
	 * Snapshot of the container's items taken in updateLayout; the row index in addContentToView
	 * and the list index in onCheckedChanged both point into this array.
	 */
	private ContainerReminder[] _reminders;
	
	/**
	 * Row checkboxes in the order addContentToView created them, so position i pairs with
	 * _reminders[i].
	 */
	private ArrayList<CheckBox> _reminderEnabledCheckBoxes;
	private SimpleDateFormat _dateFormatter;
	
	
	// Methods
	
	private void updateState ()
	{
		// Copies the enabled flags from the model into the header and row checkboxes. The listener
		// is detached around each setChecked so the programmatic change does not re-enter
		// onCheckedChanged, write back and run a save command. The header checkbox may not exist
		// yet, hence the null check.
		if (_isEnabledCheckBox != null)
		{
			_isEnabledCheckBox.setOnCheckedChangeListener(null);
			_isEnabledCheckBox.setChecked(_remindersContainer.getIsEnabled());
			_isEnabledCheckBox.setOnCheckedChangeListener(this);
		}
		
		if (_reminders != null)
		{
			for (int i = 0; i < _reminders.length; i++)
			{
				ContainerReminder reminder = _reminders[i];
				CheckBox checkbox = _reminderEnabledCheckBoxes.get(i);
				checkbox.setOnCheckedChangeListener(null);
				checkbox.setChecked(reminder.getIsEnabled());
				checkbox.setOnCheckedChangeListener(this);
			}
		}
	}
	
	
	// Table Methods
	
	@Override
	public void updateLayout ()
	{
		// Unsubscribes from the previous snapshot and empties the checkbox list, so the rebuilt
		// rows append their checkboxes from index 0 again.
		if (_reminders != null)
		{
			for(ContainerReminder reminder : _reminders)
			{
				reminder.removePropertyChangeListener(this);
			}
			_reminderEnabledCheckBoxes.clear();
		}

		// A new array is taken on each call, so later changes to the container's item list appear
		// only after the next updateLayout.
		_reminders = _remindersContainer.getItems().toArray(new ContainerReminder[0]);
		
		for(ContainerReminder reminder : _reminders)
		{
			reminder.addPropertyChangeListener(this);
		}
		
		// super.updateLayout runs last, after _reminders already holds the items that
		// addContentToView reads by row.
		super.updateLayout();
	}

	@Override
	public void templateWillAppear ()
	{
		super.templateWillAppear ();
		
		// Registered only while visible. updateState then also attaches this as checked-change
		// listener on the header checkbox, which addContentToHeaderView creates without one.
		_remindersContainer.addPropertyChangeListener(this);
		
		updateState();
	}
	
	@Override
	public void templateWillDisappear ()
	{
		super.templateWillDisappear ();
		
		_remindersContainer.removePropertyChangeListener(this);
		
		if (_reminders != null)
		{
			for(ContainerReminder reminder : _reminders)
			{
				reminder.removePropertyChangeListener(this);
			}
		}
	}
	
	@Override
	public String getEmptyItemsText ()
	{
		// With no source on the container, the general how-to-add explanation is shown; otherwise
		// the source-specific one.
		return (this._remindersContainer.getSource() == null) ? getContext().getString(R.string.RemindersExplanationHowToAddGeneral) : getContext().getString(R.string.RemindersExplanationHowToAdd);
	}
	
	@Override
	public String getTextForHeader (int column)
	{
		// Every column gets the same header text; the column argument is ignored.
		return getContext().getString(R.string.RemindersCurrentReminders);
	}
	
	@Override
	public void addContentToHeaderView (RelativeLayout headerView, int column)
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = Styles.marginSmall();
		// Created without a checked-change listener; toggling it reaches the container only after
		// updateState has attached this as listener.
		_isEnabledCheckBox = new CheckBox (getContext());
		_isEnabledCheckBox.setChecked(_remindersContainer.getIsEnabled());
		headerView.addView (_isEnabledCheckBox, params);
	}
	
	@Override
	public void addContentToView (ViewGroup cellView, int column, int section, int row)
	{
		// The row indexes _reminders directly and section is ignored.
		ContainerReminder reminder = _reminders[row];
		
		// Checkbox is enabled
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = Styles.marginSmall();
		CheckBox checkbox = new CheckBox (getContext());
		checkbox.setChecked(reminder.getIsEnabled());
		checkbox.setOnCheckedChangeListener(this);
		cellView.addView (checkbox, params);
		
		// Container
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		containerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		LinearLayout containerView = new LinearLayout (getContext());
		containerView.setPadding(Styles.marginSmall(), 0, Styles.marginSmall(), 0);
		containerView.setOrientation(LinearLayout.VERTICAL);
		cellView.addView (containerView, containerParams);
		
		// Appending here ties list position to creation order, which updateState and
		// onCheckedChanged rely on to map a checkbox back to its reminder.
		_reminderEnabledCheckBoxes.add(checkbox);
		
		// Name
		TextView name = createLabelWithText (reminder.getName(), Styles.fontMedium(), Styles.fontSizeBig(), cellView.getLayoutParams().width);
		containerView.addView (name);
		
		// Date
		TextView nextDate = createLabelWithText (String.format(getContext().getString(R.string.RemindersNextRepeat), _dateFormatter.format(new Date(reminder.getStartsOn() * 1000L))), Styles.fontLight(), Styles.fontSizeMedium(), cellView.getLayoutParams().width);
		containerView.addView (nextDate);
	}
	
	
	// Events
	
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// Only "isEnabled" changes matter, whether they come from the container or from any
		// reminder; both cases resync every checkbox.
		if (event.getSource() == _remindersContainer)
		{
			if (event.getPropertyName().equals("isEnabled"))
			{
				updateState();
			}
		}
		else if (event.getSource() instanceof ContainerReminder)
		{
			if (event.getPropertyName().equals("isEnabled"))
			{
				updateState();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The header checkbox drives the container flag; every other checkbox is a row checkbox.
		if (buttonView == _isEnabledCheckBox)
		{
			_remindersContainer.setIsEnabled(isChecked);
		}
		else
		{
			// The reminder is found by the checkbox's position in the list. Its save command runs
			// only when one exists and reports that it can execute.
			int index = _reminderEnabledCheckBoxes.indexOf(buttonView);
			ContainerReminder reminder = _reminders[index];
			reminder.setIsEnabled(isChecked);
			if (reminder.getSaveCommand() != null && reminder.getSaveCommand().canExecute(null))
			{
				reminder.getSaveCommand().execute(null);
			}
		}
	}
}
