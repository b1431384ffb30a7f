/*
 * Mirrors the model's stack of opened containers as a stack of child template views, one per
 * container that has a template. The constructor builds children for containers already open, then
 * listens for push, pop, pop-to and clear. Only the last child is visible: adding hides the
 * previous top, and removing the top reveals the one below, with will/did appear and disappear
 * callbacks around each change. Every child is assumed to be a ContainerBaseTemplate.
 */
package com.alsator.p537.view;

import android.content.Context;
import android.util.AttributeSet;

import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ObservableStack;
import com.alsator.p537.view.selectors.ContainerTemplateSelector;
import com.alsator.p537.view.templates.ContainerBaseTemplate;

import java.util.ArrayList;

public class ContainersView extends BaseView implements ObservableStack.IObservableStackListener<ContainerBase> {

	public ContainersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		for (ContainerBase container : _model.getOpenedContainers()) {
			addContainer(container);
		}
		
		_model.getOpenedContainers().addListener(this);
	}
	
	/**
	 * A container for which the selector returns null gets no child, so removing it later finds
	 * nothing and changes nothing.
	 */
	private void addContainer(ContainerBase container) {
		ContainerBaseTemplate template = ContainerTemplateSelector.selectTemplateForContainer(container, getContext(), _attrs);
		
		if (template != null) {
			if (getChildCount() > 0) {
				ContainerBaseTemplate topTemplate = (ContainerBaseTemplate) getChildAt(getChildCount() - 1);
				
				topTemplate.templateWillDisappear();
				topTemplate.setVisibility(GONE);
				topTemplate.templateDidDisappear();
			}

			template.templateWillAppear();
			addView(template);
			template.templateDidAppear();
		}
	}

    @Override
    public void dispose() {
        _model.getOpenedContainers().removeListener(this);
        removeAllTemplates();
        super.dispose();
    }

    /**
     * Removes index 0 each time. The removed index is then 0, so removeContainer never re-shows a
     * template partway through the clear.
     */
    private void removeAllTemplates() {
        while (getChildCount() > 0) {
            ContainerBaseTemplate bottomTemplate = (ContainerBaseTemplate) getChildAt(0);

            removeContainer(bottomTemplate.getContainer());
        }
    }
	
	private void removeContainer(ContainerBase container) {
		// Searching from the top matches the usual pop case first, and only the first match is
		// removed.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			ContainerBaseTemplate template = (ContainerBaseTemplate) getChildAt(i);

			if (template.getContainer() == container) {
				template.templateWillDisappear();
				removeView(template);
				template.templateDidDisappear();

                template.dispose();

				// The removed template was the top one: show the one below it again
				if (i > 0 && i == getChildCount()) {
					// After removal, i equals the child count only if the removed view was last.
					// With 3 children, removing index 2 leaves 2, so index 1 is shown; removing
					// index 1 also leaves 2 and nothing is shown.
					ContainerBaseTemplate topTemplate = (ContainerBaseTemplate) getChildAt(i - 1);
					
					topTemplate.templateWillAppear();
					topTemplate.setVisibility(VISIBLE);
					topTemplate.templateDidAppear();
				}
				
				break;
			}
		}
	}
	
	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
		addContainer(object);
	}

	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
		removeContainer(object);
	}

	@Override
	public void stackDidPopToObject(ObservableStack<ContainerBase> stack, ContainerBase object, ArrayList<ContainerBase> values) {
		// Walks down from the top, removing each template until it reaches the one for the target
		// container. Stepping to i - 1 stays valid because only index i was removed. If the target
		// has no template, every child is removed.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			ContainerBaseTemplate template = (ContainerBaseTemplate) getChildAt(i);
			
			if (template.getContainer() == object) {
				break;
			}
			else {
				removeContainer(template.getContainer());
			}
		}
	}

	@Override
	public void stackDidClear(ObservableStack<ContainerBase> stack) {
		removeAllTemplates();
	}
}
