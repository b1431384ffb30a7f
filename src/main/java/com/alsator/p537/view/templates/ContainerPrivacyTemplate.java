package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;

/**
 * Represents the template for the container which shows the privacy text.
 *
 */
public class ContainerPrivacyTemplate extends ContainerBaseTemplate {
    /**
     * Staticly creates ContainerPrivacyTemplate in <xyz>.xml.
     * 
     * @param context
     *            The context of the view.
     * @param attrs
     *            The attributes.
     */
    public ContainerPrivacyTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the ContainerPrivacyTemplate.
     * 
     * @param container
     *            The container which will provide the content.
     * @param context
     *            The context of the view.
     * @param attrs
     *            The attributes.
     */
    public ContainerPrivacyTemplate(ContainerBase container, Context context, AttributeSet attrs) {
        super(container, context, attrs);

        // Called here, after the base constructor, as in the other templates.
        this.loadView();
        viewDidLoad();
    }

    @Override
    protected void loadView() {
        super.loadView();

        // The whole privacy text comes from one string resource and is shown in a single text
        // view.
        addTextViewWithText(getContext().getResources().getString(R.string.PrivacyText));
    }
}
