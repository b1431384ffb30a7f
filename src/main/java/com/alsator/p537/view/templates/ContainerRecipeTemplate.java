package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;

import com.dorviza.cedapp.R;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerRecipe;

/**
 * Lays out subtitle, optional image, ingredients and preparation in the order of the add calls.
 */
public class ContainerRecipeTemplate extends ContainerBaseTemplate
{
	private ContainerRecipe _recipeContainer;

	public ContainerRecipeTemplate(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ContainerRecipeTemplate(ContainerBase container, Context context, AttributeSet attrs)
	{
		super(container, context, attrs);

		// Save reference to container object.
		_recipeContainer = (ContainerRecipe)container;

		// Load view template and do initializations on view.
		loadView();
		viewDidLoad();
	}

	@Override
	protected void loadView()
	{
		super.loadView();

		// Add sub title as header.
		this.addHeaderWithText(_recipeContainer.getSubtitle());

		// Add the recipe image.
		if (!_recipeContainer.getImageFile().equals("null"))
		{
			this.addImage(_recipeContainer.getImageFile());
		}

		// Add the details of the recipe.
		if (_recipeContainer.getIngredientsTitle() != null)
			this.addTextViewWithText(_recipeContainer.getIngredientsTitle());
		if (_recipeContainer.getIngredients() != null)
			this.addTextViewWithText(_recipeContainer.getIngredients());

		// If the recipe has an image then add the header for the preparation description.
		if (!_recipeContainer.getImageFile().equals("null"))
		{
			this.addTextViewWithText(getResources().getString(R.string.RecipePreparationTitle));
		}
		if (_recipeContainer.getPreparation() != null)
			this.addTextViewWithText(_recipeContainer.getPreparation());
	}
}
