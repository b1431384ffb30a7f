/*
 * Serves as a base for documentation screens, adding a date stepper and a Save button to a
 * container's view. A stepper step or a date saved in the dialog is written to the container's
 * date. Any property change from the container calls updateState, which refreshes the stepper date
 * and the button's enabled state with listeners detached. Unlike the other templates, the
 * constructor does not call loadView or viewDidLoad, so both controls stay null until that
 * happens. Inline display removes both controls and sets them to null, which is why every use
 * checks for null.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.DialogCommand;
import com.alsator.p537.commands.ICommand;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerDocumentationBase;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogPickerDate;
import com.alsator.p537.view.controls.CustomButton;
import com.alsator.p537.view.controls.CustomDateStepper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;

public class ContainerDocumentationBaseTemplate extends ContainerBaseTemplate implements PropertyChangeListener, CustomDateStepper.ICustomDateStepperListener, DialogBase.IDialogBaseListener
{
    private ContainerDocumentationBase _documentationContainer;
    /**
     * These fields are protected so that subclasses can reach them; the two controls are null
     * before loading and after switching to Inline.
     */
    protected ICommand _dialogCommand;
    protected CustomButton _saveButton;
    protected CustomDateStepper _datePicker;

    public ContainerDocumentationBaseTemplate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContainerDocumentationBaseTemplate(ContainerBase container, Context context, AttributeSet attrs)
    {
        super(container, context, attrs);

        _documentationContainer = (ContainerDocumentationBase)container;
        _dialogCommand = new DialogCommand();
    }

    @Override
    public void dispose()
    {
        _dialogCommand.dispose();

        super.dispose();
    }

    protected void updateState()
    {
        // Detaches the listeners so that setDate cannot call back into dateStepperDateChanged and
        // rewrite the container; setOutletDelegates reattaches them afterwards.
        removeOutletDelegates();

        if (_datePicker != null)
            _datePicker.setDate(_documentationContainer.getDate());
        if (_saveButton != null)
            _saveButton.setEnabled(_documentationContainer.getSaveCommand() != null && _documentationContainer.getSaveCommand().canExecute(null));

        setOutletDelegates();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        // A click reaches here only while the button is enabled, that is, only when the save
        // command exists and can execute.
        if (v == _saveButton)
            _documentationContainer.getSaveCommand().execute(null);
    }

    protected void setOutletDelegates()
    {
        if (_datePicker != null)
            _datePicker.setListener(this);
        if (_saveButton != null)
            _saveButton.setOnClickListener(this);
    }

    protected void removeOutletDelegates()
    {
        if (_datePicker != null)
            _datePicker.setListener(null);
        if (_saveButton != null)
            _saveButton.setOnClickListener(null);
    }

    @Override
    public void templateWillAppear()
    {
        super.templateWillAppear();

        _documentationContainer.addPropertyChangeListener(this);
        setOutletDelegates();
        // The listeners are attached first, and then updateState detaches and reattaches them
        // around its refresh.
        updateState();
    }

    @Override
    public void templateWillDisappear()
    {
        super.templateWillDisappear();

        _documentationContainer.removePropertyChangeListener(this);
        removeOutletDelegates();
    }

    @Override
    protected void viewDidLoad()
    {
        super.viewDidLoad();

        // Created in viewDidLoad, which runs after loadView, so the button is added after the
        // stepper.
        _saveButton = addButton(CustomButton.Types.Action, R.string.Save);
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        _datePicker = addDatePicker();
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // Any property from the container triggers a refresh, not only the date, so a change that
        // affects the save command's canExecute also updates the button.
        if (event.getSource() == _documentationContainer)
            updateState();
    }

    @Override
    public void setDisplayStyle(DisplayStyles style)
    {
        super.setDisplayStyle(style);

        // Inline mode removes both controls from their parents and sets them to null, so the null
        // checks in updateState and the delegate methods skip them.
        if (style == DisplayStyles.Inline)
        {
            ((ViewGroup)_datePicker.getParent()).removeView(_datePicker);
            _datePicker = null;

            ((ViewGroup)_saveButton.getParent()).removeView(_saveButton);
            _saveButton = null;

            // Recomputes the scroll content size now that the controls are gone.
            updateScrollViewContentSize();
        }
    }

    @Override
    public void dateStepperDateChanged(CustomDateStepper dateStepper, int date)
    {
        _documentationContainer.setDate(date);
    }

    @Override
    public void dateStepperDatePickerRequested(CustomDateStepper dateStepper)
    {
        DialogPickerDate dialog = new DialogPickerDate(((long)dateStepper.getDate()) * 1000);

        if(_dialogCommand.canExecute(dialog))
        {
            // Here the dialog is always capped at the current moment, so days after today cannot
            // be chosen.
            dialog.setMaxDate(Calendar.getInstance().getTimeInMillis());
            dialog.setDate(((long)_documentationContainer.getDate()) * 1000);
            dialog.setListener(this);
            dialog.setType(DialogPickerDate.DialogPickerDateTypes.DialogPickerDateTypeDays);

            _dialogCommand.execute(dialog);
        }
    }

    @Override
    public void dialogDidUpdateProperty(DialogBase dialog, String propertyName)
    {
        // Only a save to "state" changes the date; the picked milliseconds are converted back to
        // seconds.
        if ((dialog instanceof DialogPickerDate) && propertyName.equals("state"))
        {
            if (dialog.getState() == DialogBase.States.Saved)
                _documentationContainer.setDate((int)(((DialogPickerDate) dialog).getDate() / 1000));
        }
    }
}
