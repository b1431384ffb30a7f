/*
 * Picks a whole number from 0 to 4 on a horizontal track drawn from bitmaps, with left and right
 * buttons that step the value and a marker that shows it. loadView builds the views and fixes
 * their pixel sizes from the bitmaps; initialize then derives the tick spacing from the track
 * width, and updateState moves the marker and enables the buttons for the current value. Values
 * set from code are clamped and do not notify, while button taps do.
 */
package com.alsator.p537.view.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;

public class CustomSlider extends RelativeLayout implements View.OnClickListener {
	
	private ImageButton _rightButton;
	private ImageButton _leftButton;

	private ImageView _backgroundImageView;
	
	private RelativeLayout _currentValueView;
	private TextView _currentValueLabel;
	
	/**
	 * Kept within 0 to 4 by setValue and by disabling the buttons at the ends.
	 */
	private int _value;
	
	/**
	 * Pixel distance between ticks and x of the first tick's centre, both scaled from a
	 * 254-unit-wide track image.
	 */
	private float _stepX;
	private float _minX;
	
	private ICustomSliderListener _listener;
	
	
	public CustomSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initialize();
	}

	private void initialize() {
		loadView();		
		
		// Relies on the explicit pixel width set in loadView. Example: a 254 px track with a 10 px
		// left margin gives a step of 47 and a first tick at 34 + 10 = 44.
		float scaleFactor = (float)_backgroundImageView.getLayoutParams().width / 254.0f;
		_stepX = (float)47 * scaleFactor;
		_minX = (float)34 * scaleFactor + ((RelativeLayout.LayoutParams)_backgroundImageView.getLayoutParams()).leftMargin;

		// The value is still 0 here, so the label reads 0, the left button is disabled and the
		// marker sits on the first tick.
		updateState(false);
	}

	private void updateState(boolean animated) {
		_currentValueLabel.setText(String.format("%d", _value));

		_leftButton.setEnabled(_value > 0);
		_rightButton.setEnabled(_value < 4);
		
		LayoutParams layoutParams = (LayoutParams) _currentValueView.getLayoutParams();
		// Centres the marker on its tick: with the numbers above, value 2 and a 40 px marker give
		// 44 + 94 - 20 = 118.
		layoutParams.leftMargin = (int)(_minX + ((float)_value * _stepX) - (float)layoutParams.width / 2);
		_currentValueView.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View view) {
		if (view == _rightButton) {
			setValue(_value + 1, true);
			
	    } else if (view == _leftButton) {
	    	setValue(_value - 1, true);
	    }
	}

	private void loadView() {
		// Lets children such as the marker draw past this layout's edges.
		this.setClipChildren(false);
		
		BitmapDrawable backgroundImage = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.bg_slider);
		BitmapDrawable leftImage = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.button_slider_left);
		BitmapDrawable rightImage = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.button_slider_right);
		BitmapDrawable valueImage = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.button_slider);
		
		// Track and buttons overlap by 4/254 of the track width, which is subtracted from the
		// total width below.
		int overlapValue = (int)((double)backgroundImage.getBitmap().getWidth() * (4.0 / 254.0));
		
		LayoutParams layoutParams = new LayoutParams(leftImage.getBitmap().getWidth() + backgroundImage.getBitmap().getWidth() + rightImage.getBitmap().getWidth() - overlapValue, valueImage.getBitmap().getHeight());
		// The vertical margins make room for buttons taller than the marker, e.g. a 60 px button
		// and a 40 px marker give 10 px above and below.
		layoutParams.topMargin = (leftImage.getBitmap().getHeight() - valueImage.getBitmap().getHeight()) / 2;
		layoutParams.bottomMargin = layoutParams.topMargin;

		this.setLayoutParams(layoutParams);
		
		_backgroundImageView = new ImageView(this.getContext());
		_backgroundImageView.setImageDrawable(backgroundImage);

		layoutParams = new LayoutParams(backgroundImage.getBitmap().getWidth(), backgroundImage.getBitmap().getHeight());
		layoutParams.addRule(CENTER_VERTICAL);
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		// Centres the track within the total width computed above.
		layoutParams.leftMargin = (this.getLayoutParams().width - layoutParams.width) / 2;
		this.addView(_backgroundImageView, layoutParams);
		
		_leftButton = new ImageButton(getContext());
		_leftButton.setBackgroundColor(Color.TRANSPARENT);
		_leftButton.setPadding(0, 0, 0, 0);
		_leftButton.setImageDrawable(leftImage);
		_leftButton.setOnClickListener(this);
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		layoutParams.addRule(CENTER_VERTICAL);
		
		this.addView(_leftButton, layoutParams);
		
		_rightButton = new ImageButton(getContext());
		_rightButton.setBackgroundColor(Color.TRANSPARENT);
		_rightButton.setPadding(0, 0, 0, 0);
		_rightButton.setImageDrawable(rightImage);
		_rightButton.setOnClickListener(this);
		
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(ALIGN_PARENT_RIGHT);
		layoutParams.addRule(CENTER_VERTICAL);

		this.addView(_rightButton, layoutParams);
		
		_currentValueView = new RelativeLayout(getContext());
		// An explicit size lets updateState use the marker's width to centre it.
		_currentValueView.setBackgroundDrawable(valueImage);
		
		layoutParams = new LayoutParams(valueImage.getBitmap().getWidth(), valueImage.getBitmap().getHeight());
		layoutParams.addRule(ALIGN_PARENT_LEFT);
		layoutParams.addRule(CENTER_VERTICAL);
		addView(_currentValueView, layoutParams);

		_currentValueLabel = new TextView(getContext());
		_currentValueLabel.setTextColor(Color.WHITE);
		_currentValueLabel.setSingleLine();
		_currentValueLabel.setGravity(Gravity.CENTER);
		
		_currentValueView.addView(_currentValueLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// The marker was added last, so the buttons are moved back on top of it.
		bringChildToFront(_leftButton);
		bringChildToFront(_rightButton);
	}
	
	public void setListener(ICustomSliderListener value) {
		_listener = value;
	}
	
	public int getValue() {
		return _value;
	}
	
	/**
	 * Clamps, e.g. -3 becomes 0 and 7 becomes 4, and never notifies the listener.
	 */
	public void setValue(int value) {
		if (value < 0) {
			value = 0;
		}
		
		setValue(value > 4 ? 4 : value, false);
	}

	/**
	 * An unchanged value does nothing; notify is true only for button taps.
	 */
	private void setValue(int value, boolean notify) {
		if (value != _value) {
			_value = value;
			
			updateState(true);
			
			if (notify && _listener != null) {
				_listener.sliderValueChanged(this, value);
			}
		}
	}
	
	public void setDirection(Directions direction) {
		float toDegrees = 0.0f;
		
		if (direction == Directions.RightToLeft) {
			toDegrees = 180.0f;
		}
		
		// A zero-length rotation about the track's centre whose end state is kept, so
		// right-to-left turns only the track image by 180 degrees and left-to-right leaves it
		// unrotated.
		Animation animation = new RotateAnimation(0.0f, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(0);
        animation.setFillAfter(true);
        
        _backgroundImageView.setAnimation(animation);
	}
	
	public enum Directions
	{
	    RightToLeft ,
	    LeftToRight
	}

	public interface ICustomSliderListener {
		
		void sliderValueChanged(CustomSlider sender, int value);
	}
}
