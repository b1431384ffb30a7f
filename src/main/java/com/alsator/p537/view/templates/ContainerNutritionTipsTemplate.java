/*
 * Shows four large buttons and turns each click into a selection passed to one
 * ContainerSelectCommand. Two buttons select by string identifier, one selects a web URL read from
 * a string resource, and one selects a newly built notes container for the food category. The
 * container constructor creates the command, then builds the buttons in loadView before
 * viewDidLoad runs. Clicks on any other view fall through to the base template.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.ContainerSelectCommand;
import com.alsator.p537.commands.ICommand;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerNotes;
import com.alsator.p537.valueObjects.ContainerNotesCategories;
import com.alsator.p537.view.controls.CustomButton;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Represents the template for NutritionTips
 *
 */
public class ContainerNutritionTipsTemplate extends ContainerBaseTemplate {
    /**
     * Staticly creates ContainerNutritionTipsTemplate in <xyz>.xml.
     * 
     * @param context
     *            The context of the view.
     * @param attrs
     *            The attributes.
     */
    public ContainerNutritionTipsTemplate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the ContainerNutritionTipsTemplate.
     * 
     * @param container
     *            The container which will provide the content.
     * @param context
     *            The context of the view.
     * @param attrs
     *            The attributes.
     */
    public ContainerNutritionTipsTemplate(ContainerBase container, Context context, AttributeSet attrs) {
        super(container, context, attrs);

        // Only this constructor makes the command; the XML constructor leaves it and all four
        // buttons null.
        _selectCommand = new ContainerSelectCommand();

        loadView();
        viewDidLoad();
    }

    /* (non-Javadoc)
     * @see com.alsator.p537.view.templates.ContainerBaseTemplate#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // Views are matched by identity against the stored buttons, so only the instances created
        // in loadView match.
        if (v == this._dietAdvicesButton) {
            _selectCommand.execute("ContainerDietAdvices");

        } else if (v == this._dietWebsiteButton) {
            // If the resource is missing or does not form a valid URL, the error is only printed
            // and nothing is selected.
            try {
                _selectCommand.execute(new URL(getResources().getString(R.string.NutritionTipsWeblinkURL)));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else if (v == this._nutritionNotesButton) {
            // A fresh notes container is built on each click, restricted to the food category and
            // titled from a string resource.
            ContainerNotes container = new ContainerNotes(ContainerNotesCategories.CategoryIdFood);

            container.setName(getResources().getString(R.string.NotesCategory5));

            _selectCommand.execute(container);
        } else if (v == this._recipesButton) {
            _selectCommand.execute("ContainerRecipes");

        } else {
            super.onClick(v);
        }
    };

    // Interface private members

    @Override
    protected void loadView() {
        super.loadView();

        // The buttons appear on screen in this order, and each reference is kept so onClick can
        // compare against it.
        this._dietAdvicesButton = addButton(CustomButton.Types.Big, R.string.NutritionTipsDietAdvices, R.drawable.icon_food_info);
        this._dietWebsiteButton = addButton(CustomButton.Types.Big, R.string.NutritionTipsWeblinkText, R.drawable.icon_websites);
        this._nutritionNotesButton = addButton(CustomButton.Types.Big, R.string.NutritionTipsNotes, R.drawable.icon_food);
        this._recipesButton = addButton(CustomButton.Types.Big, R.string.NutritionRecipes, R.drawable.icon_recipes);
    }

    // Private Members

    private View _dietAdvicesButton;
    private View _dietWebsiteButton;
    private View _nutritionNotesButton;
    private View _recipesButton;
    private ICommand _selectCommand;
}
