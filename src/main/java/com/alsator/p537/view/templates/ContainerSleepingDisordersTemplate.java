/*
 * Edits a sleep-disorder entry with a strength slider and three checkbox buttons. Each checkbox is
 * tagged with a reason enum, and the reasons combine into one integer bit mask held by the
 * container. updateState copies the container's strength and mask into the controls. Reason clicks
 * and slider moves write back into the container. setOutletDelegates and removeOutletDelegates
 * attach and detach this template as listener for the slider and every reason button.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerSleepingDisorders;
import com.alsator.p537.view.controls.CustomButton;
import com.alsator.p537.view.controls.CustomSlider;

import java.util.ArrayList;

public class ContainerSleepingDisordersTemplate extends ContainerDocumentationBaseTemplate implements CustomSlider.ICustomSliderListener
{
	private ContainerSleepingDisorders _sleepingDisordersContainer;
	private CustomSlider _strongnessSlider;
	private ArrayList<CustomButton> _reasonButtons;
	
	public ContainerSleepingDisordersTemplate(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ContainerSleepingDisordersTemplate(ContainerBase sleepingDisordersContainer, Context context, AttributeSet attrs)
	{
		super(sleepingDisordersContainer, context, attrs);
		
		_sleepingDisordersContainer = (ContainerSleepingDisorders)sleepingDisordersContainer;
		
		// The list must exist before loadView, which appends the three reason buttons to it.
		_reasonButtons = new ArrayList<CustomButton>();
		
		loadView();
		viewDidLoad();
	}
	
	protected void updateState()
	{
		super.updateState();
		
		_strongnessSlider.setValue(_sleepingDisordersContainer.getStrongness());
		
		
		// A button is shown checked only when every bit of its reason value is set in the
		// container mask.
		for (CustomButton reasonButton: _reasonButtons)
		{
			ContainerSleepingDisorders.SleepingDisordersReasons reason = (ContainerSleepingDisorders.SleepingDisordersReasons)reasonButton.getTag();
			int reasonValue = reason.getValue();
			int containerReasonValue = _sleepingDisordersContainer.getReason();
			reasonButton.setIsChecked((containerReasonValue & reasonValue) == reasonValue);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		
		// The list check matches by identity, so only the three reason buttons take this branch;
		// their tags hold the reason enum set in addButton.
		if (_reasonButtons.contains(v))
		{
			ContainerSleepingDisorders.SleepingDisordersReasons reason = (ContainerSleepingDisorders.SleepingDisordersReasons)v.getTag();
			int reasonValue = reason.getValue();
			int containerReasonValue = _sleepingDisordersContainer.getReason();
			// Toggles the reason's bits by arithmetic: if all of its bits are set, the value is
			// subtracted, otherwise it is added. Example with reason value 2: mask 3 becomes 1,
			// and mask 1 becomes 3.
			int newReasonValue = reasonValue * (((containerReasonValue & reasonValue) == reasonValue) ? (-1): 1) + containerReasonValue;
			
			_sleepingDisordersContainer.setReason(newReasonValue);
		}
		
		// The container is already updated when base click handling runs.
		super.onClick(v);
	}
	
	@Override
	protected void setOutletDelegates()
	{
		super.setOutletDelegates();
		
		_strongnessSlider.setListener(this);
		
		for (CustomButton reasonButton: _reasonButtons)
		{
			reasonButton.setOnClickListener(this);
		}
	}
	
	@Override
	protected void removeOutletDelegates()
	{
		super.removeOutletDelegates();
		
		_strongnessSlider.setListener(null);
		
		for (CustomButton reasonButton: _reasonButtons)
		{
			reasonButton.setOnClickListener(null);
		}
	}
	
	protected void loadView()
	{
		super.loadView();
		
		String contentTitle = getContext().getString(R.string.SleepingDisordersTitleStrongness);
		addTitle(contentTitle);
		_strongnessSlider = addSlider();
		
		contentTitle = getContext().getString(R.string.SleepingDisordersTitleReason);
		addTitle(contentTitle);
		_reasonButtons.add(addButton(CustomButton.Types.Checkbox, R.string.SleepingDisordersReasonToilett, ContainerSleepingDisorders.SleepingDisordersReasons.Toilette));
		_reasonButtons.add(addButton(CustomButton.Types.Checkbox, R.string.SleepingDisordersReasonPain, ContainerSleepingDisorders.SleepingDisordersReasons.Pain));
		_reasonButtons.add(addButton(CustomButton.Types.Checkbox, R.string.SleepingDisordersReasonHealth, ContainerSleepingDisorders.SleepingDisordersReasons.Health));
	}
	
	/**
	 * This overload tags the button with its reason, so updateState and onClick can read the bit
	 * value back from the view.
	 */
	protected CustomButton addButton(CustomButton.Types type, int stringId, ContainerSleepingDisorders.SleepingDisordersReasons reason)
	{
		CustomButton button = addButton(type, stringId);
		button.setTag(reason);
		
		return button;
	}

	@Override
	public void sliderValueChanged(CustomSlider slider, int value)
	{
		// Only the strength slider writes to the container; any other slider reporting here is
		// ignored.
		if (slider == _strongnessSlider)
		{
			_sleepingDisordersContainer.setStrongness(value);
		}
		
	}
}
