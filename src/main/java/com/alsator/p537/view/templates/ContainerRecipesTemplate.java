/*
 * Groups the container's recipes into sections by prefix, sorts the sections, and shows a header
 * for each section followed by one clickable text view per recipe. loadSections must run before
 * loadView, because loadView reads the _recipeSections list that loadSections builds. Each text
 * view is tagged with its recipe's index in the container's recipe array, and onClick uses that
 * tag to look the recipe up and pass it to the container's select command.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerRecipe;
import com.alsator.p537.valueObjects.ContainerRecipes;

import java.util.ArrayList;

public class ContainerRecipesTemplate extends ContainerBaseTemplate
{
	private ContainerRecipes _recipesContainer;
	private ArrayList<ArrayList<ContainerRecipe>> _recipeSections;

	public ContainerRecipesTemplate(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ContainerRecipesTemplate(ContainerBase container, Context context, AttributeSet attrs)
	{
		super(container, context, attrs);

		// Save reference to container object.
		_recipesContainer = (ContainerRecipes)container;

		// Load the section array.
		this.loadSections();

		// Load view template and do initializations on view.
		loadView();
		viewDidLoad();
	}

	/**
	 * The tag is an index into getRecipes(), so it stays valid only while that array keeps the
	 * order it had when loadView ran; super.onClick is not called here.
	 */
	@Override
	public void onClick(View button)
	{
		// Select the object for the clicked button.
		ContainerRecipe recipe = _recipesContainer.getRecipes()[(int)button.getTag()];

		// Check if the object can be selected, then select it.
		if (_recipesContainer.getSelectCommand().canExecute(recipe))
			_recipesContainer.getSelectCommand().execute(recipe);
	}

	protected void loadSections()
	{
		ArrayList<ArrayList<ContainerRecipe>> sections = new ArrayList<>();

			for (ContainerRecipe recipe : _recipesContainer.getRecipes())
			{
				ArrayList<ContainerRecipe> recipes = null;

				// Linear search for a section whose first recipe has an equal, case-sensitive
				// prefix; for prefixes "A","B","A" this yields sections [r0,r2] and [r1].
				for (ArrayList<ContainerRecipe> existingEntries : sections)
				{
					// get(0) cannot fail, since a section list is only created together with the
					// add of its first recipe below.
					ContainerRecipe firstEntry = existingEntries.get(0);

					if (firstEntry.getPrefix().equals(recipe.getPrefix()))
					{
						recipes = existingEntries;
						break;
					}
				}
				if (recipes == null)
				{
					recipes = new ArrayList<>();
					sections.add(recipes);
				}

				recipes.add(recipe);
			}

		// Sort the sections.
		java.util.Collections.sort(sections, new java.util.Comparator<ArrayList<ContainerRecipe>>()
		{
			@Override
			public int compare(ArrayList<ContainerRecipe> section1, ArrayList<ContainerRecipe> section2)
			{
				ContainerRecipe entry1 = section1.get(0);
				ContainerRecipe entry2 = section2.get(0);

				// Ordering ignores case but grouping does not, so "apple" and "Apple" form two
				// sections that sort next to each other.
				return entry1.getPrefix().compareToIgnoreCase(entry2.getPrefix());
			}
		});

		_recipeSections = sections;
	}

	@Override
	protected void loadView()
	{
		super.loadView();

		for (int n = 0; n < _recipeSections.size(); n++)
		{
			ArrayList<ContainerRecipe> recipes = _recipeSections.get(n);

			for (int i = 0; i < recipes.size(); i++)
			{
				ContainerRecipe recipe = recipes.get(i);

				if (i == 0)
					addHeaderWithText(recipe.getPrefix());

				View button = addTextViewWithText(recipe.getTitle());
				button.setOnClickListener(this);

				// Store the index of the recipe in the view.
				int j = 0;
				// Identity search for the recipe's array index; it always stops, because every
				// section entry was taken from this same array.
				for (j = 0; recipe != _recipesContainer.getRecipes()[j]; j++)
				{
				}
				button.setTag(j);
			}
		}
	}
}
