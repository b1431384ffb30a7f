/*
 * Lists drugs in a two-column table. The first column shows the name and, when present, the
 * company; the second shows the interval label and the dosage. The base table asks for the column
 * count, widths, header texts and cell content. Each cell's row index selects the drug directly
 * from the container's items.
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
import com.alsator.p537.valueObjects.ContainerDrug;
import com.alsator.p537.valueObjects.ContainerDrugs;
import com.alsator.p537.view.Styles.Styles;

import java.util.Locale;

public class ContainerDrugsTemplate extends ContainerTableBaseTemplate {

	private ContainerDrugs _drugsContainer;
	
	public ContainerDrugsTemplate(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public ContainerDrugsTemplate(ContainerBase container, Context context, AttributeSet attrs){
		super(container, context, attrs);
		
		_drugsContainer = (ContainerDrugs)container;
		
		loadView();
		viewDidLoad();
	}

	@Override
	public int getColumnCount(){
		return 2;
	}

	@Override
	public int getWidthForColumn(int column){
		int fullWidth = super.getWidthForColumn(column);
		// first column takes 186 of a 306 wide design
		int firstColumnWidth = (int)(186.0 / 306.0 * fullWidth);
		
		switch (column){
			case 0:
				return firstColumnWidth;
			case 1:
				return fullWidth - firstColumnWidth - Styles.marginMinimal();
		}
		
		// Any column other than 0 or 1 gets zero width.
		return 0;
	}

	@Override
	public String getEmptyItemsText(){
		return getContext().getString(R.string.DrugsExplanationHowToAdd);
	}
	
	@Override
	public String getTextForHeader(int column){
		String result = null;
		
		switch (column){
			case 0:
				result = getContext().getString(R.string.DrugsName);
				break;
			case 1:
				result = getContext().getString(R.string.DrugsDosage);
				break;
		}
		
		return result;
	}
	
	@Override
	public void addContentToView(ViewGroup view, int column, int section, int row){
		// The section argument is ignored; the row must be a valid index into the drugs list.
		ContainerDrug drug = (ContainerDrug) _drugsContainer.getItems().get(row);
		
		// create linear layout
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setPadding(Styles.marginSmall(), 0, Styles.marginSmall(), 0);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		view.addView(linearLayout, layoutParams);
		
		// drug
		if (column == 0){
			TextView valueLabel = createLabelWithText(drug.getName(), Styles.fontMedium(), Styles.fontSizeBig(), view.getWidth() - Styles.marginSmall() * 2);
			linearLayout.addView(valueLabel);
			
			// The name is always shown, but the company only when it is non-null and non-empty.
			if (drug.getCompany() != null && drug.getCompany().length() > 0){
				valueLabel = createLabelWithText(drug.getCompany(), Styles.fontLight(), Styles.fontSizeMedium(), view.getWidth() - Styles.marginSmall() * 2);
				linearLayout.addView(valueLabel);
			}
		}else if (column == 1){
			// interval
			if (drug.getInterval() != 0){
				String localizationKey = String.format(Locale.US, "DrugsInterval%d", drug.getInterval());
				String localizedName = getContext().getString(getContext().getResources().getIdentifier(localizationKey, "string", getContext().getPackageName()));
				TextView valueLabel = createLabelWithText(localizedName, Styles.fontLight(), Styles.fontSizeMedium(), view.getWidth() - Styles.marginSmall() * 2);
				linearLayout.addView(valueLabel);
			}
			
			// dosage
			if (drug.getDosage() != null){
				TextView valueLabel = createLabelWithText(drug.getDosage(), Styles.fontLight(), Styles.fontSizeMedium(), view.getWidth() - Styles.marginSmall() * 2);
				linearLayout.addView(valueLabel);
			}
		}
	}

}
