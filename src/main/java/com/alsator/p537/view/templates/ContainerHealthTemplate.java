/*
 * Edits a ContainerHealth value with one slider drawn right to left. Slider moves are written to
 * the container through sliderValueChanged, and updateState pushes the container's value back to
 * the slider. The listener is attached in setOutletDelegates and cleared in removeOutletDelegates.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerHealth;
import com.alsator.p537.view.controls.CustomSlider;

public class ContainerHealthTemplate extends ContainerDocumentationBaseTemplate implements CustomSlider.ICustomSliderListener{

	private ContainerHealth _healthContainer;

	private CustomSlider _healthSlider;
	
	public ContainerHealthTemplate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ContainerHealthTemplate(ContainerBase container, Context context, AttributeSet attrs) {
		super(container, context, attrs);
		_healthContainer = (ContainerHealth)container;
		
		loadView();
		viewDidLoad();
	}

	@Override
	protected void updateState() {
		super.updateState();
		// Copies the container's value into the slider.
		_healthSlider.setValue(_healthContainer.getValue());
	}
	
	@Override
	protected void setOutletDelegates() {
		super.setOutletDelegates();
		_healthSlider.setListener(this);
	}
	
	@Override
	protected void removeOutletDelegates() {
		super.removeOutletDelegates();
		_healthSlider.setListener(null);
	}
	
	@Override
	protected void loadView() {
		super.loadView();
		
		addTitle(getContext().getString(R.string.HealthTitle));
		
		_healthSlider = addSlider();
		// The slider runs right to left.
		_healthSlider.setDirection(CustomSlider.Directions.RightToLeft);
	}
	
	@Override
	public void sliderValueChanged(CustomSlider slider, int value) {
		// Only moves of this template's slider are stored.
		if(slider == _healthSlider)
			_healthContainer.setValue(value);
	}
}
