/*
 * Lists patient files as a table: each row shows a file's name and, when present, its category
 * field, both taken from the matching item in the ContainerPatientFiles. Every column uses the
 * same header text. Property-change events from individual patient files trigger a relayout.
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
import com.alsator.p537.valueObjects.ContainerPatientFile;
import com.alsator.p537.valueObjects.ContainerPatientFiles;
import com.alsator.p537.view.Styles.Styles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Represents the template for patient files.
 *
 */
public class ContainerPatientFilesTemplate extends ContainerTableBaseTemplate implements PropertyChangeListener {

    /**
     * Staticly creates ContainerPatientFilesTemplate in <xyz>.xml.
     * 
     * @param context
     *            The context of the view.
     * @param attrs
     *            The attributes.
     */
    public ContainerPatientFilesTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the ContainerPatientFilesTemplate.
     * 
     * @param container
     *            The container which will provide the content.
     * @param context
     *            The context of the view.
     * @param attrs
     *            The attributes.
     */
    public ContainerPatientFilesTemplate(ContainerBase container, Context context, AttributeSet attrs) {
        super(container, context, attrs);

        // The container must be a ContainerPatientFiles, or this cast throws ClassCastException.
        this._patientFilesContainer = (ContainerPatientFiles) container;

        this.loadView();
        this.viewDidLoad();
    }

    @Override
    public String getEmptyItemsText() {
        return getContext().getString(R.string.PatientFileExplanationHowToAdd);
    }

    @Override
    public String getTextForHeader(int column) {
        // The column argument is ignored, so every column gets the file-name header.
        return getContext().getString(R.string.PatientFileName);
    }

    @Override
    public void addContentToView(ViewGroup cellView, int column, int section, int row) {
        // Only the row index selects the item; column and section are ignored, and each item is
        // expected to be a ContainerPatientFile.
        ContainerPatientFile patientFile = (ContainerPatientFile) this._patientFilesContainer.getItems().get(row);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        LinearLayout layout = new LinearLayout(getContext());
        // Padding of marginSmall on each side matches the label width passed below, which is the
        // cell width minus twice that margin.
        layout.setPadding(Styles.marginSmall(), 0, Styles.marginSmall(), 0);
        layout.setOrientation(LinearLayout.VERTICAL);
        cellView.addView(layout, layoutParams);

        TextView label = createLabelWithText(patientFile.getName(), Styles.fontMedium(), Styles.fontSizeBig(), cellView.getWidth()
                - Styles.marginSmall() * 2);
        layout.addView(label);

        // A null or empty category adds no second label, leaving the name alone in the vertically
        // centred block.
        if (patientFile.getCategoryField() != null && patientFile.getCategoryField().length() > 0) {
            label = createLabelWithText(patientFile.getCategoryField(), Styles.fontLight(), Styles.fontSizeMedium(),
                    cellView.getWidth() - Styles.marginSmall() * 2);
            layout.addView(label);
        }
    }

    // PropertyChangeListener

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only changes whose source is a single patient file rebuild the layout; events from other
        // sources are ignored.
        if (event.getSource() instanceof ContainerPatientFile) {
            this.updateLayout();
        }
    }

    // Private Members

    private ContainerPatientFiles _patientFilesContainer;

}
