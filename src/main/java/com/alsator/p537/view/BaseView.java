/*
 * Common base for the app's RelativeLayout views. It keeps the inflation attributes and the shared
 * model singleton, and defines empty loadView and viewDidLoad hooks that subclasses fill in and
 * call themselves. dispose drops the model reference, so subclasses release their model listeners
 * before calling super.dispose.
 */
package com.alsator.p537.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.alsator.p537.model.Model;

public abstract class BaseView extends RelativeLayout {

    protected AttributeSet _attrs;
    protected Model _model;

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _attrs = attrs;
        _model = Model.getInstance();
    }

    public void dispose() {
        _model = null;
    }

    /**
     * Divides by the density relative to the 160 dpi baseline, so at 320 dpi 96 px gives 48 dp.
     */
    protected float convertPixelsToDp(float px){
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    protected void loadView() {

    }

    protected void viewDidLoad() {

    }
}
