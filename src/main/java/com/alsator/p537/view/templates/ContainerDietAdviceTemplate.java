/*
 * Shows one diet advice as up to two headed text blocks: the "good" text when it is non-null and
 * non-empty, then the "bad" text when it is non-empty. The second block gets extra top spacing
 * only when the first is present.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerDietAdvice;
import com.alsator.p537.view.Styles.Styles;

public class ContainerDietAdviceTemplate extends ContainerBaseTemplate
{
    private ContainerDietAdvice _adviceContainer;

    public ContainerDietAdviceTemplate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContainerDietAdviceTemplate(ContainerBase container, Context context, AttributeSet attrs)
    {
        super(container, context, attrs);

        _adviceContainer = (ContainerDietAdvice) container;

        // Builds the view only after _adviceContainer is set, because loadView reads it.
        loadView();
        viewDidLoad();
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        View goodView = null;

        // text views
        if (_adviceContainer.getGood() != null && _adviceContainer.getGood().length() > 0)
            goodView = addTextWithHeader(getContext().getString(R.string.DietAdvicesGood), _adviceContainer.getGood());

        if (_adviceContainer.getBad().length() > 0)
        {
            View view = addTextWithHeader(getContext().getString(R.string.DietAdvicesBad), _adviceContainer.getBad());

            // The extra gap is added only when a good block sits above; it widens the existing top
            // margin by marginMedium minus marginMinimal.
            if (goodView != null)
            {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.topMargin += Styles.marginMedium() - Styles.marginMinimal();
            }
        }
    }
}
