/*
 * Shows a pharmacy's details as six read-only label rows (name, address, distance, phone, mail,
 * homepage) plus a route button. getTextForRow supplies each row's text for both the height
 * calculation and the cell content. Missing values are replaced by a placeholder, and the distance
 * is formatted in metres or kilometres. Each updateLayout replaces the route button, whose click
 * starts routing from the user's location to the pharmacy.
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
import com.alsator.p537.valueObjects.ContainerPharmacy;
import com.alsator.p537.view.Styles.Styles;
import com.alsator.p537.view.controls.CustomButton;

/**
 * Represents the template for a pharmacy container.
 *
 */
public class ContainerPharmacyTemplate extends ContainerTableInputBaseTemplate {
    /**
     * Staticly creates ContainerPharmacyTemplate in <xyz>.xml.
     * 
     * @param context
     *            The context of the view.
     * @param attrs
     *            The attributes.
     */
    public ContainerPharmacyTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the ContainerPharmacyTemplate.
     * 
     * @param container
     *            The container which will provide the content.
     * @param context
     *            The context of the view.
     * @param attrs
     *            The attributes.
     */
    public ContainerPharmacyTemplate(ContainerBase container, Context context, AttributeSet attrs) {
        super(container, context, attrs);

        this._pharmacyContainer = (ContainerPharmacy) container;

        loadView();
        viewDidLoad();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View button) {
        super.onClick(button);

        if (button == this._buttonRoute) {
            startRoutingTo(this._pharmacyContainer.getName(), this._pharmacyContainer.getUserLocation(),
                    this._pharmacyContainer.getLocation());
        }
    }

    @Override
    protected void updateLayout() {
        super.updateLayout();

        // The old button is detached from its parent before a new one is added, so repeated
        // layouts keep a single route button.
        if (this._buttonRoute != null) {
            ((ViewGroup) _buttonRoute.getParent()).removeView(_buttonRoute);
        }

        _buttonRoute = addButton(CustomButton.Types.Action, R.string.ToiletShowRoute);
    }

    // Interface protected members

    @Override
    protected int getRowCount() {
        // Fixed to match the six row constants, 0 to 5, used by getTitleForRow and getTextForRow.
        return 6;
    }

    @Override
    protected int getHeightForRow(int row) {
        int height = super.getHeightForRow(row);
        String text = getTextForRow(row);

        // A parentless label is built only to measure the row text at the values-column width
        // minus the side margins.
        TextView label = addLabel(text, null);
        RelativeLayout.LayoutParams layoutParams = measureViewWithMaxWidth(label, getWidthForValuesColumn() - 2 * Styles.marginSmall());

        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

        // A row grows only when its text is taller than the default: with a default of 44 and a
        // measured height of 60, the result is 60 plus two small margins.
        if (layoutParams.height > height) {
            height = layoutParams.height + 2 * Styles.marginSmall();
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

        case RowPhone:
            resId = R.string.PharmacyPhone;
            break;

        case RowMail:
            resId = R.string.PharmacyMail;
            break;

        case RowHomepage:
            resId = R.string.PharmacyHomepage;
            break;
        }

        // Rows outside 0 to 5 leave resId at 0 and get no title.
        return resId > 0 ? getContext().getResources().getString(resId) : null;
    }

    @Override
    protected void addContentToView(ViewGroup cellView, int row) {
        
        String text = this.getTextForRow(row);
        
        // The placeholder applies only to the displayed cell; getHeightForRow measures the
        // unmodified text.
        if (text == null || text.length() == 0) {
            text = this.getContext().getString(R.string.ToiletPropertyMissing);
        }
        
        this.addLabel(text, cellView);
    }
    
    private String getTextForRow(int row) {
        String result;
        
        switch (row) {

        case RowName:
            result = this._pharmacyContainer.getName();
            break;

        case RowAddress:
            result = this._pharmacyContainer.getAddress();
            break;

        case RowDistance:

            String unit = getContext().getString(R.string.UnitMetreShort);
            double distance = this._pharmacyContainer.getDistance();

            // Values above 1000 are shown in kilometres; exactly 1000 stays in metres.
            if (distance > 1000) {
                distance /= 1000.0;
                unit = getContext().getString(R.string.UnitKiloMetreShort);
            }

            unit = " " + unit;

            // %.0f rounds to whole units: 850 shows as 850 with the short metre unit, and 2400
            // becomes 2.4, printed as 2 with the kilometre unit.
            result = String.format("%.0f", distance) + unit;

            break;

        case RowPhone:
            result = this._pharmacyContainer.getPhone();
            break;

        case RowMail:
            result = this._pharmacyContainer.getMail();
            break;

        case RowHomepage:
            result = this._pharmacyContainer.getHomepage();
            break;

        // Any other row yields null, which addContentToView replaces with the placeholder.
        default:
            result = null;
            break;
        }

        return result;
    }

    // Private Members

    private final int RowName = 0;
    private final int RowAddress = 1;
    private final int RowDistance = 2;
    private final int RowPhone = 3;
    private final int RowMail = 4;
    private final int RowHomepage = 5;
    
    private ContainerPharmacy _pharmacyContainer;
    private CustomButton _buttonRoute;
}
