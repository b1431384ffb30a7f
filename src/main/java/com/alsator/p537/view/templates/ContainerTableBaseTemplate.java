/*
 * Lays out a grid of clickable cells below whatever views the content area already holds, with one
 * row per item of the container's observable list, and turns a tap on a cell into the container's
 * select command for that row's item. templateWillAppear subscribes to the item collection and
 * builds the table. After that, every add, remove, replace or clear notification tears the table
 * down and rebuilds it through updateLayout, until templateWillDisappear unsubscribes. Column
 * count, widths, header text and cell contents come from overridable hooks. Their defaults give
 * one full-width column with empty cells, so subclasses fill the table by overriding them.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerListBase;
import com.alsator.p537.valueObjects.ContainerListItemBase;
import com.alsator.p537.valueObjects.ObservableCollection;
import com.alsator.p537.view.Styles.Styles;

import java.util.ArrayList;
import java.util.Collection;

public class ContainerTableBaseTemplate extends ContainerBaseTemplate implements ObservableCollection.IObservableCollectionListener<ContainerListItemBase>
{

    /**
     * Only the three-argument constructor sets this field and the two lists below. updateLayout
     * and onClick read all three, so they need that constructor.
     */
    ContainerListBase _tableContainer;
    /**
     * Holds the cells whose taps select an item. onClick ignores any view not in this list beyond
     * passing it to super.
     */
    ArrayList<View> _buttons;
    /**
     * Holds every view updateLayout added (the header, the cells or the empty note), so the next
     * rebuild removes exactly these and leaves the base template's other views in place.
     */
    ArrayList<View> _tableViews;

    public ContainerTableBaseTemplate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContainerTableBaseTemplate(ContainerBase container, Context context, AttributeSet attrs)
    {
        super(container, context, attrs);

        _tableContainer = (ContainerListBase) container;
        _buttons = new ArrayList<>();
        _tableViews = new ArrayList<>();
    }

    // ----------------------------------------------------------------------------------------
    //  Public Methods
    // ----------------------------------------------------------------------------------------

    @Override
    public void onClick(View button)
    {
        super.onClick(button);

        // The tag holds the row index set in updateLayout, so it indexes straight into the current
        // item list. Cells in every section carry the same row tags, so they select the same item.
        if (_buttons.contains(button))
        {
            Object item = _tableContainer.getItems().get((int) button.getTag());
            // The command may refuse the item, and then the tap does nothing beyond the base
            // handling.
            if (_tableContainer.getSelectCommand().canExecute(item))
            {
                _tableContainer.getSelectCommand().execute(item);
            }
        }
    }

    public void updateLayout()
    {
        // remove existing views
        while (_tableViews.size() > 0)
        {
            _contentView.removeView(_tableViews.get(0));
            _tableViews.remove(0);
        }
        _buttons.clear();

        if (_tableContainer.getItems().size() != 0)
        {
            // get previous view
            View lastView = _contentView.getChildCount()==0 ? null : _contentView.getChildAt(_contentView.getChildCount() - 1);

            // navigate to new position
            int y = Styles.marginWindow();
            // Example: marginWindow 16, a last view with topMargin 40 and height 100 gives a
            // header top of 16 + 40 + 100 = 156.
            if (lastView != null)
            {
                RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) lastView.getLayoutParams());
                y += layoutParams.topMargin;
                y += layoutParams.height;
            }

            // create header
            RelativeLayout headerView = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getHeightForHeader());
            layoutParams.topMargin = y;
            _contentView.addView(headerView, layoutParams);
            _tableViews.add(headerView);

            // Columns start at the window margin with marginMinimal between neighbours. With
            // marginWindow 16, marginMinimal 2 and two columns 100 wide, column 0 sits at x 16 and
            // column 1 at 16 + 100 + 2 = 118.
            int x = Styles.marginWindow();

            // fill headers
            for (int column = 0; column < getColumnCount(); column++)
            {
                int columnWidth = getWidthForColumn(column);

                if (column > 0) x += Styles.marginMinimal();
                // The header cell gets y 0 because it is positioned inside headerView, not inside
                // the content view.
                RelativeLayout columnView = createColumnHeaderWithFrame(x, 0, columnWidth, headerView.getLayoutParams().height, getTextForHeader(column));
                headerView.addView(columnView);
                addContentToHeaderView(columnView, column);

                x += columnWidth;
            }
            y += headerView.getLayoutParams().height;

            // table content
            y += Styles.marginMinimal();
            // Rows start one marginMinimal below the header. Each section repeats every item row,
            // so 2 sections and 3 items stack six rows.
            for (int section = 0; section < getSectionsCount(); section++)
            {
                // create row
                for (int row = 0; row < _tableContainer.getItems().size(); row++)
                {
                    int rowHeight = getHeightForRow(row);
                    // The gap goes only between rows of one section; the first row of the next
                    // section follows the previous row directly.
                    if (row > 0) y += Styles.marginMinimal();
                    x = Styles.marginWindow();

                    // setup cell
                    for (int column = 0; column < getColumnCount(); column++)
                    {
                        int columnWidth = getWidthForColumn(column);
                        if (column > 0) x += Styles.marginMinimal();

                        layoutParams = new RelativeLayout.LayoutParams(columnWidth, getHeightForRow(row));
                        layoutParams.leftMargin = x;
                        layoutParams.topMargin = y;

                        // create cell view
                        RelativeLayout view = new RelativeLayout(getContext());
                        // onClick reads back only the row index, not the section or the column.
                        view.setTag(row);
                        view.setBackgroundColor(Styles.colorDorvizaLight());
                        view.setOnClickListener(this);
                        _contentView.addView(view, layoutParams);
                        _tableViews.add(view);

                        _buttons.add(view);

                        // add content to cell
                        addContentToView(view, column, section, row);

                        x += columnWidth;
                    }

                    y += rowHeight;
                }
            }
        }
        else
        {
            // With no items, a note showing the subclass's empty text takes the table's place. The
            // returned view is tracked so the next rebuild removes it.
            _tableViews.add(addTextWithHeader(getContext().getString(R.string.Note), getEmptyItemsText()));
        }

        // These call the base versions directly rather than this class's overrides. This class's
        // templateWillAppear calls updateLayout, so going through it would recurse without end,
        // and this class's templateWillDisappear would drop the collection listener.
        super.templateWillDisappear();
        super.templateWillAppear();
    }

    @Override
    public void templateWillAppear()
    {
        super.templateWillAppear();

        // Subscribing before the first build means each later collection change triggers a full
        // rebuild.
        _tableContainer.getItems().addListener(this);
        updateLayout();
    }

    @Override
    public void templateWillDisappear()
    {
        super.templateWillDisappear();

        _tableContainer.getItems().removeListener(this);
    }

    @SuppressWarnings("SameParameterValue")
    public RelativeLayout createColumnHeaderWithFrame(int x, int y, int width, int height, String text)
    {
        // create view
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        RelativeLayout view = new RelativeLayout(getContext());
        view.setLayoutParams(layoutParams);

        // create label
        TextView label = new TextView(getContext());
        label.setPadding(Styles.marginSmall(), 0, Styles.marginSmall(), 0);
        label.setBackgroundColor(Styles.colorDorvizaDark());
        label.setTextColor(Color.WHITE);
        label.setSingleLine();
        label.setText(text);
        label.setTypeface(Styles.fontMedium());
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeMedium());
        label.setGravity(Gravity.CENTER_VERTICAL);
        view.addView(label, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        return view;
    }

    /**
     * Builds a transparent, black, single-line label that is maxWidth pixels wide and as tall as
     * its text. The label is not attached to any parent.
     */
    public TextView createLabelWithText(String text, Typeface font, int fontSize, int maxWidth)
    {
        // create label
        TextView label = new TextView(getContext());
        label.setBackgroundColor(0);
        label.setTextColor(Color.BLACK);
        label.setSingleLine();
        label.setText(text);
        label.setTypeface(font);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        label.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(maxWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(layoutParams);

        return label;
    }

    // ----------------------------------------------------------------------------------------
    //  Overridable Methods
    // ----------------------------------------------------------------------------------------

    public String getEmptyItemsText()
    {
        return null;
    }

    public int getColumnCount()
    {
        return 1;
    }

    @SuppressWarnings("unused")
    public int getWidthForColumn(int column)
    {
        // The default single column spans the screen minus the window margin on both sides, read
        // from the dimension resource.
        return Styles.screenWidth() - ((int) getContext().getResources().getDimension(R.dimen.marginWindow) * 2);
    }

    public String getTextForHeader(int column)
    {
        return null;
    }

    /**
     * Hook called after each header cell is attached, for extra content inside it. The default
     * adds nothing.
     */
    public void addContentToHeaderView(RelativeLayout headerView, int column)
    {

    }

    /**
     * Number of times the full set of item rows is repeated in updateLayout.
     */
    public int getSectionsCount()
    {
        return 1;
    }

    public int getHeightForHeader()
    {
        return (int) getContext().getResources().getDimension(R.dimen.tableHeightHeader);
    }

    public String getTextForSection(int section)
    {
        return null;
    }

    public int getHeightForRow(@SuppressWarnings("unused") int row)
    {
        return (int) getContext().getResources().getDimension(R.dimen.tableHeightRow);
    }

    @SuppressWarnings("unused")
    public void addContentToView(ViewGroup cellView, int column, int section, int row)
    {

    }

    // ----------------------------------------------------------------------------------------
    //  IObservableCollectionListener
    // ----------------------------------------------------------------------------------------

    @Override
    public void observableCollectionDidAddObject(ObservableCollection<ContainerListItemBase> collection, ContainerListItemBase object)
    {
        // Every collection change, whatever its kind, rebuilds the whole table rather than
        // patching single rows.
        updateLayout();
    }

    @Override
    public void observableCollectionDidAddObjects(ObservableCollection<ContainerListItemBase> collection, Collection<? extends ContainerListItemBase> objects)
    {
        updateLayout();
    }

    @Override
    public void observableCollectionDidRemoveObject(ObservableCollection<ContainerListItemBase> collection, ContainerListItemBase object)
    {
        updateLayout();
    }

    @Override
    public void observableCollectionDidReplaceObjects(ObservableCollection<ContainerListItemBase> collection, Collection<? extends ContainerListItemBase> oldObjects, Collection<? extends ContainerListItemBase> newObjects)
    {
        updateLayout();
    }

    @Override
    public void observableCollectionDidClear(ObservableCollection<ContainerListItemBase> collection)
    {
        updateLayout();
    }
}
