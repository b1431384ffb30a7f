/*
 * Edits a pain record: a slider sets the pain value and four checkbox buttons toggle time-of-day
 * flags stored as one integer bitmask in the ContainerPain. Each button carries its
 * ContainerPain.TimeOfDay as its tag, which updateState reads to set the checks and onClick reads
 * to flip the flag. loadView builds the titles, slider and buttons. setOutletDelegates and
 * removeOutletDelegates attach and detach this object as the slider and button listener.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerPain;
import com.alsator.p537.view.controls.CustomButton;
import com.alsator.p537.view.controls.CustomSlider;

import java.util.ArrayList;

/**
 * Represents the template for pain documentation.
 *
 */
public class ContainerPainTemplate extends ContainerDocumentationBaseTemplate implements CustomSlider.ICustomSliderListener {
    /**
     * Staticly creates ContainerPainTemplate in <xyz>.xml.
     * 
     * @param context
     *            The context of the view.
     * @param attrs
     *            The attributes.
     */
    public ContainerPainTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the ContainerPainTemplate.
     * 
     * @param container
     *            The container which will provide the content.
     * @param context
     *            The context of the view.
     * @param attrs
     *            The attributes.
     */
    public ContainerPainTemplate(ContainerBase container, Context context, AttributeSet attrs) {
        super(container, context, attrs);

        // The container must be a ContainerPain, or this cast throws ClassCastException.
        _painContainer = (ContainerPain) container;
        // The list has to exist before loadView, which fills it; creating it afterwards would fail
        // with a NullPointerException.
        _painButtons = new ArrayList<CustomButton>();
        
        loadView();
        viewDidLoad();
    }

    @Override
    protected void updateState() {
        super.updateState();

        // Syncs the slider and the check states with the container on each update.
        this._painSlider.setValue(this._painContainer.getValue());

        for (CustomButton button : this._painButtons) {

            int timeOfDay = ((ContainerPain.TimeOfDay) button.getTag()).getValue();
            int current = this._painContainer.getTimeOfDay();

            // A button is checked only when every bit of its value is set in the mask; for example
            // a mask of 5 checks a button valued 4 but not one valued 2.
            button.setIsChecked((current & timeOfDay) == timeOfDay);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        if (this._painButtons.contains(v)) {

            int timeOfDay = ((ContainerPain.TimeOfDay) v.getTag()).getValue();
            // The toggle adds the value when its bits are clear and subtracts it when they are
            // set: with a mask of 5 and a value of 4 this gives 1, and a second click gives 5
            // again.
            int current = this._painContainer.getTimeOfDay();

            // toggles the time-of-day flag
            this._painContainer.setTimeOfDay(current + timeOfDay * ((current & timeOfDay) == timeOfDay ? -1 : 1));
        }

        // The base handler runs for every click, including the time-of-day buttons.
        super.onClick(v);
    }

    @Override
    protected void setOutletDelegates() {
        super.setOutletDelegates();

        this._painSlider.setListener(this);

        for (CustomButton button : _painButtons)
            button.setOnClickListener(this);
    }

    @Override
    protected void removeOutletDelegates() {
        super.removeOutletDelegates();

        // Mirrors setOutletDelegates, so after removal neither the slider nor the buttons call
        // back into this template.
        this._painSlider.setListener(null);

        for (CustomButton button : _painButtons)
            button.setOnClickListener(null);
    }

    @Override
    protected void loadView() {
        super.loadView();

        addTitle(getContext().getString(R.string.PainTitle));

        this._painSlider = addSlider();

        addTitle(getContext().getString(R.string.PainTitleWhen));

        _painButtons.add(addButton(CustomButton.Types.Checkbox, R.string.PainMorning, R.drawable.icon_doku_morning, ContainerPain.TimeOfDay.Morning));
        _painButtons.add(addButton(CustomButton.Types.Checkbox, R.string.PainMidday, R.drawable.icon_doku_lunch, ContainerPain.TimeOfDay.Midday));
        _painButtons.add(addButton(CustomButton.Types.Checkbox, R.string.PainEvening, R.drawable.icon_doku_evening, ContainerPain.TimeOfDay.Evening));
        _painButtons.add(addButton(CustomButton.Types.Checkbox, R.string.PainNight, R.drawable.icon_doku_night, ContainerPain.TimeOfDay.Night));
    }

    /**
     * Tags the button with its time of day, the link that updateState and onClick rely on.
     */
    protected CustomButton addButton(CustomButton.Types type, int textResourceIdentifier, int imageResourceIdentifier, ContainerPain.TimeOfDay timeOfDay) {
        CustomButton button = addButton(type, textResourceIdentifier, imageResourceIdentifier);

        button.setTag(timeOfDay);

        return button;
    }

    // interface ICustomSliderListener

    @Override
    public void sliderValueChanged(CustomSlider slider, int value) {

        // Only the pain slider is handled; values from any other slider are ignored.
        if (slider == this._painSlider) {

            this._painContainer.setValue(value);
        }
    }

    // Private Members

    private ContainerPain _painContainer;
    private CustomSlider _painSlider;
    private ArrayList<CustomButton> _painButtons;
}
