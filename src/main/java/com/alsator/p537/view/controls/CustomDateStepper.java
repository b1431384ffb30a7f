/*
 * Shows a date as three tappable areas: the previous period, the current one in full, and the next
 * period, stepping by day or by month depending on the type. The date is kept as whole seconds
 * since the epoch, and every change goes through setDate, whose updateState rebuilds the labels
 * and decides whether the next area may be tapped. The side areas step the date themselves and
 * notify the listener, while the centre area only asks the listener to open a picker. updateState
 * also sets the calendar field that onClick steps by, so it must run before any click, which the
 * constructor ensures.
 */
package com.alsator.p537.view.controls;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.view.Styles.Styles;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CustomDateStepper extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * Type values select daily or monthly stepping; the switch in updateState handles only these
	 * two.
	 */
	public static final int TypeDays = 1;
	public static final int TypeMonths = 2;
	
	private RelativeLayout _prevButton;
	private RelativeLayout _nextButton;
	private RelativeLayout _currentButton;
	
	private ImageView _prevIcon;
	private ImageView _nextIcon;
	
	private TextView _prevLabel;
	private TextView _currentLabel;
	private TextView _nextLabel;
	
	private ICustomDateStepperListener _listener;
	
	private int _type = TypeDays;

	/**
	 * When false, the next area is disabled once stepping forward would land after the current
	 * time.
	 */
	private boolean _isFuturePickable;

	/**
	 * Seconds since the epoch, multiplied by 1000 whenever it goes into a Calendar; 0 until the
	 * constructor sets it to the current time.
	 */
	private int _date;
	
	private SimpleDateFormat _prevNextFormatter;
	private SimpleDateFormat _currentFormatter;
	/**
	 * Field that the side areas add to, set by updateState for the current type and read by
	 * onClick.
	 */
	private int _calendarField;	

	
	public CustomDateStepper(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The views must exist before setDate, because its updateState writes into the labels; 0
		// stands for the current time.
		loadView();
		this.setDate(0);
	}
	
	/**
	 * The calendar moves back one unit for the previous label, then forward two, so it ends one
	 * unit after the date and is reused for the next-area check.
	 */
	private void updateState(boolean animated) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis((long)this._date * 1000);
				
		// Prev and next labels keep only the first labelLength characters of the day or month name,
		// for example "Monday" becomes "Mo" and "January" becomes "Jan".
		int labelLength = 0;
		_calendarField = 0;
		
		switch (_type)
		{
		case TypeDays:
			labelLength = 2;
			_calendarField = Calendar.DATE;
			_currentFormatter = new SimpleDateFormat("EEEE, dd.MM.yyyy");
			_prevNextFormatter = new SimpleDateFormat("EEEE");
			
			break;
			
		case TypeMonths:
			labelLength = 3;
			_calendarField = Calendar.MONTH;
			_currentFormatter = new SimpleDateFormat("MMMM yyyy");
			_prevNextFormatter = new SimpleDateFormat("MMM");
			
			break;
		}
		
		_currentLabel.setText(_currentFormatter.format(cal.getTime()));
		
		cal.add(_calendarField, -1);
		_prevLabel.setText(String.format("%." + labelLength + "s", _prevNextFormatter.format(cal.getTime())));
		
		cal.add(_calendarField, 2);
		_nextLabel.setText(String.format("%." + labelLength + "s", _prevNextFormatter.format(cal.getTime())));
		
		// Example in day mode: a date of today gives a next date of tomorrow, which lies after
		// now, so the area is disabled unless future dates are allowed; a date two days back gives
		// yesterday, so it stays enabled.
		_nextButton.setEnabled(_isFuturePickable || (cal.getTime().getTime() < new Date().getTime()));

		// Disabled look: 0.3 × 255 = 76.5, cast to 76, used both as the icon alpha and as the
		// label colour's alpha.
		float alpha = _nextButton.isEnabled() ? 1.0f : 0.3f;
		_nextIcon.setAlpha((int)(alpha * 255.0d));
		_nextLabel.setTextColor(Color.argb((int)(alpha * 255.0d), 255, 255, 255));
	}

	@Override
	public void onClick(View view) {
		if (view == _prevButton || view == _nextButton) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis((long)this._date * 1000);
			
			// Calendar.add rolls over larger fields, e.g. the last day of a month plus one day
			// gives the first of the next; the result goes back to seconds and is announced to the
			// listener.
			cal.add(_calendarField, view == _prevButton ? -1 : 1);
			
			setDate((int)(cal.getTime().getTime() / 1000), true);

		} else if (view == _currentButton) {
			// The centre area changes nothing itself; opening a picker is left to the listener.
			if (_listener != null) {
				_listener.dateStepperDatePickerRequested(this);
			}
		}							
	}

	private void loadView() {
		// Dimension sizes are scaled by screen width against a 320-unit reference, e.g. a 640 px
		// wide screen gives a factor of 2.
		float scaleFactor = Styles.screenWidth() / 320.0f;
		
		_currentButton = new RelativeLayout(getContext());
		_currentButton.setOnClickListener(this);
		_currentButton.setBackgroundColor(Styles.colorDorvizaDark());
		// The id lets the side areas be placed with LEFT_OF and RIGHT_OF relative to this centre
		// area.
		_currentButton.setId(Styles.getUniqueId());
		
		LayoutParams layoutParams = new LayoutParams((int)(getContext().getResources().getDimensionPixelSize(R.dimen.dateStepperCurrentWidth) * scaleFactor), LayoutParams.MATCH_PARENT);
		layoutParams.addRule(CENTER_HORIZONTAL);
		addView(_currentButton, layoutParams);
		
		_currentLabel = new TextView(getContext());
		_currentLabel.setTextColor(Color.WHITE);
		_currentLabel.setGravity(Gravity.CENTER);
		_currentLabel.setTypeface(Styles.fontLight());
		_currentLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeBig());
		
		_currentButton.addView(_currentLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		_prevButton = new RelativeLayout(getContext());
		_prevButton.setOnClickListener(this);
		_prevButton.setBackgroundColor(Styles.colorDorvizaDark());
		
		// MATCH_PARENT width bounded by LEFT_OF makes the previous area fill all the space left of
		// the centre.
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(LEFT_OF, _currentButton.getId());
		layoutParams.rightMargin = Styles.marginMinimal();
		addView(_prevButton, layoutParams);
		
		_prevIcon = new ImageView(getContext());
		// The id is needed for the label's RIGHT_OF rule; the next side mirrors this with LEFT_OF.
		_prevIcon.setId(Styles.getUniqueId());
		_prevIcon.setImageResource(R.drawable.button_calendar_back);
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		layoutParams.addRule(CENTER_VERTICAL);
		layoutParams.leftMargin = Styles.marginWindow();
		_prevButton.addView(_prevIcon, layoutParams);
		
		_prevLabel = new TextView(getContext());
		_prevLabel.setTextColor(Color.WHITE);
		_prevLabel.setTypeface(Styles.fontLight());
		_prevLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeBig());
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RIGHT_OF, _prevIcon.getId());
		layoutParams.addRule(CENTER_VERTICAL);
		layoutParams.leftMargin = (int)(getContext().getResources().getDimensionPixelSize(R.dimen.dateStepperMargin) * scaleFactor);
		_prevButton.addView(_prevLabel, layoutParams);

		_nextButton = new RelativeLayout(getContext());
		_nextButton.setOnClickListener(this);
		_nextButton.setBackgroundColor(Styles.colorDorvizaDark());

		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RIGHT_OF, _currentButton.getId()); 
		layoutParams.leftMargin = Styles.marginMinimal();
		addView(_nextButton, layoutParams);
		
		_nextIcon = new ImageView(getContext());
		_nextIcon.setId(Styles.getUniqueId());
		_nextIcon.setImageResource(R.drawable.button_calendar_forward);
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_RIGHT);
		layoutParams.addRule(CENTER_VERTICAL);
		layoutParams.rightMargin = Styles.marginWindow();
		_nextButton.addView(_nextIcon, layoutParams);
		
		_nextLabel = new TextView(getContext());
		_nextLabel.setTextColor(Color.WHITE);
		_nextLabel.setTypeface(Styles.fontLight());
		_nextLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeBig());
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(LEFT_OF, _nextIcon.getId());
		layoutParams.addRule(CENTER_VERTICAL);
		layoutParams.rightMargin = (int)(getContext().getResources().getDimensionPixelSize(R.dimen.dateStepperMargin) * scaleFactor);
		_nextButton.addView(_nextLabel, layoutParams);
	}
	
	public boolean isFuturePickable() {
		return this._isFuturePickable;
	}
	
	public void setIsFuturePickable(boolean isFuturePickable) {
		// Refreshes only when the flag actually changes, since it affects only the next area's
		// state.
		if (isFuturePickable != _isFuturePickable) {
			_isFuturePickable = isFuturePickable;
			updateState(true);
		}
	}

	public int getDate() {
		return _date;
	}
	
	public void setDate(int value) {
		// setDate(0) stores the current time in seconds; this path never notifies the listener.
		this.setDate(value == 0 ? (int)(new Date().getTime() / 1000) : value, false);
	}

	/**
	 * An unchanged value touches neither labels nor listener; notify is true only for taps on the
	 * side areas.
	 */
	private void setDate(int value, boolean notify) {
		if (value != this._date) {
			_date = value;
			
			updateState(true);
			
			if (notify && _listener != null) {
				_listener.dateStepperDateChanged(this, _date);
			}
		}
	}

	public int getType() {
		return _type;
	}

	public void setType(int value) {
		// Always refreshes, even for the same type, so the formatters and the field used by
		// onClick follow the new type at once.
		_type = value;
		updateState(false);
	}

	public void setListener(ICustomDateStepperListener value) {
		_listener = value;
	}
	
	/**
	 * Host callbacks: the new date in seconds after a side tap, and a picker request after a
	 * centre tap.
	 */
	public interface ICustomDateStepperListener {

		void dateStepperDateChanged(CustomDateStepper sender, int value);
		
		void dateStepperDatePickerRequested(CustomDateStepper sender);
	}
}
