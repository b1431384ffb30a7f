/*
 * Shows the text of a DialogText as HTML-rendered, scrollable content in the base dialog view,
 * with no delete or cancel button and an ok button titled from a string resource. The constructor
 * keeps the dialog only when it is a DialogText, and loadView adds the text only in that case.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.DialogBase;
import com.alsator.p537.valueObjects.DialogText;
import com.alsator.p537.view.Styles.Styles;

public class DialogTextTemplate extends DialogBaseTemplate {

    private DialogText _textDialog;

    public DialogTextTemplate(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    public DialogTextTemplate(DialogBase dialog,Context context) {
        super(dialog,context);

        if(dialog instanceof DialogText) {
            _textDialog = (DialogText) dialog;
        }

        this.loadView();
        this.viewDidLoad();
    }

    @Override
    protected void loadView() {
        super.loadView();

        if(_textDialog != null) {
            addTextViewWithText(_textDialog.getText());
        }
    }

    /**
     * Each call adds a new fixed-height scroll view with a white rounded background to this view
     * and returns the text view inside it.
     */
    protected TextView addTextViewWithText(String text) {
        float topMargin = Styles.marginWindow();

        TextView textView = new TextView(this.getContext());
        textView.setTextColor(Color.BLACK);
        textView.setTypeface(Styles.fontMedium());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,Styles.fontSizeBig());
        // Html.fromHtml renders the string's markup as styled text.
        textView.setText(Html.fromHtml(text));
        textView.setSingleLine(false);
        // Adds fontSizeMedium pixels to the line spacing and scales it by 0.65.
        textView.setLineSpacing(Styles.fontSizeMedium(),0.65f);
        textView.setGravity(Gravity.LEFT | Gravity.TOP);
        textView.setPadding(Styles.marginSmall(),Styles.marginSmall(),Styles.marginSmall(),Styles.marginSmall());

        // Two thirds of the screen height, so 1920 gives 1280; longer text scrolls inside this
        // height.
        final int scrollViewHeight = (int) (Styles.screenHeight() / 3.0f * 2.0f);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int)topMargin;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ScrollView scrollView = new ScrollView(this.getContext());
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(Styles.defaultCornerRadius());
        shape.setColor(Color.WHITE);
        scrollView.setBackgroundDrawable(shape);

        this.addView(scrollView,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,scrollViewHeight));

        // A ScrollView takes a single child, so the text sits inside a RelativeLayout that carries
        // its top margin and centring.
        RelativeLayout contentView = new RelativeLayout(this.getContext());
        scrollView.addView(contentView);

        contentView.addView(textView,layoutParams);
        return textView;
    }

    @Override
    public boolean getIsDeleteButtonAvailable() {
        return false;
    }

    @Override
    public boolean getIsCancelButtonAvailable() {
        return false;
    }

    @Override
    public String getOkButtonTitle(){
        return this.getContext().getString(R.string.PrivacyConfirm);
    }
}
