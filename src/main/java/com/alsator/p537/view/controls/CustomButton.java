/*
 * A RelativeLayout that holds an icon, a checkbox image and a title, and arranges them with a
 * background chosen by its Types value. setType and setIconResource rebuild the whole arrangement
 * through updateType, which ends by calling updateState. setIsChecked and setEnabled call only
 * updateState. The constructor loads the shared checkbox images once, creates the children in
 * loadView, and then applies Action. updateType reads those children and needs them to exist
 * first.
 */
package com.alsator.p537.view.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.view.Styles.Styles;

public class CustomButton extends RelativeLayout {
	
	/**
	 * Static, so all instances share the two images. The first constructor call loads them.
	 */
	private static BitmapDrawable _checkboxImage, _checkboxActiveImage;
	
	public enum Types {
		Action,
		Checkbox,
		Big
	}
	private Types _type;
	private ImageView _iconImageView;
	private ImageView _checkboxImageView;
	private TextView _titleTextView;
	private boolean _isChecked;
	
	/*
	 * Constructor
	 */
	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// load shared images
		if (_checkboxImage == null) {
			_checkboxImage = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.button_selection);
			_checkboxActiveImage = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.button_selection_active);
		}
		
		loadView();
		
		_type = Types.Action;
		updateType();
	}
	
	/**
	 * Only Checkbox swaps its image on the checked flag. Every type is drawn at 30% opacity while
	 * disabled.
	 */
	private void updateState() {
		switch (_type) {
			case Checkbox:
				_checkboxImageView.setImageDrawable(_isChecked ? _checkboxActiveImage : _checkboxImage);
				break;
		}
		setAlpha(isEnabled() ? 1 : 0.3f);
	}
	private void updateType() {
		// Edits this view's own params in place. loadView ensures they are
		// RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		RelativeLayout.LayoutParams layoutParams;
		int cornerRadius = Styles.defaultCornerRadius();
		// Eight values give an x and y radius for each of the four corners.
		final float[] roundedCorners = { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
		ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
		switch (_type) {
			case Action:
				params.width = params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				// With WRAP_CONTENT, the drawable's intrinsic size sets the button size: the
				// screen width less two window margins.
				drawable.setIntrinsicWidth(Styles.screenWidth() - (Styles.marginWindow() * 2));
				drawable.setIntrinsicHeight(getContext().getResources().getDimensionPixelSize(R.dimen.buttonActionHeight));
				// Alpha 178 of 255 is about 70% black. The icon branch below replaces it with
				// colorDorvizaDark.
				drawable.getPaint().setColor(Color.argb(178, 0, 0, 0));
				drawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
				setBackgroundDrawable(drawable);
				
				_titleTextView.setTypeface(Styles.fontMedium());
				_titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeBig());
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				
				_checkboxImageView.setVisibility(View.GONE);
				
				// With no icon, the title is centered alone. With an icon, the background switches
				// to colorDorvizaDark and the icon sits left of the centered title.
				if (_iconImageView.getDrawable() == null) {
					_iconImageView.setVisibility(View.GONE);
					_titleTextView.setLayoutParams(layoutParams);
				} else {
					drawable.getPaint().setColor(Styles.colorDorvizaDark());
					setBackgroundDrawable(drawable);
					params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT);
					params.leftMargin = Styles.marginSmall();
					_titleTextView.setLayoutParams(params);
					
					params = (RelativeLayout.LayoutParams)_iconImageView.getLayoutParams();
					params.addRule(RelativeLayout.CENTER_VERTICAL);
					// LEFT_OF needs the title's id, which is why loadView gives the title a unique
					// id.
					params.addRule(RelativeLayout.LEFT_OF, _titleTextView.getId());
					_iconImageView.setLayoutParams(params);
					_iconImageView.setVisibility(View.VISIBLE);
				}
				break;
			case Checkbox:
				// Checkbox fixes its size explicitly and uses a flat color, so the rounded
				// drawable is not applied.
				params.width = Styles.screenWidth() - (Styles.marginWindow() * 2);
				params.height = getContext().getResources().getDimensionPixelSize(R.dimen.buttonActionHeight);
				setBackgroundColor(Styles.colorDorvizaDark());
				
				_titleTextView.setTypeface(Styles.fontLight());
				_titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeBig());
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				if (_iconImageView.getDrawable() == null) {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					layoutParams.leftMargin = Styles.marginBig();
				} else {
					// Places the title after the icon using the icon's id. Without an icon, the
					// title sits marginBig from the left edge.
					layoutParams.addRule(RelativeLayout.RIGHT_OF, _iconImageView.getId());
					layoutParams.leftMargin = Styles.marginSmall();
				}
				_titleTextView.setLayoutParams(layoutParams);
				
				_checkboxImageView.setVisibility(View.VISIBLE);
				
				// The icon starts marginBig from the left. The checkbox image keeps its loadView
				// position at the left edge with marginSmall.
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutParams.leftMargin = Styles.marginBig();
				_iconImageView.setLayoutParams(layoutParams);
				_iconImageView.setVisibility(View.VISIBLE);
				break;
			case Big:
				// Half the row less the minimal gap, so two Big buttons fit side by side. With
				// 1080, 32 and 8: (1080 - 64 - 8) / 2 = 504.
				params.width = (Styles.screenWidth() - (Styles.marginWindow() * 2) - Styles.marginMinimal()) / 2;
				params.height = getContext().getResources().getDimensionPixelSize(R.dimen.buttonBigHeight);
				drawable.setIntrinsicWidth((Styles.screenWidth() - (Styles.marginWindow() * 2) - Styles.marginMinimal()) / 2);
				drawable.setIntrinsicHeight(getContext().getResources().getDimensionPixelSize(R.dimen.buttonBigHeight));
				drawable.getPaint().setColor(Styles.colorDorvizaDark());
				drawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
				setBackgroundDrawable(drawable);
				
				_titleTextView.setTypeface(Styles.fontMedium());
				_titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeSmall());
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.bottomMargin = Styles.marginWindow();
				_titleTextView.setLayoutParams(layoutParams);
				
				_checkboxImageView.setVisibility(View.GONE);
				
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// Centers the icon vertically on the buttonBigIconCenter line. A center of 60 with
				// a 40-pixel icon gives a top margin of 40. It reads the icon's bitmap, so an icon
				// must be set before Big is applied.
				layoutParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.buttonBigIconCenter) - (((BitmapDrawable)_iconImageView.getDrawable()).getBitmap().getHeight() / 2);
				_iconImageView.setLayoutParams(layoutParams);
				_iconImageView.setVisibility(View.VISIBLE);
				break;
		}
		// Reapplies the checkbox image and the enabled alpha after the layout has changed.
		updateState();
	}
	private void loadView() {
		// Gives updateType, run in the constructor, a RelativeLayout.LayoutParams to cast and edit
		// before any parent assigns its own.
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		_iconImageView = new ImageView(getContext());
		// Unique ids are required for the LEFT_OF and RIGHT_OF rules in updateType.
		_iconImageView.setId(Styles.getUniqueId());
		addView(_iconImageView);
		
		_checkboxImageView = new ImageView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = Styles.marginSmall();
		addView(_checkboxImageView, params);
		
		_titleTextView = new TextView(getContext());
		_titleTextView.setId(Styles.getUniqueId());
		_titleTextView.setTextColor(Color.WHITE);
		addView(_titleTextView);
	}
	
	public Types getType() { return _type; }
	public void setType(Types type) { 
		// Setting the current type again does nothing, so no relayout happens.
		if (type != _type) {
			_type = type; 
			updateType();
		}
	}
	public void setIsChecked(boolean isChecked) {
		if (isChecked != _isChecked) {
			_isChecked = isChecked;
			updateState();
		}
	}
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateState();
	}
	
	public void setIconResource(int resId) {
		// The resource must be a bitmap drawable, and the icon view is sized to that bitmap's
		// pixel dimensions.
		BitmapDrawable image = (BitmapDrawable)getContext().getResources().getDrawable(resId);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)_iconImageView.getLayoutParams();
		params.width = image.getBitmap().getWidth();
		params.height = image.getBitmap().getHeight();
		_iconImageView.setImageDrawable(image);
		_iconImageView.setLayoutParams(params);
		// The layout depends on whether an icon exists, so the current type is rebuilt.
		updateType();
	}
	public void setTitle(int resId) {
		// Changing only the text leaves the layout and styling as they are.
		_titleTextView.setText(resId);
	}
	public void setTitle(String title) {
		_titleTextView.setText(title);
	}
}
