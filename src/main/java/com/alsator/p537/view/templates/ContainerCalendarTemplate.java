/*
 * Draws a month calendar grid for a calendar container and lets the user pick a day from it.
 * loadView adds a month stepper and a legend image once. Each time the template appears, it
 * subscribes to the container's property changes and rebuilds the grid with updateLayout, and it
 * rebuilds again whenever the container reports a new "date". Stepping the month only writes the
 * new date into the container; it does not redraw directly. Tapping a day cell looks up that day's
 * ContainerDates entry and passes it to the container's select command.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerCalendar;
import com.alsator.p537.valueObjects.ContainerDate;
import com.alsator.p537.valueObjects.ContainerDates;
import com.alsator.p537.valueObjects.ContainerListItemBase;
import com.alsator.p537.view.Styles.Styles;
import com.alsator.p537.view.controls.CustomDateStepper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.LocalDate;

public class ContainerCalendarTemplate extends ContainerBaseTemplate implements CustomDateStepper.ICustomDateStepperListener, PropertyChangeListener {
    /**
     * The container cast from the constructor argument. Its date, in seconds since the epoch,
     * picks the month shown, and its days array supplies per-day data.
     */
    private ContainerCalendar _calendarContainer;
    private CustomDateStepper _dateStepper;
    private ImageView _legendView;

    /**
     * Every view that updateLayout adds to _contentView, so the next rebuild can remove them all
     * before drawing again.
     */
    private ArrayList<View> _calendarViews;
    /**
     * All day cells of the current grid, blank ones included; onClick uses membership in this list
     * to tell day taps from other clicks.
     */
    private ArrayList<View> _dayButtons;

    public ContainerCalendarTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The container and both lists are set before loadView and viewDidLoad run, so any code those
     * reach finds them ready.
     */
    public ContainerCalendarTemplate(ContainerBase container, Context context, AttributeSet attrs) {
        super(container, context, attrs);

        // Assign
        _calendarContainer = (ContainerCalendar)container;

        // Init
        _calendarViews = new ArrayList<View>();
        _dayButtons = new ArrayList<View>();

        // Load view
        loadView();

        // View did load
        viewDidLoad();
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Keeps the stepper showing the container's current date; it runs at the end of every rebuild.
     */
    private void updateState() {
        _dateStepper.setDate(_calendarContainer.getDate());
    }

    @Override
    public void onClick(View button) {
        super.onClick(button);

        // Date
        if (_dayButtons.contains(button)) {
            // Only cells inside the month carry a day-of-month tag, and only cells with a non-null
            // day entry get this listener, so the command always receives that day's
            // ContainerDates.
            _calendarContainer.getSelectCommand().execute(this.getDayForDayNumber(button.getTag()));
        }
    }

    /**
     * Maps a 1-based day of month to the container's days array, e.g. day 1 to index 0. A day past
     * the array's end gives null, which the grid treats as a cell without data.
     */
    private ContainerDates getDayForDayNumber(Object dayNumber) {
        if ((Integer)dayNumber > _calendarContainer.getDays().length)
            return null;
        else
            return _calendarContainer.getDays()[(Integer)dayNumber - 1];
    }

    /**
     * Rebuilds the whole grid from the container's date. It clears the previous views, lays out a
     * weekday header and one cell per day slot, column by column, and adds category icons to days
     * with entries. It then moves the legend below the grid and refreshes the scroll size and the
     * stepper.
     */
    private void updateLayout() {
        // Remove views
        while (_calendarViews.size() > 0) {
            ((ViewGroup)_calendarViews.get(0).getParent()).removeView(_calendarViews.get(0));
            // The view is detached from its parent before it leaves the list, so no old cell stays
            // on screen after a rebuild.
            _calendarViews.remove(0);
        }
        _dayButtons.clear();

        // Params
        int y = Styles.marginMedium();
        // The container date is in seconds, while LocalDate takes milliseconds and uses the
        // default time zone.
        LocalDate selectedDate = new LocalDate(_calendarContainer.getDate() * 1000L);
        LocalDate firstDayInMonth = new LocalDate(selectedDate.getYear(), selectedDate.getMonthOfYear(), 1);
        // Going one month on and one day back gives the month's last day, whose day of month is
        // the month's length.
        LocalDate lastDayInMonth = firstDayInMonth.plusMonths(1).plusDays(-1);
        // Joda's day of week runs from 1 for Monday to 7 for Sunday, so this is 0 to 6: the number
        // of blank cells before day 1 in a week that starts on Monday.
        int firstWeekdayInMonth = firstDayInMonth.getDayOfWeek() - 1;
        if (firstWeekdayInMonth < 0)
            firstWeekdayInMonth = 6;
        int daysInMonth = lastDayInMonth.getDayOfMonth();
        // Rows needed for the leading blanks plus the days, rounded up. A 31-day month starting on
        // Saturday has 5 blanks, so (31 + 5) / 7 = 5.14 gives 6 rows.
        int weeksInMonth = (int)Math.ceil((float)(daysInMonth + firstWeekdayInMonth) / (float)7);
        // Seven equal squares fill the width left after the window margin on both sides and six
        // minimal gaps between columns.
        int daySize = (Styles.screenWidth() - Styles.marginWindow() * 2 - Styles.marginMinimal() * (7 - 1)) / 7;

        // Weekdays
        DateFormatSymbols symbols = new DateFormatSymbols();
        // The short weekday names are indexed by Calendar day constants, which put Sunday at 1. So
        // the first entry is dropped, and Sunday is moved to the end to match the Monday-first
        // columns.
        ArrayList<String> weekdays = new ArrayList<String>(Arrays.asList(symbols.getShortWeekdays()));
        weekdays.remove(0);
        String sunday = weekdays.get(0);
        weekdays.remove(0);
        weekdays.add(sunday);

        // Images
        BitmapDrawable absents50Image = (BitmapDrawable)this.getContext().getResources().getDrawable(R.drawable.icon_calendar_absents50);
        BitmapDrawable absentsImage = (BitmapDrawable)this.getContext().getResources().getDrawable(R.drawable.icon_calendar_absents);
        BitmapDrawable docImage = (BitmapDrawable)this.getContext().getResources().getDrawable(R.drawable.icon_calendar_docdate);
        BitmapDrawable acuteAttackImage = (BitmapDrawable)this.getContext().getResources().getDrawable(R.drawable.icon_calendar_acuteattack);

        for (int col = 0; col < 7; col ++) {
            // Left edge of this column; every header label, cell and icon in the column shares
            // this x.
            int x = Styles.marginWindow() + (Styles.marginMinimal() + daySize) * col;

            // Weekday label
            TextView weekdayLabel = new TextView(this.getContext());
            weekdayLabel.setBackgroundColor(Color.TRANSPARENT);
            weekdayLabel.setTextColor(Color.WHITE);
            String weekdayName = weekdays.get(col);
            weekdayLabel.setText(weekdayName.substring(0, Math.min(2, weekdayName.length())));
            weekdayLabel.setSingleLine();
            weekdayLabel.setTypeface(Styles.fontMedium());
            weekdayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)Styles.fontSizeSmall());
            weekdayLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // The label is measured for its height, then forced to the full cell width so its
            // centered text lines up over the column.
            RelativeLayout.LayoutParams layoutParams = this.measureViewWithMaxWidth(weekdayLabel, daySize);
            layoutParams.width = daySize;
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            // Moving the top up by the label's height and a minimal gap puts the header just above
            // the first row, which starts at y.
            layoutParams.topMargin -= layoutParams.height;
            layoutParams.topMargin -= Styles.marginMinimal();
            _contentView.addView(weekdayLabel, layoutParams);
            _calendarViews.add(weekdayLabel);

            for (int row = 0; row < weeksInMonth; row ++) {
                // cellNumber is the 1-based cell index in the grid. day is the day of the month,
                // which is 0 or negative in leading cells and past the month's length in trailing
                // cells. With 2 leading blanks, the first cell has day -1.
                int cellNumber = row * 7 + col + 1;
                int day = cellNumber - firstWeekdayInMonth;
                layoutParams = new RelativeLayout.LayoutParams(daySize, daySize);
                layoutParams.leftMargin = x;
                // Rows are stacked with the same minimal gap used between columns, which keeps the
                // cells square in a regular grid.
                layoutParams.topMargin = y + row * (Styles.marginMinimal() + daySize);

                // Day label
                TextView dateButton = new TextView(this.getContext());
                dateButton.setPadding(Styles.marginMinimal(), 0, 0, 0);
                dateButton.setTypeface(Styles.fontMedium());
                dateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)Styles.fontSizeSmall());
                dateButton.setBackgroundColor(Color.TRANSPARENT);
                dateButton.setTextColor(Color.WHITE);
                _contentView.addView(dateButton, layoutParams);
                _calendarViews.add(dateButton);
                // Every cell goes into _dayButtons, but only cells with data and an executable
                // select command get a click listener below.
                _dayButtons.add(dateButton);

                // Background color
                int backgroundColor;

                // Columns 5 and 6 are Saturday and Sunday in the Monday-first order, so weekends
                // get a translucent white fill.
                if (col >= 5)
                    backgroundColor = Color.argb(76, 255, 255, 255);
                else
                    backgroundColor = Styles.colorDorvizaLight();
                dateButton.setBackgroundColor(backgroundColor);

                // Today
                LocalDate currentDay = firstDayInMonth.plusDays(day - 1);
                if (new LocalDate().equals(currentDay)) {
                    // The outline drawable keeps the cell's fill color and adds a one-pixel black
                    // border.
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setSize(daySize, daySize);
                    gradientDrawable.setStroke(1, Color.BLACK);
                    gradientDrawable.setColor(backgroundColor);
                    dateButton.setBackgroundDrawable(gradientDrawable);
                }

                // cellNumber > firstWeekdayInMonth is the same as day >= 1, so only real days of
                // the month get a number and a tag.
                if (cellNumber > firstWeekdayInMonth && day <= daysInMonth) {
                    dateButton.setText(String.valueOf(day));
                    dateButton.setTag(day);

                    // Data
                    ContainerDates containerDay = this.getDayForDayNumber(day);
                    if (containerDay != null && _calendarContainer.getSelectCommand().canExecute(containerDay)) {
                        dateButton.setOnClickListener(this);

                        if (containerDay.getItems().size() > 0)
                            dateButton.setTextColor(Color.WHITE);

                        // Category ids are combined as bit flags, so one mask records every kind
                        // of entry on this day.
                        int categories = 0;
                        for (ContainerListItemBase listItem : containerDay.getItems()) {
                            ContainerDate item = (ContainerDate)listItem;
                            categories |= item.getCategoryId();
                        }

                        ArrayList<BitmapDrawable> images = new ArrayList<BitmapDrawable>();
                        if ((categories & ContainerDate.CategoryDoctorsAppointment) == ContainerDate.CategoryDoctorsAppointment)
                            images.add(docImage);
                        // A full missed day takes precedence over a half one, so at most one
                        // absence icon is shown.
                        if ((categories & ContainerDate.CategoryMissedDayFull) == ContainerDate.CategoryMissedDayFull)
                            images.add(absentsImage);
                        else if ((categories & ContainerDate.CategoryMissedDayHalf) == ContainerDate.CategoryMissedDayHalf)
                            images.add(absents50Image);

                        if ((categories & ContainerDate.CategoryDiseasePush) == ContainerDate.CategoryDiseasePush)
                            images.add(acuteAttackImage);

                        // Icons start a minimal margin in from the cell's left edge and run left
                        // to right in the order doctor, absence, acute attack.
                        int imageX = layoutParams.leftMargin;
                        imageX += Styles.marginMinimal();

                        // Category icons
                        for (BitmapDrawable image : images) {
                            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(image.getBitmap().getWidth(), image.getBitmap().getHeight());
                            imageLayoutParams.leftMargin = imageX;
                            // Each icon's bottom sits a minimal margin above the cell's bottom
                            // edge.
                            imageLayoutParams.topMargin = (layoutParams.topMargin + layoutParams.height) - Styles.marginMinimal() - image.getBitmap().getHeight();
                            ImageView imageView = new ImageView(this.getContext());
                            imageView.setImageDrawable(image);
                            _contentView.addView(imageView, imageLayoutParams);
                            _calendarViews.add(imageView);

                            // Next position
                            imageX += image.getBitmap().getWidth();
                            // The next icon starts after this one's width plus a minimal gap.
                            imageX += Styles.marginMinimal();
                        }
                    }
                }
            }
        }

        // Params
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams)_calendarViews.get(_calendarViews.size() - 1).getLayoutParams());
        // The last view added belongs to the bottom-right cell (column 6, last row), either the
        // cell itself or one of its icons. Its bottom edge is taken as the end of the grid.
        y = layoutParams.topMargin + layoutParams.height;
        y += Styles.marginSmall();

        // Legend
        RelativeLayout.LayoutParams legendLayoutParams = ((RelativeLayout.LayoutParams)_legendView.getLayoutParams());
        // The legend keeps the horizontal centering set in loadView; only its top moves, to sit
        // below this month's grid, whose row count varies.
        legendLayoutParams.topMargin = y;

        // Update content size
        this.updateScrollViewContentSize();

        // Update state
        this.updateState();
    }

    /*
    *** Public methods
    */

    public void templateWillAppear() {
        super.templateWillAppear();
        // The container is observed only while the template is visible, since templateDidDisappear
        // removes this listener. The grid is rebuilt on each appearance so it reflects the
        // container's current date.
        _calendarContainer.addPropertyChangeListener(this);
        this.updateLayout();
    }

    public void templateDidDisappear() {
        super.templateDidDisappear();
        _calendarContainer.removePropertyChangeListener(this);
    }

    /*
    ** Protected methods
    */

    protected void loadView() {
        super.loadView();

        // Date Stepper
        _dateStepper = this.addDatePicker();
        // The stepper moves by whole months, matching the one-month grid, and may go past the
        // current date.
        _dateStepper.setType(CustomDateStepper.TypeMonths);
        _dateStepper.setIsFuturePickable(true);
        _dateStepper.setListener(this);

        // Legend
        RelativeLayout.LayoutParams legendLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        legendLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        _legendView = new ImageView(this.getContext());
        _legendView.setImageResource(R.drawable.icon_calendar_legend);
        // The legend is added once here; updateLayout only changes its top margin.
        _contentView.addView(_legendView, legendLayoutParams);
    }

    /*
    ** PropertyChangeListener
    */

    public void propertyChange(PropertyChangeEvent event) {
        // Only a date change from this container triggers a redraw; other properties and other
        // sources are ignored.
        if (event.getSource() == _calendarContainer && event.getPropertyName().equals("date"))
            this.updateLayout();
    }

    ////////////////////////////////////////////////
    //  ICustomDateStepperListener implementation //
    ////////////////////////////////////////////////

    public void dateStepperDateChanged(CustomDateStepper dateStepper, int date) {
        // Set date
        _calendarContainer.setDate(date);
    }

    public void dateStepperDatePickerRequested(CustomDateStepper dateStepper) {

    }
}
