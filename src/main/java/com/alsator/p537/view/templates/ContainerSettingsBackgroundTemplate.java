/*
 * Shows a horizontal strip of nine background previews and lets the user pick one. The chosen
 * preview's child index is stored as the settings' background image number and saved at once.
 * loadView builds the strip in a fixed order, so a preview's position is the number it stands for.
 * updateState dims the preview matching the current number and makes it unclickable. It runs when
 * the template appears and whenever the settings report a backgroundImageNumber change, with the
 * settings listener held only between templateWillAppear and templateWillDisappear.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerSettings;
import com.alsator.p537.valueObjects.ContainerSettingsBackground;
import com.alsator.p537.view.Styles.Styles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ContainerSettingsBackgroundTemplate extends ContainerBaseTemplate implements PropertyChangeListener
{
	public ContainerSettingsBackgroundTemplate(Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}
	
	public ContainerSettingsBackgroundTemplate(ContainerBase container, Context context, AttributeSet attrs)
	{
		super (container, context, attrs);
		
		_backgroundContainer = (ContainerSettingsBackground)container;
		// The settings object comes from the background container, and all reads and writes go to
		// it rather than to the container.
		_settingsContainer = _backgroundContainer.getSettings();
		
		loadView();
		
		viewDidLoad();
	}


	// Fields

	private ContainerSettingsBackground _backgroundContainer;
	private ContainerSettings _settingsContainer;
	
	private HorizontalScrollView _previewScrollView;
	/**
	 * Holds only the preview ImageViews, so a child's index equals its image number.
	 */
	private LinearLayout _previewScrollContentView;

	
	// Methods
	
	private void updateState ()
	{
		// With number 2, the third preview is unclickable at alpha 0.3 and every other preview is
		// clickable at full alpha. A number outside 0 to 8 leaves all previews selectable.
		for (int i = 0; i < _previewScrollContentView.getChildCount(); i++)
		{
			ImageView button = (ImageView)_previewScrollContentView.getChildAt(i);
			button.setClickable(_settingsContainer.getBackgroundImageNumber() != i);
			button.setAlpha(button.isClickable() ? 1.0f : 0.3f);
		}
	}
	
	
	// ContainerBaseTemplate Methods
	
	@Override
	public void onClick (View button)
	{
		super.onClick(button);
		
		// indexOfChild returns -1 for views outside the strip, which skips clicks meant for the
		// base class. A pick is saved at once, with no separate save step.
		if (_previewScrollContentView.indexOfChild(button) > -1)
		{
			int index = _previewScrollContentView.indexOfChild(button);
			_settingsContainer.setBackgroundImageNumber(index);
			_settingsContainer.getSaveCommand().execute(null);
		}
	}
	
	@Override
	public void templateWillAppear ()
	{
		super.templateWillAppear ();
		
		_settingsContainer.addPropertyChangeListener(this);
		
		updateState();
	}
	
	@Override
	public void templateWillDisappear ()
	{
		super.templateWillDisappear ();
		
		_settingsContainer.removePropertyChangeListener(this);
	}
	
	@Override
	protected void loadView()
	{
		super.loadView();
		
		_previewScrollView = new HorizontalScrollView (getContext());
		_previewScrollView.setHorizontalScrollBarEnabled(false);
		_previewScrollView.setPadding(Styles.marginWindow(), Styles.marginMedium(), Styles.marginWindow(), 0);
		// The scroll view fills the template, and the previews scroll sideways inside it.
		addView(_previewScrollView, new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		_previewScrollContentView = new LinearLayout (getContext());
		_previewScrollContentView.setOrientation(LinearLayout.HORIZONTAL);
		_previewScrollView.addView(_previewScrollContentView, new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// The order of these calls fixes the numbers: preview_bg_1 is index 0 and preview_bg_9 is
		// index 8.
		createButtonWithImage(R.drawable.preview_bg_1);
		createButtonWithImage(R.drawable.preview_bg_2);
		createButtonWithImage(R.drawable.preview_bg_3);
		createButtonWithImage(R.drawable.preview_bg_4);
		createButtonWithImage(R.drawable.preview_bg_5);
		createButtonWithImage(R.drawable.preview_bg_6);
		createButtonWithImage(R.drawable.preview_bg_7);
		createButtonWithImage(R.drawable.preview_bg_8);
		createButtonWithImage(R.drawable.preview_bg_9);
	}
	
	private ImageView createButtonWithImage(int resId)
	{
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only previews after the first get a left gap, so no margin sits before the first one.
        if (_previewScrollContentView.getChildCount() > 0)
        {
        	params.leftMargin = Styles.marginMedium();
        }
        
		ImageView button = new ImageView (getContext());
		
		button.setImageResource(resId);
		// Clicks route to this template's onClick, which maps the view back to its index.
		button.setOnClickListener(this);
		_previewScrollContentView.addView(button, params);
		return button;
	}
	
	 
	// Events
	
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		if (event.getSource() == _settingsContainer)
		{
			if (event.getPropertyName().equals("backgroundImageNumber"))
			{
				updateState();
			}
		}
	}

}
