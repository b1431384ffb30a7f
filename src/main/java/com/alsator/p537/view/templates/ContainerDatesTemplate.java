/*
 * Shows the appointment entries for one day as a two-column table, with a date stepper above it
 * that selects the day. A stepper step or a date saved in the picker dialog is written to the
 * container's date. The container's "date" change then reaches propertyChange, which calls
 * updateState to push the date back into the stepper with its listener detached, so the update
 * does not loop. Column 0 shows the start and end times cut to the shown day plus a category icon,
 * and column 1 shows the name and category label. Listeners are attached in templateWillAppear and
 * removed in templateWillDisappear.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.DialogCommand;
import com.alsator.p537.commands.ICommand;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerDate;
import com.alsator.p537.valueObjects.ContainerDates;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogPickerDate;
import com.alsator.p537.view.Styles.Styles;
import com.alsator.p537.view.controls.CustomDateStepper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ContainerDatesTemplate extends ContainerTableBaseTemplate implements DialogBase.IDialogBaseListener, CustomDateStepper.ICustomDateStepperListener, PropertyChangeListener
{
    private ContainerDates _datesContainer;
    private ICommand _dialogCommand;
    private CustomDateStepper _datePicker;
    /**
     * One formatter is shared by every cell; it turns a time in milliseconds into 24-hour "HH:mm"
     * text, for example 14:05, in the default time zone.
     */
    private SimpleDateFormat _dateFormatter;

    public ContainerDatesTemplate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContainerDatesTemplate(ContainerBase container, Context context, AttributeSet attrs)
    {
        super(container, context, attrs);

        _datesContainer = (ContainerDates) container;
        _dialogCommand = new DialogCommand();
        _dateFormatter = new SimpleDateFormat("HH:mm", Locale.GERMANY);

        // Runs after the container and formatter fields are set; loadView creates _datePicker,
        // which updateState and the stepper callbacks rely on.
        loadView();
        viewDidLoad();
    }

    @Override
    public void dispose()
    {
        // The dialog command is released before the base class tears down the view.
        _dialogCommand.dispose();

        super.dispose();
    }

    protected void updateState()
    {
        // The listener is detached so that setDate cannot call dateStepperDateChanged and write
        // the same date back into the container; it is reattached right after.
        _datePicker.setListener(null);
        _datePicker.setDate(_datesContainer.getDate());
        _datePicker.setListener(this);
    }

    @Override
    public void templateWillAppear()
    {
        super.templateWillAppear();

        _datePicker.setListener(this);
        _datesContainer.addPropertyChangeListener(this);

        // Syncs the stepper with a date that may have changed while the template was hidden.
        updateState();
    }

    @Override
    public void templateWillDisappear()
    {
        super.templateWillDisappear();

        _datePicker.setListener(null);
        _datesContainer.removePropertyChangeListener(this);
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        _datePicker = addDatePicker();
        // Lets days after today be chosen; dateStepperDatePickerRequested reads this flag to
        // decide whether to cap the dialog.
        _datePicker.setIsFuturePickable(true);
    }

    @Override
    public String getEmptyItemsText()
    {
        return getContext().getString(R.string.DatesNoAppointment);
    }

    @Override
    public int getColumnCount()
    {
        return 2;
    }

    @Override
    public int getSectionsCount()
    {
        return 1;
    }

    @Override
    public int getWidthForColumn(int column)
    {
        // Widths are scaled from a 306-unit design width: column 0 takes 90/306 of the screen
        // minus a small margin, and column 1 takes 214/306. For a 612-pixel screen that gives 180
        // minus the margin, and 428. Any other column gets 0.
        double totalWidth = 306.0f;
        double width = 0;
        double screenWidth = Styles.screenWidth();

        switch (column)
        {
            case 0:
                width = (int) ((90.0f / totalWidth) * screenWidth);
                width -= Styles.marginSmall();
                break;
            case 1:
                width = (214.0f / totalWidth) * screenWidth;
                break;
        }

        return (int) width;
    }

    @Override
    public String getTextForHeader(int column)
    {
        // Stays null for any column other than 0 or 1.
        String text = null;

        switch (column)
        {
            case 0:
                text = getContext().getString(R.string.DatesTime);
                break;
            case 1:
                text = getContext().getString(R.string.DatesDate);
                break;
        }

        return text;
    }

    @Override
    public void addContentToView(ViewGroup cellView, int column, int section, int row)
    {
        // Rows index the container's item list directly; section is ignored because
        // getSectionsCount is 1.
        ContainerDate date = (ContainerDate) _datesContainer.getItems().get(row);

        if (column == 0)
        {
            String startsOnText;
            String endsOnText = null;

            // Times are in seconds and are cast to long before the multiplication by 1000, because
            // 1,700,000,000 * 1000 would overflow an int. An entry that began before the shown
            // date, such as one from the previous evening, is displayed as starting at 00:00.
            if (date.getStartsOn() < _datesContainer.getDate())
                startsOnText = "00:00";
            else
                startsOnText = _dateFormatter.format(new Date(((long) date.getStartsOn()) * 1000));
            // An end of 0 means no end time, so the cell then shows only the start label.
            if (date.getEndsOn() != 0)
            {
                // An end 86400 seconds (one day) or more after the shown date is displayed as
                // 24:00.
                if (date.getEndsOn() >= _datesContainer.getDate() + 60*60*24)
                    endsOnText = "24:00";
                else
                    endsOnText = _dateFormatter.format(new Date(((long) date.getEndsOn()) * 1000));
            }

            // add text label
            TextView label;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            LinearLayout view = new LinearLayout(getContext());
            view.setPadding(Styles.marginSmall(), 0, Styles.marginSmall(), 0);
            view.setOrientation(LinearLayout.VERTICAL);
            cellView.addView(view, layoutParams);

            // Each label's width is the cell's layout width minus the small padding on both sides
            // of the inner LinearLayout.
            label = createLabelWithText(startsOnText, Styles.fontLight(), Styles.fontSizeMedium(), cellView.getLayoutParams().width - Styles.marginSmall() * 2);
            view.addView(label);
            if (endsOnText != null)
            {
                label = createLabelWithText(endsOnText, Styles.fontLight(), Styles.fontSizeMedium(), cellView.getLayoutParams().width - Styles.marginSmall() * 2);
                view.addView(label);
            }

            // add icon
            BitmapDrawable iconImage = null;
            // Categories not listed here get no icon, and the cell shows only the times.
            switch (date.getCategoryId())
            {
                case ContainerDate.CategoryDoctorsAppointment:
                    iconImage = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_calendar_docdate);
                    break;
                case ContainerDate.CategoryMissedDayHalf:
                    iconImage = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_calendar_absents50);
                    break;
                case ContainerDate.CategoryMissedDayFull:
                    iconImage = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_calendar_absents);
                    break;
                case ContainerDate.CategoryDiseasePush:
                    iconImage = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.icon_calendar_acuteattack);
                    break;
            }

            if (iconImage != null)
            {
                // The icon is sized to its bitmap's pixel size, centered vertically and pinned to
                // the right edge, so it sits over the right side of the time column.
                RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(iconImage.getBitmap().getWidth(), iconImage.getBitmap().getHeight());
                imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                imageLayoutParams.setMargins(0, 0, Styles.marginSmall(), 0);
                imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                ImageView imageView = new ImageView(getContext());
                imageView.setImageDrawable(iconImage);
                cellView.addView(imageView, imageLayoutParams);
            }
        }
        else if (column == 1)
        {
            // add text label
            TextView label;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            LinearLayout view = new LinearLayout(getContext());
            view.setPadding(Styles.marginSmall(), 0, Styles.marginSmall(), 0);
            view.setOrientation(LinearLayout.VERTICAL);
            cellView.addView(view, layoutParams);

            label = createLabelWithText(date.getName(), Styles.fontMedium(), Styles.fontSizeBig(), cellView.getLayoutParams().width);
            view.addView(label);

            // Builds a resource name from the category number, for example 3 becomes
            // "DateCategory3", and looks it up at runtime. Locale.US keeps the digits ASCII. If no
            // string has that name, getIdentifier returns 0 and getString throws
            // Resources.NotFoundException.
            String categoryName = String.format(Locale.US, "DateCategory%d", date.getCategoryId());
            int id = getContext().getResources().getIdentifier(categoryName, "string", getContext().getPackageName());
            categoryName = getContext().getString(id);
            label = createLabelWithText(categoryName, Styles.fontLight(), Styles.fontSizeMedium(), cellView.getLayoutParams().width);
            view.addView(label);
        }
    }

    @Override
    public void dateStepperDateChanged(CustomDateStepper dateStepper, int date)
    {
        // Setting the container's date fires its "date" property change, which comes back through
        // propertyChange into updateState.
        _datesContainer.setDate(date);
    }

    @Override
    public void dateStepperDatePickerRequested(CustomDateStepper dateStepper)
    {
        // The dialog opens at the stepper's date, converted from seconds to milliseconds.
        DialogPickerDate dialog = new DialogPickerDate(((long)dateStepper.getDate()) * 1000);

        if(_dialogCommand.canExecute(dialog))
        {
            // Days after the current moment cannot be picked, unless the stepper allows them.
            if (!dateStepper.isFuturePickable())
                dialog.setMaxDate(Calendar.getInstance().getTimeInMillis());
            // The start date is then set from the container's date, which updateState keeps equal
            // to the stepper's date.
            dialog.setDate(((long)_datesContainer.getDate()) * 1000);
            dialog.setListener(this);
            // Asks for a day-level picker.
            dialog.setType(DialogPickerDate.DialogPickerDateTypes.DialogPickerDateTypeDays);

            _dialogCommand.execute(dialog);
        }
    }

    @Override
    public void dialogDidUpdateProperty(DialogBase dialog, String propertyName)
    {
        // Only "state" changes matter. A save converts the picked milliseconds back to seconds,
        // and any other state leaves the date unchanged.
        if ((dialog instanceof DialogPickerDate) && propertyName.equals("state"))
        {
            if (dialog.getState() == DialogBase.States.Saved)
                _datesContainer.setDate((int)(((DialogPickerDate) dialog).getDate() / 1000));
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // Reacts only to "date" changes from this template's own container.
        if (event.getSource() == _datesContainer && event.getPropertyName().equals("date"))
            updateState();
    }
}
