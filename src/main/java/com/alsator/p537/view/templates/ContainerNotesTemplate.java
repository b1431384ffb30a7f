/*
 * Lists the notes of one category as a table, with one cell per note. Each cell shows the note's
 * name above its text. The header shows the category's title when it has no notes, and its name
 * with the count otherwise. For example, a category named "Doctor" with 3 notes shows "Doctor
 * (3)".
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
import com.alsator.p537.valueObjects.ContainerNote;
import com.alsator.p537.valueObjects.ContainerNotes;
import com.alsator.p537.valueObjects.ContainerNotesCategories;
import com.alsator.p537.view.Styles.Styles;

public class ContainerNotesTemplate extends ContainerTableBaseTemplate
{
    private ContainerNotes _notesContainer;

    public ContainerNotesTemplate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContainerNotesTemplate(ContainerBase container, Context context, AttributeSet attrs)
    {
        super(container, context, attrs);

        _notesContainer = (ContainerNotes)container;
        loadView();
        viewDidLoad();
    }

    @Override
    public String getEmptyItemsText()
    {
        // The food category gets its own explanation text when the list is empty.
        return _notesContainer.getCategoryId() == ContainerNotesCategories.CategoryIdFood ? getContext().getString(R.string.NotesFoodsExplanationHowToAdd) : getContext().getString(R.string.NotesExplanationHowToAdd);
    }

    @Override
    public String getTextForHeader(int column)
    {
        return _notesContainer.getItems().size() == 0 ? _notesContainer.getTitle() : String.format("%s (%d)", _notesContainer.getName(), _notesContainer.getItems().size());
    }

    @Override
    public void addContentToView(ViewGroup cellView, int column, int section, int row)
    {
        // The row number indexes getItems() directly; column and section do not change what is
        // shown.
        ContainerNote noteContainer = (ContainerNote)_notesContainer.getItems().get(row);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // A vertical layout centred in the cell stacks the name label above the text label, and
        // both wrap to the cell's width.
        LinearLayout view = new LinearLayout(getContext());
        view.setPadding(Styles.marginSmall(), 0, Styles.marginSmall(), 0);
        view.setOrientation(LinearLayout.VERTICAL);

        cellView.addView(view, layoutParams);

        TextView label = createLabelWithText(noteContainer.getName(), Styles.fontMedium(), Styles.fontSizeBig(), cellView.getLayoutParams().width);
        view.addView(label);

        label = createLabelWithText(noteContainer.getText(), Styles.fontMedium(), Styles.fontSizeBig(), cellView.getLayoutParams().width);
        view.addView(label);
    }
}
