/*
 * Shows one toilet container as a seven-row table of name, amenity, address, distance, rating,
 * opening hours and audience icons. Below it sits a route button and, when the container offers a
 * report command, three report buttons. The row constants give each row its index; getTitleForRow,
 * getHeightForRow and addContentToView all switch on them. The text rows share getTextForRow, so
 * the measured height and the shown label come from the same string. Clicks either start routing
 * to the container's location or pass a report reason to its report command.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerToilet;
import com.alsator.p537.view.Styles.Styles;
import com.alsator.p537.view.controls.CustomButton;

import java.util.ArrayList;

public class ContainerToiletTemplate extends ContainerTableInputBaseTemplate
{	
	/**
	 * The container passed to the constructor, cast to its toilet type; it stays null for views
	 * built through the two-argument constructor.
	 */
	private ContainerToilet _toiletContainer;
	
	private CustomButton _buttonRoute;
	private CustomButton _buttonMissing;
	private CustomButton _buttonDirty;
	private CustomButton _buttonBroken;

	/**
	 * Row indices run consecutively from 0 to 6. RowElse must stay last because getRowCount
	 * derives the count from it; a row added after it would not be shown.
	 */
	private final int RowName = 0;
	private final int RowAmenity = RowName+1;
	private final int RowAddress = RowAmenity+1;
	private final int RowDistance = RowAddress+1;
	private final int RowRating = RowDistance+1;
	private final int RowOpeningHours = RowRating+1;
	private final int RowElse = RowOpeningHours+1;

	//-----------------------------------------------------------------------------------------------------------
	// constructor
	//-----------------------------------------------------------------------------------------------------------

	public ContainerToiletTemplate(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ContainerToiletTemplate(ContainerBase container, Context context, AttributeSet attrs)
	{
		super(container, context, attrs);	
		_toiletContainer = (ContainerToilet)container;
		loadView();
		viewDidLoad();
	}

	//-----------------------------------------------------------------------------------------------------------
	// event handler
	//-----------------------------------------------------------------------------------------------------------

	@Override
	public void onClick(View button)
	{
		// The base class handles its own buttons first; the toilet buttons below are matched by
		// identity.
		super.onClick(button);

		if (button == _buttonRoute)
		{
			startRoutingTo(_toiletContainer.getName(), _toiletContainer.getUserLocation(), _toiletContainer.getLocation());
		}
		else if ((button == _buttonBroken) || (button == _buttonDirty) || (button == _buttonMissing))
		{
			// Starts at 0 but is always replaced, since this branch is only entered for one of the
			// three report buttons.
			int reason = 0;

			if (button == _buttonDirty) reason = ContainerToilet.ReportReasonDirty;
			else if (button == _buttonBroken) reason = ContainerToilet.ReportReasonBroken;
			else if (button == _buttonMissing) reason = ContainerToilet.ReportReasonMissing;

			// The command decides whether the report may be sent now; when canExecute refuses, the
			// click does nothing.
			if (_toiletContainer.getCommandReport().canExecute(reason))
			{
				_toiletContainer.getCommandReport().execute(reason);
			}
		}
	}

	//-----------------------------------------------------------------------------------------------------------
	// layout
	//-----------------------------------------------------------------------------------------------------------

	@Override
	protected void updateLayout()
	{
		super.updateLayout();

		// Each layout pass detaches the previous button from its parent before creating a new one,
		// so repeated passes do not stack duplicate buttons.
		if (_buttonRoute != null) ((ViewGroup)_buttonRoute.getParent()).removeView(_buttonRoute);
		_buttonRoute = addButton(CustomButton.Types.Action, R.string.ToiletShowRoute);

		if (_buttonBroken != null) ((ViewGroup)_buttonBroken.getParent()).removeView(_buttonBroken);
		if (_buttonMissing != null) ((ViewGroup)_buttonMissing.getParent()).removeView(_buttonMissing);
		if (_buttonDirty != null) ((ViewGroup)_buttonDirty.getParent()).removeView(_buttonDirty);

		// Report buttons are only recreated when the container has a report command; without one
		// they were just removed above.
		if (_toiletContainer.getCommandReport() != null)
		{
			_buttonMissing = addButton(CustomButton.Types.Action, R.string.ToiletReportMissing);
			_buttonDirty = addButton(CustomButton.Types.Action, R.string.ToiletReportDirty);
			_buttonBroken = addButton(CustomButton.Types.Action, R.string.ToiletReportBroken);
		}
	}
	
	@Override
	protected int getRowCount()
	{
		// Seven rows: indices 0 through RowElse (6).
		return RowElse + 1;
	}
	
	@Override
	protected int getHeightForRow(int row)
	{
		int height = super.getHeightForRow(row);
		
		// Rating and audience rows hold icons, so they keep the base height; text rows may grow.
		// Example: a base height of 40, a wrapped label measuring 60 and a small margin of 5 give
		// 60 + 10 = 70, while a label measuring 30 leaves 40.
		if ((row != RowRating) && (row != RowElse))
		{
			String text = getTextForRow(row);
			TextView label = addLabel(text, null);
			RelativeLayout.LayoutParams layoutParams = measureViewWithMaxWidth(label, getWidthForValuesColumn());
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			if (layoutParams.height > height) height = layoutParams.height + (Styles.marginSmall() * 2);
		}

		return height;
	}
	
	@Override
	protected String getTitleForRow(int row)
	{
		int resId = 0;

		switch (row)
		{
			case RowName: resId = R.string.LocationName; break;
			case RowAmenity: resId = R.string.ToiletAmenity; break;
			case RowAddress: resId = R.string.LocationAddress; break;
			case RowDistance: resId = R.string.LocationDistance; break;
			case RowRating: resId = R.string.ToiletRating; break;
			case RowOpeningHours: resId = R.string.ToiletOpeningHours; break;
			case RowElse: resId = R.string.ToiletElse; break;
		}

		// An unknown row leaves resId at 0 and yields a null title.
		return resId > 0 ? getContext().getResources().getString(resId) : null;
	}
	
	@Override
	protected void addContentToView(ViewGroup cellView, int row)
	{
		switch (row)
		{
			case RowRating:
				// The break sits inside this block, so only a positive rating draws stars.
				if (_toiletContainer.getRating() > 0)
				{
					LinearLayout ratingLayout = new LinearLayout(getContext());
					ratingLayout.setPadding(Styles.marginSmall(), 0, 0, 0);
					ratingLayout.setOrientation(LinearLayout.HORIZONTAL);
					ratingLayout.setGravity(Gravity.CENTER_VERTICAL);
					cellView.addView(ratingLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

					// Five stars, each full once the rating reaches its position: a rating of 3
					// fills stars 1 to 3 and leaves 4 and 5 empty.
					for (int star = 1; star <= 5; star++)
					{
						int starIcon = _toiletContainer.getRating() >= star ? R.drawable.icon_star_full : R.drawable.icon_star_empty;

						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams.rightMargin = Styles.marginMinimal();

						ImageView imageView = new ImageView(getContext());
						imageView.setImageResource(starIcon);
						ratingLayout.addView(imageView, layoutParams);
					}

					break;
				}
				// no rating: fall through and show the missing-property text
				
			default:
				String text = getTextForRow(row);
				// Null or empty text, such as an amenity with no matching resource, is replaced by
				// the missing-property string.
				if ((text == null) || (text.length() == 0)) text = getContext().getString(R.string.ToiletPropertyMissing);
				addLabel(text, cellView);
				break;
				
			// Case order matters: default sits before this case, so the rating fall-through ends
			// at default's break and never reaches the icon code.
			case RowElse:
				// Icons follow a fixed order (unisex, female, male, child, baby), one for each
				// flag that is set. With none set, the missing-property text appears instead.
				ArrayList<Integer> icons = new ArrayList<>();
				if (_toiletContainer.getIsUnisex()) icons.add(R.drawable.icon_unisex);
				if (_toiletContainer.getIsForFemale()) icons.add(R.drawable.icon_female);
				if (_toiletContainer.getIsForMale()) icons.add(R.drawable.icon_male);
				if (_toiletContainer.getIsForChild()) icons.add(R.drawable.icon_child);
				if (_toiletContainer.getIsForBaby()) icons.add(R.drawable.icon_baby);

				if (icons.size() == 0)
				{
					addLabel(getContext().getResources().getString(R.string.ToiletPropertyMissing), cellView);
				}
				else
				{
					LinearLayout elseLayout = new LinearLayout(getContext());
					elseLayout.setPadding(Styles.marginSmall(), 0, 0, 0);
					elseLayout.setOrientation(LinearLayout.HORIZONTAL);
					elseLayout.setGravity(Gravity.CENTER_VERTICAL);
					cellView.addView(elseLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

					for (Integer icon : icons)
					{
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams.rightMargin = Styles.marginMinimal();

						ImageView imageView = new ImageView(getContext());
						imageView.setImageResource(icon);
						elseLayout.addView(imageView, layoutParams);
					}
				}

				break;
		}
	}
	
	private String getTextForRow(int row)
	{
		// Stays null for the rating and audience rows, which the callers draw with icons instead.
		String text = null;
		
		switch (row)
		{
			case RowName: text = _toiletContainer.getName(); break;
			case RowAmenity:
				// The amenity identifier names a string resource, "ToiletAmenity" followed by the
				// identifier; for an unknown name getIdentifier returns 0 and the text stays null.
				String locKey = String.format("ToiletAmenity%s", _toiletContainer.getAmenityIdentifier());
				int resId = getContext().getResources().getIdentifier(locKey, "string", getContext().getPackageName());
				if (resId != 0) text = getContext().getString(resId);
				break;
			case RowAddress: text = _toiletContainer.getAddress(); break;
			case RowDistance:
				String unit = getContext().getString(R.string.UnitMetreShort);
				double value = _toiletContainer.getDistance();
				// Distances above 1000 switch to kilometres, and %.0f rounds both units to whole
				// numbers. 850 prints as 850 plus the metre unit, and 2400 becomes 2.4, printed as
				// 2 km; exactly 1000 stays in metres.
				if (value > 1000) { value = value / 1000.0; unit = getContext().getString(R.string.UnitKiloMetreShort);; }
				unit = " " + unit;
				text = String.format("%.0f", value) + unit;
				break;
			case RowOpeningHours: text = _toiletContainer.getOpeningHours(); break;
		}
		
		return text;
	}
}
