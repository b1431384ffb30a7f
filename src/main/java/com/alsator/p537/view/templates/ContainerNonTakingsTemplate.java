/*
 * Builds the screen for recording a missed dose: a drug picker, a set of reason checkboxes and a
 * free-text field for another reason, all bound to a ContainerNonTakings. The form is rebuilt by
 * updateLayout() each time the template appears and whenever the container reports a change to
 * "availableDrugs". With no drugs available, only a note is shown and the save button and date
 * picker are hidden. Edits go straight into the container: the picker result sets the drug,
 * checkbox clicks flip bits in the reason value, and each keystroke sets the other-reason text.
 * updateState() then copies those values back into the controls.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerNonTakings;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogPickerList;
import com.alsator.p537.valueObjects.DialogPickerListItem;
import com.alsator.p537.view.Styles.Styles;
import com.alsator.p537.view.controls.CustomButton;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

public class ContainerNonTakingsTemplate extends ContainerDocumentationBaseTemplate implements TextWatcher
{
    /**
     * Same object as the container passed to the base constructor, cast so that drug, reason and
     * other-reason fields can be read and written.
     */
    private ContainerNonTakings _nonTakingsContainer;

    private TextView _drugButton;
    /**
     * Checkbox per reason; each tag holds the boxed reason bit that updateState() and onClick()
     * mask against the container's reason value.
     */
    private ArrayList<CustomButton> _reasonButtons;
    private EditText _otherReasonTextField;

    /**
     * Views this template placed in the content view, so the next updateLayout() can detach them
     * before building again.
     */
    private ArrayList<View> _nonTakingViews;

    /**
     * Picker entries keyed by their index in getAvailableDrugs(), with the drug name as the value.
     */
    private List<DialogPickerListItem> _drugItems;

    public ContainerNonTakingsTemplate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContainerNonTakingsTemplate(ContainerBase container, Context context, AttributeSet attrs)
    {
        super(container, context, attrs);

        _nonTakingsContainer = (ContainerNonTakings)container;

        _drugItems = new ArrayList<DialogPickerListItem>();
        // Builds the first set of picker items; updateLayout() builds them again from the current
        // drug list.
        for (int i = 0; i < _nonTakingsContainer.getAvailableDrugs().length; i++)
        {
            DialogPickerListItem item = new DialogPickerListItem();
            item.setKey(i);
            item.setValue(_nonTakingsContainer.getAvailableDrugs()[i]);
            _drugItems.add(item);
        }

        _reasonButtons = new ArrayList<CustomButton>();
        _nonTakingViews = new ArrayList<View>();
        loadView();
        viewDidLoad();
    }

    @Override
    protected void updateState()
    {
        super.updateState();

        if (_drugButton != null)
        {
            _drugButton.setText(_nonTakingsContainer.getDrug());
        }

        for (CustomButton reasonButton : _reasonButtons)
        {
            // A box is checked only when every bit of its tag is set in the reason value. With
            // reason 5 and a tag of 4, 5 & 4 == 4, so it is checked; with a tag of 2, 5 & 2 == 0,
            // so it is not.
            reasonButton.setIsChecked((_nonTakingsContainer.getReason() & (Integer)reasonButton.getTag()) == (Integer)reasonButton.getTag());
        }

        if (_otherReasonTextField != null)
        {
            // Text is written only when it differs from the container. Calling setText() fires
            // onTextChanged(), which writes the value back to the container, and it also moves the
            // cursor while the user is typing.
            if (_otherReasonTextField.getText() == null || _nonTakingsContainer.getReasonOther() == null || !_nonTakingsContainer.getReasonOther().equals(_otherReasonTextField.getText().toString()))
            {
                _otherReasonTextField.setText(_nonTakingsContainer.getReasonOther());
            }
        }
    }

    @Override
    public void onClick(View button)
    {
        super.onClick(button);

        if (button == _drugButton)
        {
            // The dialog opens with the current drug preselected; the choice comes back through
            // dialogDidUpdateProperty(), because this template is set as the listener.
            DialogPickerList dialog = new DialogPickerList(_drugItems, getSelectedDrugItem());
            if (_dialogCommand.canExecute(dialog))
            {
                dialog.setTitle(getContext().getString(R.string.NonTakingPickerTitle));
                dialog.setIsDeletable(false);
                dialog.setSourceView(button);
                dialog.setListener(this);
                _dialogCommand.execute(dialog);
            }
        }
        else if (_reasonButtons.contains(button))
        {
            // Toggles one reason bit. If the tag's bit is already set it is subtracted, otherwise
            // it is added. With reason 5 and tag 4, 4 & 5 > 0, so the reason becomes 5 - 4 = 1.
            // With tag 2, 2 & 5 == 0, so it becomes 5 + 2 = 7.
            _nonTakingsContainer.setReason(_nonTakingsContainer.getReason() + (((Integer)button.getTag() & _nonTakingsContainer.getReason()) > 0 ? -1 : 1) * (Integer)button.getTag());
        }
    }

    @Override
    protected void setOutletDelegates()
    {
        super.setOutletDelegates();

        if (_drugButton != null)
        {
            _drugButton.setOnClickListener(this);
        }
        for (CustomButton reasonButton : _reasonButtons)
        {
            reasonButton.setOnClickListener(this);
        }
        if (_otherReasonTextField != null)
        {
            _otherReasonTextField.addTextChangedListener(this);
        }
    }

    @Override
    protected void removeOutletDelegates()
    {
        super.removeOutletDelegates();

        if (_drugButton != null)
        {
            _drugButton.setOnClickListener(null);
        }
        for (CustomButton reasonButton : _reasonButtons)
        {
            reasonButton.setOnClickListener(null);
        }
        if (_otherReasonTextField != null)
        {
            _otherReasonTextField.removeTextChangedListener(this);
        }
    }


    /**
     * Matches the container's drug name against getAvailableDrugs() and returns the picker item at
     * that index. If no name matches, index stays 0 and the first item is returned. If there is no
     * drug or no drug list, it returns null.
     */
    public DialogPickerListItem getSelectedDrugItem()
    {
        DialogPickerListItem result = null;

        if (_nonTakingsContainer.getAvailableDrugs() != null && _nonTakingsContainer.getDrug() != null)
        {
            int index = 0;
            for (int i = 0; i < _nonTakingsContainer.getAvailableDrugs().length; i++)
            {
                if (_nonTakingsContainer.getAvailableDrugs()[i].equals(_nonTakingsContainer.getDrug()))
                {
                    index = i;
                    break;
                }
            }

            result = _drugItems.get(index);
        }

        return result;
    }

    private void hideKeyboard()
    {
        // Only acts when the free-text field holds focus; the window token of that field tells the
        // input method which window to hide.
        if (_otherReasonTextField != null && _otherReasonTextField.hasFocus())
        {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_otherReasonTextField.getWindowToken(), 0);
        }
    }

    private void updateLayout()
    {
        for (View view : _nonTakingViews)
        {
            // entries may be null or listed twice, so skip views that are already detached
            if (view != null && view.getParent() != null)
            {
                ((ViewGroup)view.getParent()).removeView(view);
            }
        }
        _nonTakingViews.clear();

        // The picker items follow the drugs available now, which may have changed since the last
        // build.
        _drugItems.clear();
        for (int i = 0; i < _nonTakingsContainer.getAvailableDrugs().length; i++)
        {
            DialogPickerListItem item = new DialogPickerListItem();
            item.setKey(i);
            item.setValue(_nonTakingsContainer.getAvailableDrugs()[i]);
            _drugItems.add(item);
        }

        // With no drugs there is nothing to record, so only a note asking the user to add drugs is
        // shown.
        if (_nonTakingsContainer.getAvailableDrugs().length == 0)
        {
            _saveButton.setVisibility(GONE);
            _datePicker.setVisibility(GONE);

            _nonTakingViews.add(addTextWithHeader(getContext().getResources().getString(R.string.Note), getContext().getResources().getString(R.string.NonTakingsAddDrugs)));
        }
        else
        {
            _datePicker.setVisibility(VISIBLE);
            // The save button stays hidden while the form is built and is shown once its top
            // margin can be set below the text field.
            _saveButton.setVisibility(GONE);

            _nonTakingViews.add(addTitle(getContext().getString(R.string.NonTakingsDrugTitle)));
            _drugButton = addPickerButton();
            _nonTakingViews.add(_drugButton);
            _drugButton.setSingleLine();
            _drugButton.setEllipsize(TextUtils.TruncateAt.MIDDLE);


            addTitle(getContext().getString(R.string.NonTakingsReasonTitle));
            _reasonButtons.add(addButtonForReason(ContainerNonTakings.ReasonForgot));
            _reasonButtons.add(addButtonForReason(ContainerNonTakings.ReasonFeel));
            _reasonButtons.add(addButtonForReason(ContainerNonTakings.ReasonEmpty));
            _reasonButtons.add(addButtonForReason(ContainerNonTakings.ReasonIntolerable));
            _reasonButtons.add(addButtonForReason(ContainerNonTakings.ReasonDoubt));

            // The reason text field goes just below the lowest view placed so far, and it takes
            // the width and height of the first reason checkbox.
            int y = getMaxYOfView(getLastViewInContentView());
            y += Styles.marginMinimal();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(_reasonButtons.get(0).getLayoutParams().width, _reasonButtons.get(0).getLayoutParams().height);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = y;

            RelativeLayout reasonContainer = new RelativeLayout(getContext());
            reasonContainer.setBackgroundColor(Styles.colorDorvizaDark());
            reasonContainer.setPadding(Styles.marginBig(), Styles.marginWindow(), Styles.marginWindow(), Styles.marginWindow());

            _contentView.addView(reasonContainer, layoutParams);

            _nonTakingViews.add(reasonContainer);

            _otherReasonTextField = new EditText(getContext());
            _otherReasonTextField.setBackgroundColor(Color.WHITE);
            _otherReasonTextField.setTypeface(Styles.fontLight());
            _otherReasonTextField.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeBig());
            _otherReasonTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            _otherReasonTextField.setPadding(Styles.marginWindow(), 0, Styles.marginWindow(), 0);

            reasonContainer.addView(_otherReasonTextField, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            // The save button is placed below the reason container that was just added.
            y = getMaxYOfView(getLastViewInContentView());
            y += Styles.marginMedium();

            _saveButton.setVisibility(VISIBLE);

            ((RelativeLayout.LayoutParams)_saveButton.getLayoutParams()).topMargin = y;
        }

        // The scroll size is recomputed for the new content, and then the new controls are filled
        // from the container.
        updateScrollViewContentSize();
        updateState();
    }

    @Override
    public void templateWillAppear()
    {
        super.templateWillAppear();

        // The form is rebuilt on every appearance, so changes to the drug list made while the
        // template was hidden are shown.
        updateLayout();
    }

    @Override
    public void templateWillDisappear()
    {
        super.templateWillDisappear();

        // Closes the on-screen keyboard if the other-reason field still has focus.
        hideKeyboard();
    }

    @Override
    protected TextView addTitle(String text)
    {
        TextView label = super.addTitle(text);

        // Titles are recorded so that updateLayout() removes them on the next rebuild.
        _nonTakingViews.add(label);

        return label;
    }

    protected CustomButton addButtonForReason(int reason)
    {
        // The label is a string resource found by name, "NonTakingsReason" followed by the reason
        // number, through getIdentifier().
        String locKey = "NonTakingsReason" + reason;
        CustomButton button = addButton(CustomButton.Types.Checkbox, getContext().getResources().getIdentifier(locKey, "string", getContext().getPackageName()));
        button.setTag((Integer)reason);

        _reasonButtons.add(button);

        _nonTakingViews.add(button);

        return button;
    }

    @Override
    public void dialogDidUpdateProperty(final DialogBase dialog, final String propertyName)
    {
        super.dialogDidUpdateProperty(dialog, propertyName);

        // Only a saved picker dialog opened from the drug button changes the drug; the name stored
        // is the value of the chosen item.
        if (dialog instanceof DialogPickerList && propertyName.equals("state"))
        {
            if (dialog.getState() == DialogBase.States.Saved)
            {
                if (dialog.getSourceView() == _drugButton)
                {
                    _nonTakingsContainer.setDrug(((DialogPickerList)dialog).getItem().getValue());
                }
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        super.propertyChange(event);

        if (event.getSource() == _nonTakingsContainer)
        {
            // Changes to any other container property close the keyboard. A "reasonOther" change
            // is skipped, because typing in the text field produces exactly that change.
            if (!event.getPropertyName().equals("reasonOther"))
            {
                hideKeyboard();
            }

            // A new drug list needs new picker items and may switch between the note and the full
            // form, so the whole layout is rebuilt.
            if (event.getPropertyName().equals("availableDrugs"))
            {
                updateLayout();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Each keystroke stores the field's full text in the container.
        _nonTakingsContainer.setReasonOther(s.toString());
    }
}
