package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.ContainerSelectCommand;
import com.alsator.p537.commands.ICommand;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerQuickMenu;
import com.alsator.p537.view.Styles.Styles;
import com.alsator.p537.view.controls.CustomButton;
import com.alsator.p537.view.selectors.ContainerTemplateSelector;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

/**
 * Shows the quick-menu documentation items as inline sub-templates stacked below the date picker.
 * With no items, it hides the save button and date picker and shows a note and a settings button
 * instead.
 */
public class ContainerQuickMenuTemplate extends ContainerDocumentationBaseTemplate
{
	private ContainerQuickMenu _quickMenuContainer;
	private ICommand _selectCommand;
	private ArrayList<ContainerBaseTemplate> _templates;
	private View _noItemsView;
	private CustomButton _settingsButton;

	public ContainerQuickMenuTemplate(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ContainerQuickMenuTemplate(ContainerBase container, Context context, AttributeSet attrs)
	{
		super(container, context, attrs);

		// Save reference to container object.
		_quickMenuContainer = (ContainerQuickMenu) container;

		// Create variables.
		_templates = new ArrayList<>();
		// Owned by this template and released in dispose().
		_selectCommand = new ContainerSelectCommand();

		// Load view template and do initializations on view.
		loadView();
		viewDidLoad();
	}

	@Override
	public void dispose()
	{
		_selectCommand.dispose();

		super.dispose();
	}

	@Override
	public void onClick(View button)
	{
		super.onClick(button);

		// _settingsButton is non-null only while the list is empty, so this never fires while
		// items are shown.
		if (button == _settingsButton)
			_selectCommand.execute("ContainerSettingsQuickInput");
	}

	/**
	 * Rebuilds the content from scratch, so it can run on every appearance and on every
	 * "documentations" change. Views from the previous run are removed first.
	 */
	private void loadDocumentations()
	{
		updateState();

		// Remove the no items view and setting button if necessary.
		if (_noItemsView != null) {
			((ViewGroup)_noItemsView.getParent()).removeView(_noItemsView);
			// Reset to null so the next rebuild does not try to remove it again; its parent is now
			// null and the cast call would throw.
			_noItemsView = null;
		}
		if (_settingsButton != null) {
			((ViewGroup)_settingsButton.getParent()).removeView(_settingsButton);
			_settingsButton = null;
		}

		// Remove the existing sub container templates.
		for (ContainerBaseTemplate template : _templates) {
			// Each sub-template is told before and after it is detached, mirroring the appear
			// calls made when it was added.
			template.templateWillDisappear();
			((ViewGroup)template.getParent()).removeView(template);
			template.templateDidDisappear();
		}
		_templates.clear();

		// Check if there are documentations items.
		if (_quickMenuContainer.getDocumentations().length != 0)
		{
			// Starts the vertical chain at the date picker, whose id is assigned in loadView().
			// Each new template is placed BELOW the previous one.
			int lastViewId = _datePicker.getId();
			_saveButton.setVisibility(View.VISIBLE);
			_datePicker.setVisibility(View.VISIBLE);

			// Create new sub container templates.
			for (ContainerBase container : _quickMenuContainer.getDocumentations()) {
				// Create the template for the container object and store it.
				ContainerBaseTemplate template = ContainerTemplateSelector.selectTemplateForContainer(container, getContext(), null);
				// A unique id is required because the next template and the save button reference
				// it with RelativeLayout.BELOW.
				template.setId(Styles.getUniqueId());
				template.setDisplayStyle(ContainerBaseTemplate.DisplayStyles.Inline);

				// Set parameters for the layout parameters of the container template.
				android.widget.RelativeLayout.LayoutParams layoutParams = new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.bottomMargin = Styles.marginMedium();
				layoutParams.addRule(android.widget.RelativeLayout.BELOW, lastViewId);

				// Distribute the properties and add the new template to the main view.
				template.templateWillAppear();
				_contentView.addView(template, layoutParams);
				_templates.add(template);
				template.templateDidAppear();
				lastViewId = template.getId();
			}

			// Align the save button.
			android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)_saveButton.getLayoutParams();
			// The last template's bottomMargin already provides the gap, so the save button's own
			// top margin is cleared.
			layoutParams.topMargin = 0;
			layoutParams.addRule(android.widget.RelativeLayout.BELOW, lastViewId);
		}
		// Display the no items message and the setting button.
		else
		{
			_saveButton.setVisibility(View.GONE);
			_datePicker.setVisibility(View.GONE);

			_noItemsView = addTextWithHeader(getContext().getString(R.string.Note), getContext().getString(R.string.QuickMenuNoItems));
			_settingsButton = this.addButton(CustomButton.Types.Action, R.string.QuickMenuSettingsButtonTitle);

			android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)_settingsButton.getLayoutParams();
			// Places the button a small margin below the bottom edge of the note view.
			layoutParams.topMargin = this.getMaxYOfView(_noItemsView) + Styles.marginSmall();
		}
	}

	@Override
	public void templateWillAppear()
	{
		super.templateWillAppear();

		// Load the documentation items.
		loadDocumentations();
	}

	@Override
	protected void loadView()
	{
		// The id must exist before loadDocumentations() uses the date picker as the BELOW anchor.
		super.loadView();

		// Set unique id for specific elements.
		_datePicker.setId(Styles.getUniqueId());
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		super.propertyChange(event);

		// Only events from this template's own container are handled. A "documentations" change
		// rebuilds everything; other properties only refresh the state.
		if (event.getSource() == _quickMenuContainer) {
			if (event.getPropertyName().equals("documentations"))
				this.loadDocumentations();

			this.updateState();
		}
	}
}
