/*
 * Lists a ContainerFolder's items as table rows, using the row index to pick the item; the section
 * argument is ignored. Each item is cast to ContainerPDF, and only column 0 gets its title and
 * optional sub-header, stacked vertically.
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
import com.alsator.p537.valueObjects.ContainerFolder;
import com.alsator.p537.valueObjects.ContainerPDF;
import com.alsator.p537.view.Styles.Styles;

public class ContainerFolderTemplate extends ContainerTableBaseTemplate {

	private ContainerFolder _folderContainer;
	
	public ContainerFolderTemplate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContainerFolderTemplate(ContainerBase container, Context context, AttributeSet attr) {
		super(container, context, attr);
		_folderContainer = (ContainerFolder)container;
		
		loadView();
		viewDidLoad();
	}

	@Override
	public String getTextForHeader(int column) {
		// Every column uses the same header text.
		return getContext().getResources().getString(R.string.LibraryPrefix);
	}

	@Override
	public void addContentToView(ViewGroup cellView, int column, int section, int row) {
		// Every folder item must be a ContainerPDF, or this cast throws.
		ContainerPDF item = (ContainerPDF)_folderContainer.getItems().get(row);
		
		// The label stack fills the cell's width and is centred vertically.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		LinearLayout container = new LinearLayout(getContext());
		container.setPadding(Styles.marginSmall(), 0, Styles.marginSmall(), 0);
		container.setOrientation(LinearLayout.VERTICAL);
		cellView.addView(container, layoutParams);
		
		// Other columns receive only the empty padded container.
		if(column == 0){
			// Label width is the cell width minus the container's small padding on both sides.
			TextView textView = createLabelWithText(item.getTitle(), Styles.fontMedium(), Styles.fontSizeBig(), cellView.getWidth()-Styles.marginSmall()*2); 
			container.addView(textView);
			
			// The sub-header line is added only when it is non-null and non-empty.
			if(item.getSubHeader() != null && item.getSubHeader().length() > 0){
				textView = createLabelWithText(item.getSubHeader(), Styles.fontLight(), Styles.fontSizeMedium(), cellView.getWidth()-Styles.marginSmall()*2); 
				container.addView(textView);
			}
		}
	}
}
