/*
 * Builds a scrollable screen whose content is placed by hand: a vertical LinearLayout holds a
 * ScrollView, and the ScrollView wraps a RelativeLayout. Each add helper finds the last visible
 * child of that RelativeLayout and reads its bottom edge from its layout params. It then sets the
 * new view's top margin to that edge plus a style margin, so views stack downward in the order
 * they are added. The add helpers dereference the views created in loadView, so loadView must have
 * run before any of them is called. templateWillAppear then sizes the RelativeLayout to the lowest
 * visible child so the ScrollView has a real height to scroll.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.MainActivity;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.view.BaseView;
import com.alsator.p537.view.Styles.Styles;
import com.alsator.p537.view.controls.CustomButton;
import com.alsator.p537.view.controls.CustomDateStepper;
import com.alsator.p537.view.controls.CustomSlider;
import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * Every button and picker button created here registers this object as its click listener, and the
 * onClick below is empty, so those clicks do nothing unless a subclass overrides onClick.
 */
public class ContainerBaseTemplate extends BaseView implements View.OnClickListener{

    /**
     * Set only by the three-argument constructor; it stays null when the two-argument constructor
     * is used.
     */
    protected ContainerBase _container;
    public ContainerBase getContainer(){ return _container; }

    public static enum DisplayStyles
    {
        Scrolling,
        Fullscreen,
        Inline
    }
    /**
     * Set to Scrolling by the container constructor; within this class it is only read back
     * through the getter.
     */
    private DisplayStyles _displayStyle;
    public DisplayStyles getDisplayStyle(){ return _displayStyle; }
    public void setDisplayStyle(DisplayStyles displayStyle){
        _displayStyle = displayStyle;
    }

    protected LinearLayout _baseView;
    @Override
    protected void loadView() {
        super.loadView();
        // Creates the whole view tree; _baseView, _scrollView and _contentView are assigned only
        // here and stay null until this runs.
        _baseView = new LinearLayout(getContext());
        _baseView.setOrientation(LinearLayout.VERTICAL);
        this.addView(_baseView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        _scrollView = new ScrollView(getContext());
        // The scroll view fills the base view; addDatePicker later inserts its stepper at index 0
        // of the base view, so the stepper sits above the scroll view and does not scroll with the
        // content.
        _baseView.addView(_scrollView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        _contentView = new RelativeLayout(getContext());
        // Added without params; updateScrollViewContentSize later replaces them with FrameLayout
        // params whose height is the stacked content's height.
        _scrollView.addView(_contentView);
    }

    protected ScrollView _scrollView;
    protected RelativeLayout _contentView;

    public ContainerBaseTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Chains to the plain constructor and then stores the container and the default Scrolling
     * style.
     */
    public ContainerBaseTemplate(ContainerBase container, Context context, AttributeSet attrs) {
        this(context, attrs);
        _container = container;
        setDisplayStyle(DisplayStyles.Scrolling);
    }

    @Override
    public void onClick(View v) {

    }

    protected void startRoutingTo(String name, LatLng from, LatLng to){
        // Locale.US makes %f write a decimal point rather than a locale's comma, which would break
        // the query; %f gives six decimals, so a latitude of 52.5 becomes 52.500000.
        String uriString = String.format(Locale.US, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                from.latitude, from.longitude,
                to.latitude, to.longitude);

        Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uriString));
        getContext().startActivity(mapIntent);
    }

//region Content view delegates
    protected View getLastViewInContentView(){
        // Walks the children from the end and returns the first visible one, or null when there
        // are no children or all are hidden, so hidden views never set the next view's position.
        View last = null;
        for (int i = _contentView.getChildCount() - 1; i >= 0; i--) {
            View view = _contentView.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE)
            {
                last = view;
                break;
            }
        }
        return last;
    }
    protected CustomDateStepper addDatePicker(){
        CustomDateStepper dateStepper = new CustomDateStepper(getContext(), null);
        // Inserted at index 0 of the base view, so the stepper is not a child of _contentView and
        // is not seen by getLastViewInContentView.
        _baseView.addView(dateStepper, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.dateStepperHeight)));
        return dateStepper;
    }
    protected TextView addTitle(String title){
        // With no visible last view getMaxYOfView returns 0, so the first title starts at
        // marginMedium.
        int fromY = getMaxYOfView(getLastViewInContentView());
        fromY += Styles.marginMedium();
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(Styles.fontMedium());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeBig());
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText(title);
        // Measures the text at exactly the screen width minus both window margins; the height
        // wraps the text.
        RelativeLayout.LayoutParams params = measureViewWithMaxWidth(textView, Styles.screenWidth() - Styles.marginWindow() * 2);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // These params were already set on the view by measureViewWithMaxWidth, so changing them
        // here moves the view.
        params.topMargin += fromY;
        // Added without explicit params, so the params measureViewWithMaxWidth set on the view are
        // kept.
        _contentView.addView(textView);
        return textView;
    }
    protected CustomSlider addSlider(){
        int fromY = getMaxYOfView(getLastViewInContentView());
        fromY += Styles.marginMedium();
        CustomSlider slider = new CustomSlider(getContext(), null);
        // The cast requires CustomSlider to already carry RelativeLayout.LayoutParams; other
        // params would throw ClassCastException and none would throw NullPointerException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slider.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin += fromY;
        _contentView.addView(slider);
        return slider;
    }
    protected CustomButton addButton(CustomButton.Types type, int title){
        // An icon of 0 means no icon, because the full overload sets an icon only when it is
        // greater than zero.
        return addButton(type, title, 0);
    }
    protected CustomButton addButton(CustomButton.Types type, String title){
        return addButton(type, title, 0);
    }
    protected CustomButton addButton(CustomButton.Types type, int title, int icon){
        // Resolves the string resource id to text and delegates to the String overload.
        return addButton(type, getContext().getResources().getString(title), icon);
    }
    protected CustomButton addButton(CustomButton.Types type, String title, int icon){
        // With no visible previous view, the button starts at the window margin on both axes.
        int fromX = Styles.marginWindow();
        int fromY = Styles.marginWindow();

        View lastView = getLastViewInContentView();
        if (lastView != null){
            RelativeLayout.LayoutParams lastLayoutParams = (RelativeLayout.LayoutParams) lastView.getLayoutParams();

            // Big buttons fill two columns. If the last view is a Big button at the window margin
            // it is in the left column, so this button takes the right column on the same row.
            // Otherwise it starts a new row below.
            if (type == CustomButton.Types.Big) {
                // big buttons are laid out two per row
                if (lastView instanceof CustomButton && ((CustomButton)lastView).getType() == type && lastLayoutParams.leftMargin == Styles.marginWindow()) {
                    // Places the button in the right column. For example, a screen width of 1080
                    // and marginMinimal of 10 give fromX = 545, just past the center.
                    fromX = (Styles.screenWidth() + Styles.marginMinimal()) / 2;
                    fromY = lastLayoutParams.topMargin;
                }
                else {
                    // Starts a new row below the previous view's top plus its height. Its
                    // bottomMargin is not added, unlike getMaxYOfView.
                    fromY = lastLayoutParams.topMargin + lastLayoutParams.height + Styles.marginMinimal();
                }
            } else {
                int height = lastLayoutParams.height;
                // A non-positive height means the previous view's params hold MATCH_PARENT or
                // WRAP_CONTENT rather than pixels. For Action buttons the fixed action height is
                // used instead.
                if (height <= 0 && type == CustomButton.Types.Action)
                    height = getContext().getResources().getDimensionPixelSize(R.dimen.buttonActionHeight);
                fromY = lastLayoutParams.topMargin + height;

                // Gaps are chosen in this order: same type as the previous button gives
                // marginMinimal, Checkbox gives marginMedium, Action with an icon gives
                // marginMinimal, a plain Action gives marginMedium, and any other type gets no
                // gap.
                if (lastView instanceof CustomButton && ((CustomButton)lastView).getType() == type)
                    fromY += Styles.marginMinimal();
                else if (type == CustomButton.Types.Checkbox)
                        fromY += Styles.marginMedium();
                else if (type == CustomButton.Types.Action && icon > 0)
                        fromY += Styles.marginMinimal();
                else if (type == CustomButton.Types.Action)
                    fromY += Styles.marginMedium();
            }
        }
        CustomButton button = new CustomButton(getContext(), null);
        button.setTitle(title);
        button.setOnClickListener(this);
        if (icon > 0)
            button.setIconResource(icon);
        button.setType(type);

        // Uses the params CustomButton already carries and only overwrites both margins, so the
        // width and height it set are kept.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        params.leftMargin = fromX;
        params.topMargin = fromY;
        _contentView.addView(button);
        return button;
    }
    protected TextView addPickerButton(){
        // Stacks below the last view with marginMedium, then centers a fixed-size box whose size
        // comes from the picker dimension resources.
        int fromY = getMaxYOfView(getLastViewInContentView());
        fromY += Styles.marginMedium();
        TextView button = new TextView(getContext());
        button.setOnClickListener(this);
        button.setBackgroundColor(Styles.colorDorvizaLight());
        button.setTextColor(Color.BLACK);
        button.setTypeface(Styles.fontMedium());
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeHuge());
        button.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.buttonPickerWidth), getContext().getResources().getDimensionPixelSize(R.dimen.buttonPickerHeight));
        params.topMargin = fromY;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        _contentView.addView(button, params);
        return button;
    }
    protected ImageView addImage(String title){

        float fromY = 0;
        // Same stacking rule as the text helpers: the window margin for the first view, otherwise
        // the previous bottom plus marginMinimal.
        View lastView = getLastViewInContentView();
        if(lastView==null){
            //first view default position
            fromY = Styles.marginWindow();
        }
        else{
            fromY = getMaxYOfView(lastView);
            fromY+=Styles.marginMinimal();
        }

        //Image
        int id = this.getResources().getIdentifier(title,"mipmap", MainActivity.getSharedActivity().getPackageName());
        Drawable img = getResources().getDrawable(id);
        // Width over height of the drawable. The height below is the display width minus both
        // margins divided by this ratio; for example, a 400x200 image, a 1080 px display and 40 px
        // margins give 1000 by 500.
        float imageAspectRatio = (float)img.getIntrinsicWidth()/img.getIntrinsicHeight();
        ImageView imgView = new ImageView(this.getContext());
        imgView.setImageDrawable(img);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);

        //Params
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Width comes from the display metrics, not Styles.screenWidth, and FIT_XY stretches the
        // image to exactly this box.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dm.widthPixels-Styles.marginWindow()*2,(int)(((float)dm.widthPixels-Styles.marginWindow()*2)/imageAspectRatio));
        params.leftMargin = Styles.marginWindow();
        params.topMargin = (int)fromY;
        params.rightMargin = Styles.marginWindow();

        //add
        _contentView.addView(imgView, params);
        return imgView;
    }
    protected View addHeaderWithText(String text) {
        float fromY = 0;
        View lastView = getLastViewInContentView();
        if(lastView==null){
            //first view default position
            fromY = Styles.marginWindow();
        }
        else{
            fromY = getMaxYOfView(lastView);

            // A header that follows a date stepper inside the content view gets the larger window
            // margin.
            if(lastView instanceof CustomDateStepper)
                fromY += Styles.marginWindow();
            else
                fromY+=Styles.marginMinimal();
        }

        //Text View
        TextView textView = new TextView(getContext());
        textView.setBackgroundColor(Styles.colorDorvizaDark());
        textView.setTextColor(Color.WHITE);
        // The header is limited to two lines, with an ellipsis at the end when the text is longer.
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTypeface(Styles.fontMedium());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeMedium());
        textView.setText(Html.fromHtml(text));
        textView.setGravity(Gravity.LEFT);
        textView.setGravity(Gravity.CENTER_VERTICAL);

        textView.setPadding(Styles.marginSmall(), 0, Styles.marginSmall(), 0);

        //Text Params
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Fixed height of 43 scaled pixels, for example 86 px at a scaledDensity of 2; the width
        // of -1 is MATCH_PARENT inside the margins.
        int textHeight = (int)(43*dm.scaledDensity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1,textHeight);
        params.leftMargin = Styles.marginWindow();
        params.topMargin = (int)fromY;
        params.rightMargin = Styles.marginWindow();

        //add
        _contentView.addView(textView, params);
        return textView;
    }
    protected TextView addTextViewWithText(String text) {

        float fromY = 0;
        View lastView = getLastViewInContentView();
        if(lastView==null){
            //first view default position
            fromY = Styles.marginWindow();
        }
        else{
            fromY = getMaxYOfView(lastView);
            fromY+=Styles.marginMinimal();
        }

        //Text View
        TextView textView = new TextView(getContext());
        textView.setBackgroundColor(Styles.colorDorvizaLight());
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(Styles.fontMedium());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeMedium());
        textView.setText(Html.fromHtml(text));
        textView.setSingleLine(false);
        // Adds fontSizeMedium of extra spacing per line and multiplies the normal spacing by 0.65.
        textView.setLineSpacing(Styles.fontSizeMedium(), .65f);
        textView.setMaxLines(500);
        textView.setGravity(Gravity.LEFT|Gravity.TOP);

        textView.setPadding(Styles.marginSmall(), Styles.marginSmall(), Styles.marginSmall(), Styles.marginSmall());

        // Measured after the text, padding and spacing are set, so the height covers every wrapped
        // line at the full available width.
        RelativeLayout.LayoutParams params = measureViewWithMaxWidth(textView, Styles.screenWidth() - Styles.marginWindow() * 2);
        params.leftMargin = Styles.marginWindow();
        params.topMargin = (int)fromY;
        params.rightMargin = Styles.marginWindow();

        //add
        _contentView.addView(textView, params);
        return textView;
    }
    protected View addTextWithHeader(String header, String text){
        //header
        View headerView = addHeaderWithText(header);

        View textView = addTextViewWithText(text);

        RelativeLayout.LayoutParams textHeaderParams = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();

        int topMargin = textHeaderParams.topMargin;
        // Gap between the header's bottom and the text's top. For example, header top 40 and
        // height 86 with marginMinimal 10 give a text top of 136 and padding 10.
        int padding = textParams.topMargin - (textHeaderParams.topMargin + textHeaderParams.height);
        textHeaderParams.topMargin = 0; // LAYOUT PARAMS FOR RELATIVE LAYOUT
        // Continuing that example, the text's top becomes 96 inside the new container, and the
        // container keeps the header's old top of 40.
        textParams.topMargin = padding + textHeaderParams.height; // LAYOUT PARAMS FOR RELATIVE LAYOUT

        // move header and text into a common container placed at the header's position
        _contentView.removeView(headerView);
        _contentView.removeView(textView);
        RelativeLayout parent = new RelativeLayout(getContext());
        parent.addView(headerView, textHeaderParams);
        parent.addView(textView, textParams);
        // The container's height is the text's top inside it plus the text's height, so later
        // views stack below the text.
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(-1, textParams.topMargin + textParams.height);
        parentParams.topMargin = topMargin;
        _contentView.addView(parent, parentParams);
        return parent;
    }
    protected void updateScrollViewContentSize(){
        if (_contentView != null){

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);

            // y is never changed, so the scroll view's top margin is always reset to 0.
            int maxBottom = 0;
            int y = 0;

            //get max position
            for (int i = 0; i < _contentView.getChildCount(); i++){
                View view = _contentView.getChildAt(i);
                if (view.getVisibility() == View.VISIBLE){
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    // Bottom is read from the params only, without measuring. For example, visible
                    // bottoms of 500 and 900 with marginMedium 20 give a content height of 920.
                    int bottom = lp.topMargin+lp.height;
                    if (bottom > maxBottom)
                        maxBottom = bottom;
                }
            }

            // FrameLayout params because the ScrollView is the parent of _contentView.
            _contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,maxBottom+Styles.marginMedium()));
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) _scrollView.getLayoutParams();
            lp.topMargin = y;
        }
    }
    protected int getMaxYOfView(View aView){
        // A null view yields 0, so the add helpers can pass the result of getLastViewInContentView
        // directly.
        if (aView == null) return 0;
        else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) aView.getLayoutParams();
            // Assumes the view carries RelativeLayout params whose height is in pixels.
            return params.topMargin + params.height + params.bottomMargin;
        }
    }
    protected RelativeLayout.LayoutParams measureViewWithMaxWidth(View view, int maxWidth){
        int widthMeasureSpec;
        if (view instanceof CheckBox){
            // Checkboxes may be narrower than maxWidth; other views are forced to exactly
            // maxWidth.
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        }
        else {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY);
        }
        // An unspecified height lets the view report its natural height for that width.
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight());
        // The returned params are the view's own, so callers that edit them move the view.
        view.setLayoutParams(params);
        return params;
    }
   //endregion

//region Lifecycle
    public void templateWillAppear() {
        // Recomputes the content height before the template is shown, so views added since
        // loadView can be scrolled to.
        this.updateScrollViewContentSize();
    }
    /**
     * Empty lifecycle hooks; these and templateWillDisappear do nothing here.
     */
    public void templateDidAppear() {

    }
    public void templateWillDisappear() {

    }
    public void templateDidDisappear() { }

//endregion
}
