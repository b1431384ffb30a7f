/*
 * A bottom navigation bar of three image buttons, each routing a click to one
 * ContainerSelectCommand with a container name. Each button's enabled state mirrors the command's
 * canExecute for its container. The command refreshes these states by calling
 * commandCanExecuteChanged. The constructor must build the buttons in loadView before updateState
 * reads them. dispose detaches this view from the command before disposing it.
 */
package com.alsator.p537.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.ContainerSelectCommand;
import com.alsator.p537.commands.ICommand;
import com.alsator.p537.view.Styles.Styles;

public class TabView extends BaseView implements View.OnClickListener, ICommand.ICommandListener {
	/**
	 * One command serves all three buttons and differs only by the container name passed in.
	 */
	private ICommand _selectCommand = new ContainerSelectCommand();
	private ImageButton _remindersButton, _notesButton, _settingsButton;
	
	/*
	 * Constructor
	 */
	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registered first, so any canExecute change after construction reaches updateState.
		_selectCommand.setListener(this);
		loadView();
		// Runs after loadView because the button fields are null until then.
		updateState();
	}
	
	/*
	 * Called to clear memory
	 */
	public void dispose() {
		// Cleared before disposal so the command no longer calls back into this view.
		_selectCommand.setListener(null);
		_selectCommand.dispose();
		super.dispose();
	}
	
	/*
	 * Update views state
	 */
	private void updateState() {
		_remindersButton.setEnabled(_selectCommand.canExecute("ContainerReminders"));
		_notesButton.setEnabled(_selectCommand.canExecute("ContainerNotesCategories"));
		// The settings container name comes from _model at each call, and onClick uses the same
		// call, so both stay in step.
		_settingsButton.setEnabled(_selectCommand.canExecute(_model.getSettingsContainer()));
	}
	
	/*
	 * OnClickListener interface
	 */
	public void onClick(View view) {
		// Compared by reference against the three buttons this view created, and any other view is
		// ignored.
		if (view == _remindersButton) {
			_selectCommand.execute("ContainerReminders");
		} else if (view == _notesButton) {
			_selectCommand.execute("ContainerNotesCategories");
		} else if (view == _settingsButton) {
			_selectCommand.execute(_model.getSettingsContainer());
		}
	}
	
	/*
	 * Load view depending on frame size
	 */
	protected void loadView() {
		super.loadView();
		
		BitmapDrawable image = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_menu_bottom);
		setBackgroundDrawable(image);
		// The background is scaled to the screen width with its aspect ratio kept. For a
		// 1080-pixel screen and a 540x60 bitmap, the factor is 2.0 and the view becomes 1080x120.
		float scaleFactor = (float) Styles.screenWidth() / image.getBitmap().getWidth();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (image.getBitmap().getWidth() * scaleFactor), (int) (image.getBitmap().getHeight() * scaleFactor));
		setLayoutParams(params);
		
		_remindersButton = createButtonWithResourceId(R.drawable.button_nav_reminder);
		// This edits the params object already attached by addView in createButtonWithResourceId,
		// which keeps ALIGN_PARENT_BOTTOM and only adds the horizontal rule and margins.
		params = (RelativeLayout.LayoutParams)_remindersButton.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.setMargins(Styles.marginSmall(), 0, 0, Styles.marginMinimal());
		
		_notesButton = createButtonWithResourceId(R.drawable.button_nav_notes);
		params = (RelativeLayout.LayoutParams)_notesButton.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.setMargins(0, 0, 0, Styles.marginMinimal());
		
		_settingsButton = createButtonWithResourceId(R.drawable.button_nav_settings);
		params = (RelativeLayout.LayoutParams)_settingsButton.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, 0, Styles.marginSmall(), Styles.marginMinimal());
	}
	private ImageButton createButtonWithResourceId(int resId) {
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(resId);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setPadding(0, 0, 0, 0);
		// This view is the click target for every button, so onClick tells them apart by
		// reference.
		button.setOnClickListener(TabView.this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(button, params);
		return button;
	}

	/*
	 * ICommandListener interface
	 */
	public void commandCanExecuteChanged(ICommand sender) {
		updateState();
	}
}
