/*
 * Base for full-screen views that show a cropped background picture chosen by a numbered setting.
 * The constructor subscribes to the settings container's backgroundImageNumber property. loadView
 * adds the image view as a child, each change event reloads the picture, and dispose unsubscribes.
 * Subclasses must run loadView before the setting can change, because updateBackgroundImage writes
 * to the image view that loadView creates.
 */
package com.alsator.p537.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class BackgroundView extends BaseView implements PropertyChangeListener {
	
	protected ImageView _backgroundImageView;

	public BackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
        _model.getSettingsContainer().addPropertyChangeListener("backgroundImageNumber", this);
	}

    @Override
    public void dispose() {
        _model.getSettingsContainer().removePropertyChangeListener("backgroundImageNumber", this);
        super.dispose();
    }

    /**
     * The stored number is zero-based while the drawables are numbered from one, so setting 0
     * loads bg_1 and setting 2 loads bg_3. The name is looked up at run time among the app's
     * drawable resources.
     */
    public void updateBackgroundImage() {
        String imageName = String.format("bg_%d", _model.getSettingsContainer().getBackgroundImageNumber() + 1);
        _backgroundImageView.setImageResource(getContext().getResources().getIdentifier(imageName, "drawable", getContext().getPackageName()));
    }
	
	@Override
	protected void loadView() {
		super.loadView();

        _backgroundImageView = new ImageView(getContext());
        _backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(_backgroundImageView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        updateBackgroundImage();
	}

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getSource() == _model.getSettingsContainer() && event.getPropertyName().equals("backgroundImageNumber")) {
            updateBackgroundImage();
        }
    }
}
