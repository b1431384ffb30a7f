/*
 * Lists diet advices as tappable text rows under an intro heading. Each row's tag holds its array
 * index. A tap reads the tag back, picks that advice and runs the container's select command on it
 * if the command allows it.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerDietAdvice;
import com.alsator.p537.valueObjects.ContainerDietAdvices;
import com.alsator.p537.view.Styles.Styles;

public class ContainerDietAdvicesTemplate extends ContainerBaseTemplate implements View.OnClickListener
{
    private ContainerDietAdvices _advicesContainer;

    public ContainerDietAdvicesTemplate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ContainerDietAdvicesTemplate(ContainerBase container, Context context, AttributeSet attrs)
    {
        super(container, context, attrs);

        _advicesContainer = (ContainerDietAdvices) container;

        loadView();
        viewDidLoad();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        // The tag is the Integer index set in loadView, so it stays valid only while the advices
        // array keeps the order it had when the rows were built.
        ContainerDietAdvice advice =  _advicesContainer.getAdvices()[(Integer)v.getTag()];
        // The command decides whether the advice may be selected; if canExecute returns false, the
        // tap does nothing.
        if (_advicesContainer.getSelectCommand().canExecute(advice))
            _advicesContainer.getSelectCommand().execute(advice);
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        addTextWithHeader(getContext().getString(R.string.DietAdvicesIntroTitle), getContext().getString(R.string.DietAdvicesIntroText));

        for (int i = 0; i < _advicesContainer.getAdvices().length; i++)
        {
            ContainerDietAdvice advice = _advicesContainer.getAdvices()[i];

            View view = addTextViewWithText(advice.getName());
            view.setId(Styles.getUniqueId());

            // Only the first row gets the extra top gap that separates the list from the intro
            // block.
            if (i == 0)
            {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.topMargin += Styles.marginMedium() - Styles.marginMinimal();
            }

            view.setOnClickListener(this);
            // Stores the row's index for onClick to look up.
            view.setTag(i);
        }
    }
}
