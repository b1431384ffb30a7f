/*
 * Builds a five-row input form for a doctor's name, special field, address, mail and phone.
 * addContentToView creates one text field per row and keeps a reference to it. afterTextChanged
 * compares the base class's _currentTextField with those references to choose which container
 * setter receives the new text. Row numbers 0–4 must mean the same field in getTitleForRow,
 * addContentToView and getRowCount.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerDoctor;

public class ContainerDoctorTemplate extends ContainerTableInputBaseTemplate
{
    private ContainerDoctor _doctorContainer;
    /**
     * These fields stay null until their row is built and are compared by identity in
     * afterTextChanged.
     */
    private TextView _nameTextField;
    private TextView _specialFieldTextField;
    private TextView _addressTextField;
    private TextView _mailTextField;
    private TextView _phoneTextField;

    public ContainerDoctorTemplate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContainerDoctorTemplate(ContainerBase container, Context context, AttributeSet attrs)
    {
        super(container, context, attrs);

        _doctorContainer = (ContainerDoctor)container;

        loadView();
        viewDidLoad();
    }

    @Override
    public int getRowCount()
    {
        // Must equal the number of cases handled in getTitleForRow and addContentToView.
        return 5;
    }

    @Override
    public String getTitleForRow(int row)
    {
        // Stays null for a row outside 0–4.
        String text = null;

        switch(row)
        {
            case 0:
                text = getContext().getString(R.string.DoctorsName);
                break;
            case 1:
                text = getContext().getString(R.string.DoctorsSpecialField);
                break;
            case 2:
                text = getContext().getString(R.string.DoctorsAddress);
                break;
            case 3:
                text = getContext().getString(R.string.DoctorsMail);
                break;
            case 4:
                text = getContext().getString(R.string.DoctorsPhone);
                break;
        }

        return text;
    }

    @Override
    public void addContentToView(ViewGroup cellView, int row)
    {
        switch(row)
        {
            case 0:
                // Each field is filled with the container's current value, and its reference is
                // kept so that edits can be routed back.
                _nameTextField = addTextField(_doctorContainer.getName(), cellView);
                break;
            case 1:
                _specialFieldTextField = addTextField(_doctorContainer.getSpecialField(), cellView);
                break;
            case 2:
                _addressTextField = addTextField(_doctorContainer.getAddress(), cellView);
                break;
            case 3:
                _mailTextField = addTextField(_doctorContainer.getMail(), cellView);
                break;
            case 4:
                _phoneTextField = addTextField(_doctorContainer.getPhone(), cellView);
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // The container is updated on every text change, not only when editing ends. If
        // _currentTextField matches none of the five fields, the text is dropped.
        if (_currentTextField == _nameTextField)
            _doctorContainer.setName(s.toString());
        else if (_currentTextField == _specialFieldTextField)
            _doctorContainer.setSpecialField(s.toString());
        else if (_currentTextField == _addressTextField)
            _doctorContainer.setAddress(s.toString());
        else if (_currentTextField == _mailTextField)
            _doctorContainer.setMail(s.toString());
        else if (_currentTextField == _phoneTextField)
            _doctorContainer.setPhone(s.toString());
    }
}
