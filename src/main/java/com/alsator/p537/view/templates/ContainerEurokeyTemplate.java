/*
 * Shows a ContainerEurokey location as a five-row table (name, address, distance, type, info),
 * plus an action button that starts routing from the user's location to the location.
 * getTextForRow supplies each row's text, both for measuring row height and for filling the cell.
 * A row with null or empty text shows a missing-property string instead.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerEurokey;
import com.alsator.p537.view.Styles.Styles;
import com.alsator.p537.view.controls.CustomButton;
import com.alsator.p537.view.controls.CustomButton.Types;

public class ContainerEurokeyTemplate extends	ContainerTableInputBaseTemplate {

	private ContainerEurokey _eurokeyContainer;
	
	private CustomButton _buttonRoute;
	
	/**
	 * Row indices shared by getTitleForRow and getTextForRow; getRowCount must return their count,
	 * 5.
	 */
	private final int RowName = 0;
	private final int RowAddress = 1;
	private final int RowDistance = 2;
	private final int RowType = 3;
	private final int RowInfo = 4;
	
	
	public ContainerEurokeyTemplate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContainerEurokeyTemplate(ContainerBase container, Context context, AttributeSet attrs) {
		super(container, context, attrs);
		_eurokeyContainer = (ContainerEurokey)container;
		
		loadView();
		viewDidLoad();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if(v == _buttonRoute){
			startRoutingTo(_eurokeyContainer.getName(),_eurokeyContainer.getUserLocation(), _eurokeyContainer.getLocation());
		}
	}
	
	@Override
	protected void updateLayout() {
		super.updateLayout();
		// The previous route button is removed from its parent before a new one is added, so
		// repeated layout passes do not stack buttons.
		if(_buttonRoute != null){
			((ViewGroup)_buttonRoute.getParent()).removeView(_buttonRoute);
		}
		_buttonRoute = addButton(Types.Action, R.string.ToiletShowRoute);
	}

	@Override
	protected int getRowCount() {
		return 5;
	}
	
	@Override
	protected int getHeightForRow(int row) {
		// The base height is kept unless the row's text, measured at the value-column width minus
		// two small margins, is taller. In that case the measured height plus both margins is
		// used.
		int height = super.getHeightForRow(row);
		String text = getTextForRow(row);
		TextView textView = addLabel(text, null);
		RelativeLayout.LayoutParams layoutParams = measureViewWithMaxWidth(textView, getWidthForValuesColumn() - Styles.marginSmall()*2);
		layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		
		if(layoutParams.height > height){
			height = layoutParams.height + Styles.marginSmall()*2;
		}
		
		return height;
	}

	@Override
	protected String getTitleForRow(int row) {
		int resId = 0;
		switch (row) {
		case RowName:
			resId = R.string.LocationName;
			break;
		case RowAddress:
			resId = R.string.LocationAddress;
			break;
		case RowDistance:
			resId = R.string.LocationDistance;
			break;
		case RowType:
			resId = R.string.SymptomsOtherTitle;
			break;
		case RowInfo:
			resId = R.string.LocationInfo;
			break;
		default:
			break;
		}
		
		// Unknown rows get no title (null).
		return resId > 0 ? getContext().getResources().getString(resId) : null;
	}

	@Override
	protected void addContentToView(ViewGroup cellView, int row) {
		String text = getTextForRow(row);
		// Null or empty values show the missing-property text instead.
		if(text == null || text.length() == 0){
			text = getContext().getString(R.string.ToiletPropertyMissing);
		}
		addLabel(text, cellView);
	}
	
	private String getTextForRow(int row){
		String text = null;
		
		switch (row) {
		case RowName:
			text = _eurokeyContainer.getName();
			break;
		case RowAddress:
			text = _eurokeyContainer.getAddress();
			break;
		case RowDistance:
			String unit = getContext().getString(R.string.UnitMetreShort);
			double distance = _eurokeyContainer.getDistance();
			// Distances over 1000 are divided by 1000 and labelled with the kilometre unit. %.0f
			// rounds, so 1500 shows "2" with the km unit, while 1000 stays "1000" with the metre
			// unit.
			if(distance > 1000){
				distance = distance / 1000;
				unit = getContext().getString(R.string.UnitKiloMetreShort);
			}
			unit = " " + unit;
			
			text = String.format("%.0f", distance) + unit;
			break;
		case RowType:
			text = _eurokeyContainer.getType();
			break;
		case RowInfo:
			// The info row always shows a fixed link string, not container data.
			text = getContext().getString(R.string.LocationLink);
			break;
		default:
			break;
		}
		
		return text;
	}
}
