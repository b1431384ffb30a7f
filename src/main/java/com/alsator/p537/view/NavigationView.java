/*
 * Header bar across the top of the screen, with a title centered between home and back buttons on
 * the left and add and location buttons on the right. The home and back buttons follow whether the
 * select command can run Home or Back. The title and the right-side buttons follow the container
 * on top of the model's opened-containers stack. updateState recomputes all of this on
 * construction and whenever the select command reports a change in what it can execute. Clicks run
 * the select command or the top container's add or location command.
 */
package com.alsator.p537.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.ContainerSelectCommand;
import com.alsator.p537.commands.ICommand;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerDate;
import com.alsator.p537.valueObjects.ContainerDates;
import com.alsator.p537.valueObjects.ContainerDoctor;
import com.alsator.p537.valueObjects.ContainerDrug;
import com.alsator.p537.valueObjects.ContainerNote;
import com.alsator.p537.valueObjects.ContainerNotes;
import com.alsator.p537.valueObjects.ContainerWebsite;
import com.alsator.p537.view.Styles.Styles;

public class NavigationView extends BaseView implements android.view.View.OnClickListener, ICommand.ICommandListener {
	
	private ImageButton _addButton;
	private TextView _titleLabel;
	private ImageButton _homeButton;
	private ImageButton _backButton;
	private ImageButton _locationButton;

	/**
	 * This view is the command's listener, so changes in what the command can execute trigger
	 * updateState.
	 */
	private ICommand _selectCommand = new ContainerSelectCommand();

	private ContainerBase _topContainer;

	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		_selectCommand.setListener(this);
		
		loadView();
		updateState();
	}

    @Override
    public void dispose() {
        _selectCommand.setListener(null);
        _selectCommand.dispose();
        super.dispose();
    }

    private void updateState() {
		_homeButton.setVisibility(_selectCommand.canExecute("Home") ? VISIBLE : GONE);
		_backButton.setVisibility(_selectCommand.canExecute("Back") ? VISIBLE : GONE);
		
		// With no open container, only the home and back buttons are updated.
		_topContainer = _model.getOpenedContainers().peek();
		
		if (_topContainer != null) {
			// A non-empty container title is used first. Otherwise the label uses a string
			// resource named after the class, such as ContainerNotesTitle, if one exists; if none
			// exists, the label keeps its previous text.
			if (_topContainer.getTitle() != null && _topContainer.getTitle().length() > 0) {
				_titleLabel.setText(_topContainer.getTitle());
			}
			else {
                // Fall back to a string resource named after the container class
                String titleName = _topContainer.getClass().getSimpleName() + "Title";
                int id = getResources().getIdentifier(titleName, "string", getContext().getPackageName());

                if (id > 0) {
                    _titleLabel.setText(id);
                }
			}
			
			// Each button is shown only when the container offers the command and that command can
			// execute with a null argument.
			_addButton.setVisibility(_topContainer.getAddCommand() != null && _topContainer.getAddCommand().canExecute(null) ? VISIBLE : GONE);
			_locationButton.setVisibility(_topContainer.getLocationCommand() != null && _topContainer.getLocationCommand().canExecute(null) ? VISIBLE : GONE);
			
			if (_addButton.getVisibility() == VISIBLE) {
				// New params are built each time so that no rule from an earlier state is left
				// behind. The add button sits left of the location button when that button is
				// shown, and at the right edge otherwise.
				LayoutParams addButtonLayoutParams = (LayoutParams) _addButton.getLayoutParams();
				
				LayoutParams buttonLayoutParams = new LayoutParams(addButtonLayoutParams.width, addButtonLayoutParams.height);
				buttonLayoutParams.addRule(CENTER_VERTICAL);

				if (_locationButton.getVisibility() == VISIBLE) {
					buttonLayoutParams.addRule(LEFT_OF, _locationButton.getId());
				}
				else {
					buttonLayoutParams.addRule(ALIGN_PARENT_RIGHT);
				}
				
				_addButton.setLayoutParams(buttonLayoutParams);
			}
						

			// These type checks run after the generic title and replace it. A savedOn of 0 marks a
			// container not yet saved and gives the New title; any other value gives the My title.
			if (_topContainer instanceof ContainerDrug) {
				ContainerDrug container = (ContainerDrug) _topContainer;
				
				_titleLabel.setText(container.getSavedOn() == 0 ? getContext().getString(R.string.DrugsNewDrug) : getContext().getString(R.string.DrugsMyDrug));
			}
			
			if (_topContainer instanceof ContainerDate) {
				ContainerDate container = (ContainerDate) _topContainer;
				
				_titleLabel.setText(container.getSavedOn() == 0 ? getContext().getString(R.string.DateNewDate) : getContext().getString(R.string.DateMyDate));
			}
			
			if (_topContainer instanceof ContainerDates) {
				_titleLabel.setText(getContext().getString(R.string.DatesMyDate));
			}
			
			if (_topContainer instanceof ContainerDoctor) {
				ContainerDoctor container = (ContainerDoctor) _topContainer;
				
				_titleLabel.setText(container.getSavedOn() == 0 ? getContext().getString(R.string.DoctorsNewDoctor) : getContext().getString(R.string.DoctorsMyDoctor));
			}
			
			if (_topContainer instanceof ContainerNote) {
				ContainerNote container = (ContainerNote) _topContainer;
				
				_titleLabel.setText(container.getSavedOn() == 0 ? getContext().getString(R.string.NotesNewNote) : getContext().getString(R.string.NotesMyNote));
			}
			
			if (_topContainer instanceof ContainerNotes) {
				_titleLabel.setText(getContext().getString(R.string.NotesMyNotes));
			}
			
			if (_topContainer instanceof ContainerWebsite) {
				_titleLabel.setText(getContext().getString(R.string.NewsletterTitle));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == _homeButton) {
			_selectCommand.execute("Home");
		}
		else if (v == _backButton) {
			_selectCommand.execute("Back");
		}
		else if (v == _addButton) {
			// The add and location buttons are shown only when updateState found the matching
			// command on the top container.
			_model.getOpenedContainers().peek().getAddCommand().execute(null);
		}
		else if (v == _locationButton) {
			_model.getOpenedContainers().peek().getLocationCommand().execute(null);
		}
	}
	
	@Override
	protected void loadView() {
		super.loadView();
		
		BitmapDrawable backgroundBitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_nav);
		setBackgroundDrawable(backgroundBitmap);

        // Scale the bar to the screen width, keeping the background's aspect ratio
        float scaleX = (float) Styles.screenWidth() / backgroundBitmap.getBitmap().getWidth();
        // For example, a 640x88 background on a 1080 px wide screen gives a scale of 1.6875 and a
        // 1080x148 bar. MainView reads these layout params to place the bar.
        LayoutParams layoutParams = new LayoutParams((int) (backgroundBitmap.getBitmap().getWidth() * scaleX), (int) (backgroundBitmap.getBitmap().getHeight() * scaleX));
        setLayoutParams(layoutParams);


		_titleLabel = new TextView(getContext());
		_titleLabel.setTextColor(Color.WHITE);
		_titleLabel.setTypeface(Styles.fontMedium());
		_titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeMedium());
		_titleLabel.setGravity(Gravity.CENTER);
		
		// The label starts at full screen width with window margins, and its width is narrowed
		// below once the button size is known.
		LayoutParams titleLabelLayoutParams = new LayoutParams(Styles.screenWidth(), LayoutParams.WRAP_CONTENT);
		titleLabelLayoutParams.leftMargin = titleLabelLayoutParams.rightMargin = Styles.marginWindow();
		titleLabelLayoutParams.addRule(CENTER_IN_PARENT);
		
		addView(_titleLabel, titleLabelLayoutParams);

		// Home needs an id so the back button can sit right of it, and location needs one so the
		// add button can sit left of it.
		_homeButton = createButtonWithResourceId(R.drawable.button_header_home);
		_homeButton.setId(Styles.getUniqueId());
		
		LayoutParams homeButtonLayoutParams = (LayoutParams) _homeButton.getLayoutParams();
		homeButtonLayoutParams.addRule(ALIGN_PARENT_LEFT);

		_backButton = createButtonWithResourceId(R.drawable.button_header_back);
		LayoutParams backButtonLayoutParams = (LayoutParams) _backButton.getLayoutParams();
		backButtonLayoutParams.addRule(RIGHT_OF, _homeButton.getId());
		
		_addButton = createButtonWithResourceId(R.drawable.button_header_add);

		_locationButton = createButtonWithResourceId(R.drawable.button_header_pin);
		_locationButton.setId(Styles.getUniqueId());
		
		LayoutParams locationButtonLayoutParams = (LayoutParams) _locationButton.getLayoutParams();
		locationButtonLayoutParams.addRule(ALIGN_PARENT_RIGHT);
		
		// Leave room for the header buttons on both sides of the title
		titleLabelLayoutParams = (LayoutParams) _titleLabel.getLayoutParams();
		// For example, a 96 px back icon on a 1080 px screen leaves 1080 - 480 = 600 px for the
		// title.
		titleLabelLayoutParams.width -= (5 * _backButton.getDrawable().getIntrinsicWidth()); 
		
		_titleLabel.setLayoutParams(titleLabelLayoutParams);
	}
	
	/**
	 * Buttons have a transparent background and no padding so only the icon shows, and they are
	 * vertically centered. Each is added at once, and because they come after the title they draw
	 * over it. Callers add the horizontal rules to the returned button's params.
	 */
	private ImageButton createButtonWithResourceId(int resourceId) {
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(resourceId);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setPadding(0, 0, 0, 0);
		button.setOnClickListener(this);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(CENTER_VERTICAL);

		addView(button, layoutParams);

		return button;
	}

	@Override
	public void commandCanExecuteChanged(ICommand command) {
		updateState();
	}
}
