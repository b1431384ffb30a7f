/*
 * Shows one big button per notes category, each with a round count badge at its right edge. A
 * button is enabled when the select command of the categories container can run for that category,
 * and a click runs that command. While the template is visible, it listens to every category and
 * refreshes all badges and enabled states when any category's "itemsCount" changes. Buttons,
 * badges and categories are matched by list position.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerNotes;
import com.alsator.p537.valueObjects.ContainerNotesCategories;
import com.alsator.p537.view.Styles.Styles;
import com.alsator.p537.view.controls.CustomButton;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class ContainerNotesCategoriesTemplate extends ContainerBaseTemplate implements PropertyChangeListener
{
    private ContainerNotesCategories _categoriesContainer;

    /**
     * Parallel to _notesLabels and to getCategories(): index i in each refers to the same
     * category.
     */
    private List<View> _notesButtons;
    private List<TextView> _notesLabels;

    public ContainerNotesCategoriesTemplate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContainerNotesCategoriesTemplate(ContainerBase container, Context context, AttributeSet attrs)
    {
        super(container, context, attrs);

        // The container and both lists are set before loadView(), which reads the container and
        // fills the lists.
        _categoriesContainer = (ContainerNotesCategories)container;

        _notesButtons = new ArrayList<View>();
        _notesLabels = new ArrayList<TextView>();

        loadView();
        viewDidLoad();
    }

    protected void updateState()
    {
        for (int i = 0; i < _notesButtons.size(); i++)
        {
            View button = _notesButtons.get(i);
            TextView label = _notesLabels.get(i);
            // Relies on getCategories() being in the same order as when loadView() created the
            // buttons.
            ContainerNotes categoryContainer = _categoriesContainer.getCategories()[i];

            button.setEnabled(_categoriesContainer.getSelectCommand().canExecute(categoryContainer));
            label.setText(String.valueOf(categoryContainer.getItemsCount()));
        }
    }

    @Override
    public void onClick(View button)
    {
        super.onClick(button);

        if (_notesButtons.contains(button))
        {
            // The button's position in the list gives the category to select.
            int index = _notesButtons.indexOf(button);
            ContainerNotes containerNotes = _categoriesContainer.getCategories()[index];

            _categoriesContainer.getSelectCommand().execute(containerNotes);
        }
    }

    @Override
    public void templateWillAppear()
    {
        super.templateWillAppear();

        for (ContainerNotes categoryContainer : _categoriesContainer.getCategories())
        {
            // Listeners are added on appear and removed on disappear, so badge updates only happen
            // while the template is visible.
            categoryContainer.addPropertyChangeListener(this);
        }

        updateState();
    }

    @Override
    public void templateWillDisappear()
    {
        super.templateWillDisappear();

        for (ContainerNotes categoryContainer : _categoriesContainer.getCategories())
        {
            categoryContainer.removePropertyChangeListener(this);
        }
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        for (int i = 0; i < _categoriesContainer.getCategories().length; i++)
        {
            ContainerNotes containerNotes = _categoriesContainer.getCategories()[i];
            int categoryImageResId = 0;

            // Chooses an icon by category id; an id not listed here leaves the resource id at 0.
            switch (containerNotes.getCategoryId())
            {
                case ContainerNotesCategories.CategoryIdAll:
                    categoryImageResId = R.drawable.icon_all_notes;
                    break;

                case ContainerNotesCategories.CategoryIdGeneral:
                    categoryImageResId = R.drawable.icon_general_notes;
                    break;

                case ContainerNotesCategories.CategoryIdDoctor:
                    categoryImageResId = R.drawable.icon_notes_doctor;
                    break;

                case ContainerNotesCategories.CategoryIdDrugs:
                    categoryImageResId = R.drawable.icon_drugs;
                    break;

                case ContainerNotesCategories.CategoryIdSymptoms:
                    categoryImageResId = R.drawable.icon_symptoms;
                    break;

                case ContainerNotesCategories.CategoryIdFood:
                    categoryImageResId = R.drawable.icon_food;
                    break;
            }

            createButtonWithTitle(containerNotes.getName(), categoryImageResId);
        }
    }

    private View createButtonWithTitle(String title, int imageResId)
    {
        CustomButton button = addButton(CustomButton.Types.Big, title, imageResId);
        _notesButtons.add(button);

        // The badge is sized by the count-label dimensions and sits centred vertically against the
        // button's right edge, inset by a small margin.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.buttonCountLabelWidth), getContext().getResources().getDimensionPixelSize(R.dimen.buttonCountLabelHeight));
        layoutParams.rightMargin = Styles.marginSmall();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        TextView label = new TextView(getContext());
        label.setBackgroundResource(R.drawable.background_layer_round);
        label.setTextColor(Color.WHITE);
        label.setTypeface(Styles.fontMedium());
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeMedium());
        label.setGravity(Gravity.CENTER);
        label.setPadding(Styles.marginMinimal(), Styles.marginMinimal(), Styles.marginMinimal(), Styles.marginMinimal());

        button.addView(label, layoutParams);

        _notesLabels.add(label);

        return button;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        // Any category's count change refreshes every button and badge, not just the one that
        // changed.
        if (event.getSource() instanceof ContainerNotes)
        {
            if (event.getPropertyName().equals("itemsCount"))
            {
                updateState();
            }
        }
    }
}
