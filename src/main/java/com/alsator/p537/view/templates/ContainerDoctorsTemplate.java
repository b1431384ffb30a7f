/*
 * Shows the doctors as a single-column list. Each row shows the name in a large medium-weight font
 * and, when present, the special field below it in a lighter font. When there are no items, the
 * empty text explains how to add a doctor.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerDoctor;
import com.alsator.p537.valueObjects.ContainerDoctors;
import com.alsator.p537.view.Styles.Styles;

public class ContainerDoctorsTemplate extends ContainerTableBaseTemplate
{
    private ContainerDoctors _doctorsContainer;

    public ContainerDoctorsTemplate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContainerDoctorsTemplate(ContainerBase container, Context context, AttributeSet attrs)
    {
        super(container, context, attrs);

        _doctorsContainer = (ContainerDoctors) container;

        loadView();
        viewDidLoad();
    }

    @Override
    public String getEmptyItemsText()
    {
        return getContext().getString(R.string.DoctorsExplanationHowToAdd);
    }

    @Override
    public String getTextForHeader(int column)
    {
        // Every column shares the same header text.
        return getContext().getString(R.string.DoctorsName);
    }

    @Override
    public void addContentToView(ViewGroup cellView, int column, int section, int row)
    {
        // The row indexes the container's item list directly; column and section are not used.
        ContainerDoctor doctor = (ContainerDoctor) _doctorsContainer.getItems().get(row);

        // add text label
        TextView label;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        LinearLayout view = new LinearLayout(getContext());
        view.setPadding(Styles.marginSmall(), 0, Styles.marginSmall(), 0);
        view.setOrientation(LinearLayout.VERTICAL);
        cellView.addView(view, layoutParams);

        // The label width is the cell's current width minus the small padding on both sides.
        label = createLabelWithText(doctor.getName(), Styles.fontMedium(), Styles.fontSizeBig(), cellView.getWidth() - Styles.marginSmall() * 2);
        view.addView(label);

        // The second line is skipped when the special field is null or empty, leaving only the
        // name.
        if (doctor.getSpecialField() != null && doctor.getSpecialField().length() > 0)
        {
            label = createLabelWithText(doctor.getSpecialField(), Styles.fontLight(), Styles.fontSizeMedium(), cellView.getWidth() - Styles.marginSmall() * 2);
            view.addView(label);
        }
    }
}
