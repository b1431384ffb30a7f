/*
 * Lets the user pick a date, a date and time, or a month and year, and writes each change back
 * into the DialogPickerDate as epoch milliseconds. The constructor casts the dialog, then loadView
 * builds the pickers for the dialog's type, and then viewDidLoad runs. dialogWillAppear later
 * fills in a missing date and seeds the pickers from it, so it needs loadView to have run first.
 * Every listener reads and writes the same stored date, so each one starts from the current stored
 * value and changes only the fields its own picker controls.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogPickerDate;

import java.util.Arrays;
import java.util.Calendar;

import org.joda.time.LocalDate;

public class DialogPickerDateTemplate extends DialogBaseTemplate {

    private DatePicker _datePicker;
    private TimePicker _timePicker;
    private DialogPickerDate _datePickerDialog;
    private NumberPicker _monthPicker;
    private NumberPicker _yearPicker;
    /**
     * Month labels kept from loadView, so the month wheel can be relabeled starting from whatever
     * its current minimum is.
     */
    private String[] _monthNames;

    public DialogPickerDateTemplate(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    public DialogPickerDateTemplate(DialogBase dialog,Context context) {
        super(dialog,context);
        _datePickerDialog = (DialogPickerDate)dialog;
        this.loadView();
        this.viewDidLoad();
    }

    @Override
    public void dialogWillAppear() {
        super.dialogWillAppear();

        // A date of 0 or less is replaced by the minimum, else by the maximum, else by the start
        // of today from Joda's LocalDate in the default time zone.
        if(_datePickerDialog.getDate() <= 0) {
            if (_datePickerDialog.getMinDate() > 0) {
                _datePickerDialog.setDate(_datePickerDialog.getMinDate());
            } else if (_datePickerDialog.getMaxDate() > 0) {
                _datePickerDialog.setDate(_datePickerDialog.getMaxDate());
            } else {
                _datePickerDialog.setDate(new LocalDate().toDate().getTime());
            }
        }

        // Uses the default time zone, so the pickers show the local year, month, day, hour and
        // minute of the stored instant.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(_datePickerDialog.getDate());

        if(_datePicker != null) {

            // Calendar.MONTH is zero-based, which matches what DatePicker expects, so January is
            // passed as 0.
            _datePicker.init(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Only year, month and day are set, so the stored time of day is kept.
                    Calendar date = Calendar.getInstance();
                    date.setTimeInMillis(_datePickerDialog.getDate());
                    date.set(year, monthOfYear, dayOfMonth);
                    _datePickerDialog.setDate(date.getTimeInMillis());
                }
            });
        }

        // The time picker exists only in date-and-time mode, where the date picker also exists;
        // its listener reads the day from the date picker.
        if(_timePicker != null && _datePicker != null) {
            _timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
            _timePicker.setCurrentMinute(date.get(Calendar.MINUTE));

            _timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    Calendar date = Calendar.getInstance();
                    date.setTimeInMillis(_datePickerDialog.getDate());
                    // Joins the date picker's day with the new hour and minute and sets seconds to
                    // 0; hour 14 and minute 30 store 14:30:00 on the picked day.
                    date.set(_datePicker.getYear(), _datePicker.getMonth(), _datePicker.getDayOfMonth(), hourOfDay, minute, 0);
                    _datePickerDialog.setDate(date.getTimeInMillis());
                }
            });
        }

        if(_yearPicker != null && _monthPicker != null) {

            // One listener is shared by the month and year wheels, so it reads both pickers'
            // current values instead of newVal.
            NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker,int oldVal,int newVal) {

                    Calendar date = Calendar.getInstance();

                    Calendar min = Calendar.getInstance();
                    min.setTimeInMillis(_datePickerDialog.getMinDate());

                    Calendar max = Calendar.getInstance();
                    max.setTimeInMillis(_datePickerDialog.getMaxDate());

                    // Keeps the month wheel from going before the minimum date's month in the
                    // first year, or past the maximum date's month in the last year. The labels
                    // are indexed from the wheel's minimum, so they are dropped while the bounds
                    // change and then set from the minimum month on.
                    _monthPicker.setDisplayedValues(null);
                    // For a minimum in month index 2 (March), choosing the minimum's year limits
                    // the wheel to indexes 2 to 11 and its labels to the ten names from March on;
                    // any later year starts at 0 again.
                    if(_yearPicker.getValue() <= min.get(Calendar.YEAR)){
                        _monthPicker.setMinValue(min.get(Calendar.MONTH));
                    }else{
                        _monthPicker.setMinValue(0);
                    }

                    if(_yearPicker.getValue() >= max.get(Calendar.YEAR)){
                        _monthPicker.setMaxValue(max.get(Calendar.MONTH));
                    }else{
                        _monthPicker.setMaxValue(11);
                    }
                    // copyOfRange gives 12 minus min labels, which is at least the max minus min
                    // plus one values that the wheel shows.
                    _monthPicker.setDisplayedValues(Arrays.copyOfRange(_monthNames, _monthPicker.getMinValue(), 12));

                    // Month mode always stores the first day of the month at 00:00:00, after the
                    // bounds have moved the month wheel into the chosen year's range.
                    date.set(_yearPicker.getValue(),_monthPicker.getValue(),1,0,0,0);
                    _datePickerDialog.setDate(date.getTimeInMillis());
                }
            };

            // The listeners are attached after these initial values are set, so seeding stores
            // nothing, and the month bounds are first narrowed on the user's first change.
            _yearPicker.setValue(date.get(Calendar.YEAR));
            _yearPicker.setOnValueChangedListener(valueChangeListener);

            _monthPicker.setValue(date.get(Calendar.MONTH));
            _monthPicker.setOnValueChangedListener(valueChangeListener);
        }
    }

    @Override
    protected void loadView() {
        super.loadView();

        LinearLayout pickerLayout = new LinearLayout(this.getContext());
        pickerLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Date-and-time stacks the date picker above the time picker; the other types keep
        // LinearLayout's horizontal default.
        if(_datePickerDialog.getType() == DialogPickerDate.DialogPickerDateTypes.DialogPickerDateTypeDateAndTime){
            pickerLayout.setOrientation(LinearLayout.VERTICAL);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        if(_datePickerDialog.getType() == DialogPickerDate.DialogPickerDateTypes.DialogPickerDateTypeDays ||
           _datePickerDialog.getType() == DialogPickerDate.DialogPickerDateTypes.DialogPickerDateTypeDateAndTime) {
            _datePicker = new DatePicker(this.getContext());

            // disable the keyboard of datepicker
            _datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

            // A bound of 0 means no limit and leaves the DatePicker's own range in place.
            if(_datePickerDialog.getMinDate() != 0){

                long minDate = _datePickerDialog.getMinDate();
                // A minimum before now is used as it is; a minimum at or after now is replaced by
                // one minute before now.
                if(_datePickerDialog.getMinDate() < System.currentTimeMillis()){
                    minDate = _datePickerDialog.getMinDate();
                }else{
                    minDate = System.currentTimeMillis() - 60 * 1000; // 1 min before now
                }

                _datePicker.setMinDate(minDate);
            }

            if(_datePickerDialog.getMaxDate() != 0){
                _datePicker.setMaxDate(_datePickerDialog.getMaxDate());
            }

            pickerLayout.addView(_datePicker,layoutParams);
        }

        if(_datePickerDialog.getType() == DialogPickerDate.DialogPickerDateTypes.DialogPickerDateTypeDateAndTime) {
            _timePicker = new TimePicker(this.getContext());
            _timePicker.setIs24HourView(true);

            // disable the keyboard of timepicker
            _timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

            pickerLayout.addView(_timePicker,layoutParams);
        }else if(_datePickerDialog.getType() == DialogPickerDate.DialogPickerDateTypes.DialogPickerDateTypeMonths){

            // The year range comes from the years of the min and max dates in the default time
            // zone; a bound of 0 gives the year of the epoch instant.
            _yearPicker = new NumberPicker(this.getContext());
            Calendar min = Calendar.getInstance();
            min.setTimeInMillis(_datePickerDialog.getMinDate());
            Calendar max = Calendar.getInstance();
            max.setTimeInMillis(_datePickerDialog.getMaxDate());
            _yearPicker.setMinValue(min.get(Calendar.YEAR));
            _yearPicker.setMaxValue(max.get(Calendar.YEAR));
            _yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // With wrapping off, scrolling stops at the first and last year instead of cycling
            // around.
            _yearPicker.setWrapSelectorWheel(false);

            _monthPicker = new NumberPicker(this.getContext());
            _monthPicker.setMinValue(0);
            _monthPicker.setMaxValue(11);
            _monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // Labels for indexes 0 to 11, in Calendar month order.
            _monthPicker.setDisplayedValues(new String[]{this.getContext().getString(R.string.MonthAbbrJan),
                                                         this.getContext().getString(R.string.MonthAbbrFeb),
                                                         this.getContext().getString(R.string.MonthAbbrMar),
                                                         this.getContext().getString(R.string.MonthAbbrApr),
                                                         this.getContext().getString(R.string.MonthAbbrMay),
                                                         this.getContext().getString(R.string.MonthAbbrJun),
                                                         this.getContext().getString(R.string.MonthAbbrJul),
                                                         this.getContext().getString(R.string.MonthAbbrAug),
                                                         this.getContext().getString(R.string.MonthAbbrSep),
                                                         this.getContext().getString(R.string.MonthAbbrOct),
                                                         this.getContext().getString(R.string.MonthAbbrNov),
                                                         this.getContext().getString(R.string.MonthAbbrDec)});
            _monthNames = _monthPicker.getDisplayedValues();

            // The month wheel is added before the year wheel, so the two sit side by side in that
            // order.
            pickerLayout.addView(_monthPicker,layoutParams);
            pickerLayout.addView(_yearPicker,layoutParams);
        }

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        this.addView(pickerLayout,layoutParams);
    }
}
