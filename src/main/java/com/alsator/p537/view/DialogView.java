/*
 * Full-screen overlay that shows whichever dialog the model marks as visible, over a
 * semi-transparent copy of the background picture. A change to the model's visibleDialog goes
 * through updateState, which swaps templates: hideVisibleTemplate removes the old one, and
 * showDialog builds a title, the template chosen for the dialog and its action buttons. A button
 * press records Saved, Deleted or Cancelled on the dialog and then runs the close command.
 * Templates receive appear and disappear callbacks around each change and are disposed when
 * removed.
 */
package com.alsator.p537.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.DialogCommand;
import com.alsator.p537.commands.ICommand;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogBase.States;
import com.alsator.p537.view.Styles.Styles;
import com.alsator.p537.view.controls.CustomButton;
import com.alsator.p537.view.selectors.DialogTemplateSelector;
import com.alsator.p537.view.templates.DialogBaseTemplate;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DialogView extends BackgroundView implements PropertyChangeListener, android.view.View.OnClickListener {

	private TextView _titleLabel;
	private LinearLayout _baseView;
	private LinearLayout _dialogView;
	private DialogBaseTemplate _visibleTemplate;
	
	/**
	 * These tags identify which action button was pressed in onClick.
	 */
	private final int ButtonTagOk = 1;
	private final int ButtonTagDelete = 2;
	private final int ButtonTagCancel = 3;
	private final int ButtonTagClose = 4;
	
	private ICommand _dialogCommand = new DialogCommand();

	public DialogView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// loadView must run here, before updateState, because showDialog uses the background image
		// view that loadView creates.
		loadView();
		viewDidLoad();

        _model.addPropertyChangeListener("visibleDialog", this);

		// A clickable overlay consumes touches, so views beneath it do not react while it is
		// shown. It starts hidden until a dialog appears.
		setClickable(true);
		setVisibility(GONE);

		updateState(false);
	}

    @Override
    public void dispose() {
        _model.removePropertyChangeListener("visibleDialog", this);
        _dialogCommand.dispose();

        // A template that is still visible gets its disappear callbacks and is disposed, as
        // hideVisibleTemplate would do.
        if (_visibleTemplate != null) {
            _visibleTemplate.dialogWillDisappear();
            _visibleTemplate.dialogDidDisappear();
            _visibleTemplate.dispose();
        }

        super.dispose();
    }

    private void updateState(boolean animated) {
		if (_model.getVisibleDialog() != null) {
			
			if (_visibleTemplate != null) {
				// If the same dialog instance is already on screen, nothing is rebuilt.
				if (_visibleTemplate.getDialog() == _model.getVisibleDialog()) {
					return;
				}
				else {
					hideVisibleTemplate(animated);
				}
			}
			
			showDialog(_model.getVisibleDialog(), animated);
		}
		else {
			hideVisibleTemplate(animated);
		}
	}

	@Override
	public void onClick(View v) {
		// The close tag sets no state, so the dialog keeps whatever state it had. Every button
		// then runs the close command if that command may execute.
		if ((Integer) v.getTag() == ButtonTagOk) {
			_visibleTemplate.getDialog().setState(States.Saved);
		}
		else if ((Integer) v.getTag() == ButtonTagDelete) {
			_visibleTemplate.getDialog().setState(States.Deleted);
		}
		else if ((Integer) v.getTag() == ButtonTagCancel) {
			_visibleTemplate.getDialog().setState(States.Cancelled);
		}
		
		if (_dialogCommand.canExecute("close")) {
			_dialogCommand.execute("close");
		}
	}
	
	private void showDialog(DialogBase dialog, boolean animated) {
		// This runs only on the first show: the view becomes visible and the background starts
		// fully transparent. When one dialog replaces another, the overlay is already up.
		if (_visibleTemplate == null) {
			setVisibility(VISIBLE);

			_backgroundImageView.setAlpha(0);
		}
		
		_visibleTemplate = DialogTemplateSelector.selectTemplateForDialog(dialog, getContext());
		_visibleTemplate.dialogWillAppear();
		
		// The whole layout is rebuilt for each dialog, so the previous base view and its title go
		// with it.
		if (_baseView != null) {
			removeView(_baseView);
		}
		
		_baseView = new LinearLayout(getContext());
		_baseView.setOrientation(LinearLayout.VERTICAL);
		_baseView.setGravity(Gravity.CENTER);
		
		LayoutParams baseViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(_baseView, baseViewLayoutParams);
			
		// The navigation bar background only serves to size the title row
		BitmapDrawable backgroundBitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_nav);
        Bitmap dummyTitleBitmap = backgroundBitmap.getBitmap();
			
		if (dialog.getTitle() != null) {
			_titleLabel = new TextView(getContext());
			_titleLabel.setText(dialog.getTitle());
			_titleLabel.setTextColor(Color.WHITE);
			_titleLabel.setTypeface(Styles.fontMedium());
			_titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeBig());
			_titleLabel.setGravity(Gravity.CENTER);

            // The title row takes the height of the navigation bar background bitmap, so it
            // matches the header size.
            LayoutParams titleLabelBaseViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, dummyTitleBitmap.getHeight());
			titleLabelBaseViewLayoutParams.leftMargin = titleLabelBaseViewLayoutParams.rightMargin = Styles.marginWindow();
			titleLabelBaseViewLayoutParams.addRule(CENTER_HORIZONTAL);

			_baseView.addView(_titleLabel, titleLabelBaseViewLayoutParams);
		}
		else if (_titleLabel != null) {
			removeView(_titleLabel);
			_titleLabel = null;
		}
		
		_dialogView = new LinearLayout(getContext());
		_dialogView.setOrientation(LinearLayout.VERTICAL);
		_dialogView.setGravity(Gravity.CENTER);
		
		LayoutParams dialogViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialogViewLayoutParams.addRule(CENTER_IN_PARENT);
        _dialogView.setPadding(Styles.marginWindow(), 0, Styles.marginWindow(), 0);

		_baseView.addView(_dialogView, dialogViewLayoutParams);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		_dialogView.addView(_visibleTemplate, layoutParams);

		// Buttons appear only if at least one of OK, Cancel or Delete is offered; Close alone adds
		// nothing. The first button placed gets marginMedium plus its own gap, and later ones get
		// only their gap. With OK and Cancel, OK gets marginMedium + marginWindow above it and
		// Cancel gets marginMinimal.
		if (_visibleTemplate.getIsOkButtonAvailable() || _visibleTemplate.getIsCancelButtonAvailable() || _visibleTemplate.getIsDeleteButtonAvailable()) {
			int topMargin = Styles.marginMedium();
			
			if (_visibleTemplate.getIsOkButtonAvailable()) {
				topMargin += Styles.marginWindow();
				
				addButton(_visibleTemplate.getOkButtonTitle(), ButtonTagOk, topMargin);
				topMargin = 0;
			}
			
			if (_visibleTemplate.getIsDeleteButtonAvailable()) {
				topMargin += Styles.marginMinimal();

				addButton(getContext().getString(R.string.DialogDelete), ButtonTagDelete, topMargin);
				topMargin = 0;
			}
			
			if (_visibleTemplate.getIsCancelButtonAvailable()) {
				topMargin += Styles.marginMinimal();

				addButton(_visibleTemplate.getCancelButtonTitle(), ButtonTagCancel, topMargin);
				topMargin = 0;
			}
			
			if (_visibleTemplate.getIsCloseButtonAvailable()) {
				topMargin += Styles.marginMinimal();

				addButton(_visibleTemplate.getCloseButtonTitle(), ButtonTagClose, topMargin);
			}
		}

        updateBackgroundImage();
		// ImageView alpha runs from 0 to 255, so 229 leaves the background about 90% opaque behind
		// the dialog.
		_backgroundImageView.setAlpha(229);
		
		_visibleTemplate.dialogDidAppear();
	}

	private void hideVisibleTemplate(boolean animated) {
		if (_visibleTemplate != null) {
			// The fields are cleared before the callbacks run, so during them the view already has
			// no visible template. The title row in the base view is left in place.
			DialogBaseTemplate template = _visibleTemplate;
			View dialogView = _dialogView;
			_dialogView = null;
			_visibleTemplate = null;

			template.dialogWillDisappear();
			_baseView.removeView(dialogView);
			template.dialogDidDisappear();
			template.dispose();
			
			// The overlay stays visible when updateState is about to show another dialog, and is
			// hidden otherwise.
			setVisibility(_model.getVisibleDialog() != null ? VISIBLE : GONE);
		}
	}
	
	private CustomButton addButton(String title, Object tag, int topMargin) {
		CustomButton button = new CustomButton(getContext(), null);
		button.setType(CustomButton.Types.Action);
		button.setTag(tag);
		button.setOnClickListener(this);
		button.setTitle(title);

		// The height comes from the layout params that CustomButton gives itself, and the width
		// fills the dialog column.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, button.getLayoutParams().height);
		layoutParams.topMargin = topMargin;

		_dialogView.addView(button, layoutParams);

		return button;
	}

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // The superclass still handles background image changes. This view also listens to the
        // model for visibleDialog.
        super.propertyChange(event);
        if (event.getSource() == _model && event.getPropertyName().equals("visibleDialog")) {
            updateState(true);
        }
    }
}
