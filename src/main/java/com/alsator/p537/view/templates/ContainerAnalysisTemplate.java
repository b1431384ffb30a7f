/*
 * Shows an editable form for an analysis container: two date pickers, a free-text field, checkbox
 * buttons that each stand for one bit of a documentations mask, and a calculate button. User input
 * goes straight into the container's setters. Property-change and command events from the
 * container then call updateState, which redraws every field. The listeners are attached in
 * templateWillAppear and detached in templateWillDisappear, so those calls must come in pairs.
 * Calculate runs the container's command on a background task behind a modal progress dialog.
 */
package com.alsator.p537.view.templates;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.DialogCommand;
import com.alsator.p537.commands.ICommand;
import com.alsator.p537.valueObjects.ContainerAnalysis;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogPickerDate;
import com.alsator.p537.view.Styles.Styles;
import com.alsator.p537.view.controls.CustomButton;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The template acts as its own click handler, dialog listener, property listener, command listener
 * and text watcher.
 */
public class ContainerAnalysisTemplate extends ContainerBaseTemplate implements DialogBase.IDialogBaseListener, ICommand.ICommandListener, PropertyChangeListener, TextWatcher {
	private CustomButton _buttonCalculate;
	private TextView _buttonEndsOn;
	private TextView _buttonStartsOn;
	private TextView _textFieldElse;

	private ContainerAnalysis _analysisContainer;
	/**
	 * Checkbox buttons whose Integer tag is one documentation flag; updateState and onClick read
	 * that tag on every entry.
	 */
	private ArrayList<CustomButton> _documentationButtons;
	/**
	 * Day.month.year in the default time zone. The container stores seconds since the epoch, so
	 * values are multiplied by 1000 before formatting.
	 */
	private SimpleDateFormat _dateFormatter;
	/**
	 * Shows the date picker dialogs and is released in dispose.
	 */
	private ICommand _dialogCommand;
		
	/**
	 * Sets none of this class's own fields; the selector builds templates through the
	 * three-argument constructor instead.
	 */
	public ContainerAnalysisTemplate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ContainerAnalysisTemplate(ContainerBase container, Context context, AttributeSet attrs) {
		super(container, context, attrs);
		
		// The selector picks this template by the container's simple name, which is what makes
		// this cast hold.
		_analysisContainer = (ContainerAnalysis)container;
		
		_documentationButtons = new ArrayList<CustomButton>();
		_dateFormatter = new SimpleDateFormat("dd.MM.yyyy");
		_dialogCommand = new DialogCommand();
		
		// The fields above must exist before loadView, because addButtonWithTag fills
		// _documentationButtons during layout.
		loadView();
		viewDidLoad();
	}
	
	public void dispose() {
		_dialogCommand.dispose();
		super.dispose();
	}
	
	/**
	 * Redraws everything from the container. A zero timestamp shows as empty; otherwise seconds
	 * become milliseconds, so 86400 becomes 86400000 ms, one day after the epoch.
	 */
	private void updateState() {
		_buttonStartsOn.setText(_analysisContainer.getStartsOn() == 0 ? "" : _dateFormatter.format(new Date(_analysisContainer.getStartsOn() *1000L)));
		_buttonEndsOn.setText(_analysisContainer.getEndsOn() == 0 ? "" : _dateFormatter.format(new Date(_analysisContainer.getEndsOn() *1000L)));
		// Setting this text fires onTextChanged, which writes the same string back to the
		// container.
		_textFieldElse.setText(_analysisContainer.getText());
				
		for (CustomButton button : _documentationButtons) {
			int documentations = _analysisContainer.getDocumentations();
			
			// A button is checked when its bit is set in the mask: tag 4 with mask 6 gives 4 & 6 =
			// 4 > 0, so it is checked.
			button.setIsChecked((((Integer)button.getTag()).intValue() & documentations) > 0);
		
			_buttonCalculate.setEnabled(_analysisContainer.getCalculateCommand().canExecute(null));
		}
		
		// Calculate is enabled only while the container's command reports that it can run.
		_buttonCalculate.setEnabled(_analysisContainer.getCalculateCommand().canExecute(null));
	}
	
	// Event
	@Override
	public void onClick(View button) {
		super.onClick(button);
		
		// Any tap closes the soft keyboard if the free-text field is being edited.
		if (_textFieldElse.hasFocus())  {
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_textFieldElse.getWindowToken(), 0);
		}
		
		if (button == _buttonStartsOn || button == _buttonEndsOn) {
			// Seeds the picker in milliseconds; an unset date is 0, the epoch.
			long date = (button == _buttonStartsOn ? _analysisContainer.getStartsOn() : _analysisContainer.getEndsOn()) *1000L;
			
			String title;
			if (button == _buttonStartsOn) {
				title = getContext().getString(R.string.AnalysisStartsOnPickerTitle);
			} else {
				title = getContext().getString(R.string.AnalysisEndsOnPickerTitle);
			}
			
			DialogPickerDate dialog = new DialogPickerDate(date);
			// If the command refuses the dialog, the tap does nothing.
			if (_dialogCommand.canExecute(dialog)) {
				dialog.setTitle(title);
				dialog.setIsDeletable(false);
				// dialogDidUpdateProperty uses the source view to tell a start pick from an end
				// pick.
				dialog.setSourceView(button);
				dialog.setListener(this);
				dialog.setType(DialogPickerDate.DialogPickerDateTypes.DialogPickerDateTypeDays);
				
				if (button == _buttonEndsOn) {
					// Start + 24h
					dialog.setMinDate((_analysisContainer.getStartsOn() +86400L) *1000L);
					
					// End of the month two months after start
					Calendar start = Calendar.getInstance();
					start.setTimeInMillis(_analysisContainer.getStartsOn() *1000L);
					
					Calendar maxEnd = (Calendar)start.clone();
					int month = maxEnd.get(Calendar.MONTH);
					int year = maxEnd.get(Calendar.YEAR);
					
					// Moves ahead two months with a year wrap; November (10) becomes January (0)
					// of the next year.
					for (int i = 0; i < 2; ++i) {
						++month;
						
						if (month > 11) {
							month = 0;
							++year;
						}
					}
					
					// Day 1 first, so a start on the 29th to 31st cannot roll a shorter target month
					// over into the next one.
					maxEnd.set(Calendar.DAY_OF_MONTH, 1);
					maxEnd.set(Calendar.MONTH, month);
					maxEnd.set(Calendar.YEAR, year);
					// Jumps to the last day of the target month and keeps the start's time of day.
					// A start in December gives the last day of February of the next year.
					maxEnd.set(Calendar.DAY_OF_MONTH, maxEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
					
					dialog.setMaxDate(maxEnd.getTimeInMillis());
					
				}
				_dialogCommand.execute(dialog);
			}
		}
		else {
			if (_documentationButtons.contains(button)) {
				// Toggle the button's flag
				int tag = ((Integer)button.getTag()).intValue();
				// Adds the tag when its bit is clear and subtracts it when set, which relies on
				// each tag being a single bit. With mask 5, tag 4 gives 1 and tag 2 gives 7.
				_analysisContainer.setDocumentations(_analysisContainer.getDocumentations() +((tag & _analysisContainer.getDocumentations()) > 0 ? -1 : 1) *tag);
			} else if (button == _buttonCalculate) {
				// Disabled at once so a second tap cannot start another calculation while this one
				// runs.
				_buttonCalculate.setEnabled(false);
				
				final ProgressDialog progressDialog = new ProgressDialog(getContext());
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        progressDialog.setTitle(R.string.pleaseWait);
		        progressDialog.setMessage(getContext().getString(R.string.analysisIsBeingGenerated));
		        progressDialog.setIndeterminate(true);
		        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        // The user cannot dismiss the dialog; only the task callbacks below close it.
		        progressDialog.setCancelable(false);
		        progressDialog.show();
		        
		        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Runs off the main thread. The callbacks below run on the main thread and
						// re-enable the button and close the dialog whether the task finishes or
						// is cancelled.
						_analysisContainer.getCalculateCommand().execute(null);
						
						return null;
					}
		        	
					@Override
					protected void onCancelled() {
						super.onCancelled();

						_buttonCalculate.setEnabled(true);
		        		progressDialog.dismiss();
					}
					
					@Override
					protected void onCancelled(Void result) {
						super.onCancelled(result);
						
						_buttonCalculate.setEnabled(true);
		        		progressDialog.dismiss();
					}
					
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						
						_buttonCalculate.setEnabled(true);
		        		progressDialog.dismiss();
					}
				};
		        task.execute();
			}
		}
	}

	@Override
	public void templateWillAppear() {
		super.templateWillAppear();
		
		// Attached only while visible and detached in templateWillDisappear.
		_analysisContainer.addPropertyChangeListener(this);
		_analysisContainer.getCalculateCommand().setListener(this);
		
		// Picks up any changes made while the template was hidden and unsubscribed.
		updateState();
	}
	
	@Override
	public void templateWillDisappear() {
		super.templateWillDisappear();
		
		if (_textFieldElse.hasFocus())  {
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_textFieldElse.getWindowToken(), 0);
		}
		
		_analysisContainer.removePropertyChangeListener(this);
		// Undoes the setListener(this) done in templateWillAppear.
		_analysisContainer.getCalculateCommand().setListener(null);
	}
	
	@Override
	protected void loadView() {
		super.loadView();
		
		// Each header is the reference view that positions the field beside it; call order sets
		// the rows from top to bottom.
		View view = addHeaderWithText(R.string.AnalysisStartsOn);
		_buttonStartsOn = addPickerButton(view);
		
		view = addHeaderWithText(R.string.AnalysisEndsOn);
		_buttonEndsOn = addPickerButton(view);
		
		view = addHeaderWithText(R.string.AnalysisElse);
		_textFieldElse = addTextFieldWithPlaceHolder(view, R.string.AnalysisTitleName);
		
		addTitle(getContext().getResources().getString(R.string.AnalysisSelectDocumentations));
		// Each tag is a ContainerAnalysis flag constant that becomes one bit of the documentations
		// mask.
		addButtonWithTag(R.string.AnalysisPain, ContainerAnalysis.DocumentationPain);
		addButtonWithTag(R.string.AnalysisHealth, ContainerAnalysis.DocumentationHealth);
		addButtonWithTag(R.string.AnalysisSymptoms, ContainerAnalysis.DocumentationSymptoms);
		addButtonWithTag(R.string.AnalysisStool, ContainerAnalysis.DocumentationStool);
		addButtonWithTag(R.string.AnalysisSleep, ContainerAnalysis.DocumentationSleep);
		addButtonWithTag(R.string.AnalysisWeight, ContainerAnalysis.DocumentationWeight);
		addButtonWithTag(R.string.AnalysisDrink, ContainerAnalysis.DocumentationDrink);
		addButtonWithTag(R.string.AnalysisEatingHabbits, ContainerAnalysis.DocumentationEatingHabbits);
		addButtonWithTag(R.string.AnalysisSymptomsOther, ContainerAnalysis.DocumentationSymptomsOther);
		addButtonWithTag(R.string.AnalysisAbsentDays, ContainerAnalysis.DocumentationMissedDays);
		addButtonWithTag(R.string.AnalysisNonTaking, ContainerAnalysis.DocumentationNonTaking);
		addButtonWithTag(R.string.AnalysisNotes, ContainerAnalysis.DocumentationNotes);
		_buttonCalculate = addButton(CustomButton.Types.Action, R.string.AnalysisCalculate);
	}
	
	/**
	 * Gives every header the same fixed width, so the fields placed beside them line up in one
	 * column.
	 */
	private View addHeaderWithText(int textId) {
		View view = super.addHeaderWithText(getContext().getResources().getString(textId));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
		params.width = (int)getContext().getResources().getDimension(R.dimen.tableInputColumnKeyWidth);
		
		return view;
	}
	
	private CustomButton addButtonWithTag(int textId, int tag) {
		CustomButton button = addButton(CustomButton.Types.Checkbox, textId);
		button.setTag(Integer.valueOf(tag));
		
		_documentationButtons.add(button);
		
		return button;
	}

	/**
	 * Uses a text field as a tappable date display. It is not focusable, so taps reach onClick
	 * instead of opening the keyboard. Its text watcher is removed so that showing a date never
	 * overwrites the container's free text.
	 */
	private TextView addPickerButton(View view) {
		EditText editText = addTextFieldWithPlaceHolder(view, 0);
		editText.removeTextChangedListener(this);
		editText.setFocusable(false);
		editText.setOnClickListener(this);
		
		return editText;
	}
	
	/**
	 * Places the field on the reference view's row, to its right. With left 20, width 200 and
	 * minimal margin 8, the left margin is 228; on a 1080 screen with window margin 20, the width
	 * is 832.
	 */
	private EditText addTextFieldWithPlaceHolder(View referenceView, int placeHolderResource) {
		RelativeLayout.LayoutParams referenceViewLayoutParams = (RelativeLayout.LayoutParams)referenceView.getLayoutParams();
		
		RelativeLayout.LayoutParams textFieldLayoutParams = new RelativeLayout.LayoutParams(0, 0);
		textFieldLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textFieldLayoutParams.topMargin = referenceViewLayoutParams.topMargin;
		textFieldLayoutParams.leftMargin = referenceViewLayoutParams.leftMargin + referenceViewLayoutParams.width + Styles.marginMinimal();
		textFieldLayoutParams.width = Styles.screenWidth() - textFieldLayoutParams.leftMargin - Styles.marginWindow();
		textFieldLayoutParams.height = referenceViewLayoutParams.height;

		EditText editText = new EditText(getContext());
		editText.setBackgroundColor(Styles.colorDorvizaLight());
		editText.setTypeface(Styles.fontLight());
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeBig());
		editText.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		
		// A resource id of 0 means no hint.
		if (placeHolderResource > 0) {
			editText.setHint(placeHolderResource);
		}
		
		editText.setGravity(Gravity.CENTER_VERTICAL);
		// Every field built here reports its edits to onTextChanged unless the watcher is removed
		// afterwards.
		editText.addTextChangedListener(this);

		_contentView.addView(editText, textFieldLayoutParams);
		
		return editText;
	}
	
	// IDialogBaseListener
	@Override
	public void dialogDidUpdateProperty(DialogBase dialog, String propertyName) {
		// Only a state change on a date picker carries a picked date.
		if (dialog instanceof DialogPickerDate && propertyName.equals("state")) {
			if (dialog.getSourceView() == _buttonStartsOn) {
				// The container stores whole seconds, and the int cast drops the milliseconds.
				_analysisContainer.setStartsOn((int)(((DialogPickerDate) dialog).getDate() /1000L));
				
				// Clamp endsOn to the end of the month two months after the new start
				if (_analysisContainer.getEndsOn() != 0) {
					Calendar start = Calendar.getInstance();
					start.setTimeInMillis(((DialogPickerDate)dialog).getDate());
					
					Calendar end = Calendar.getInstance();
					end.setTimeInMillis(_analysisContainer.getEndsOn() *1000L);
					
					Calendar maxEnd = (Calendar)start.clone();
					int month = maxEnd.get(Calendar.MONTH);
					int year = maxEnd.get(Calendar.YEAR);
					
					for (int i = 0; i < 2; ++i) {
						++month;
						
						if (month > 11) {
							month = 0;
							++year;
						}
					}
					
					maxEnd.set(Calendar.DAY_OF_MONTH, 1);
					maxEnd.set(Calendar.MONTH, month);
					maxEnd.set(Calendar.YEAR, year);
					maxEnd.set(Calendar.DAY_OF_MONTH, maxEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
					
					// For example, a new start in December with an end in April gives a maximum of
					// the last day of February, so the end is pulled back.
					if (end.after(maxEnd)) {
						_analysisContainer.setEndsOn((int)(maxEnd.getTimeInMillis() /1000L));
						_buttonEndsOn.setText(_dateFormatter.format(new Date(maxEnd.getTimeInMillis())));
					}
				}
				
				return;
			}
			else if (dialog.getSourceView() == _buttonEndsOn) {
				_analysisContainer.setEndsOn((int)(((DialogPickerDate) dialog).getDate() /1000L));
			}
		}
	}
		
	// PropertyChangeListener
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Text changes are left out here, because a refresh would call setText on the field being
		// typed in and fire onTextChanged again.
		if (event.getSource() == _analysisContainer && (event.getPropertyName().equals("startsOn") || event.getPropertyName().equals("endsOn") || event.getPropertyName().equals("documentations"))) {
			updateState();
		}
	}
	
	// ICommandListener
	@Override
	public void commandCanExecuteChanged(ICommand command) {
		// A full refresh recomputes whether the calculate button is enabled.
		updateState();
	}

	// TextWatcher
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence text, int start, int before, int count) {
		// Only the free-text field still has this watcher, since the picker fields removed it.
		// Each keystroke replaces the container's text with the whole current string.
		_analysisContainer.setText(text.toString());
	}
}
