/*
 * Shows a fixed help text under a note header, both read from string resources; the container is
 * only passed on to the base class.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;

public class ContainerHelpTemplate extends ContainerBaseTemplate {

	public ContainerHelpTemplate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ContainerHelpTemplate(ContainerBase container, Context context, AttributeSet attrs) {
		super(container, context, attrs);
		
		loadView();
		viewDidLoad();
	}

	@Override
	protected void loadView() {
		super.loadView();

		// Header and body come from resources, not from the container.
		addTextWithHeader(getContext().getResources().getString(R.string.Note), getContext().getResources().getString(R.string.HelpText));
	}
}
