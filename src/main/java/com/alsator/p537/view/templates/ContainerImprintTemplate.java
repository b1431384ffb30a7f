/*
 * Shows the imprint text from resources as a single text view without a header; the container is
 * only passed to the base class.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;

public class ContainerImprintTemplate extends ContainerBaseTemplate {

	public ContainerImprintTemplate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ContainerImprintTemplate(ContainerBase container, Context context, AttributeSet attrs) {
		super(container, context, attrs);
		
		loadView();
		viewDidLoad();
	}
	
	@Override
	protected void loadView() {
		super.loadView();
		
		// No header is added, unlike the help template.
		addTextViewWithText(getContext().getString(R.string.ImprintText));
	}
}
