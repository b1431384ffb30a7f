/*
 * Builds the main menu from eight large section buttons and two action buttons, and maps each
 * click to one call on a select command. The full constructor creates the command, builds the
 * buttons in loadView and then calls viewDidLoad, while dispose releases the command before the
 * base class cleans up. Section buttons pass a fixed string key. The two action buttons pass a URL
 * built from string resources, and one of them appends the user id read from shared preferences.
 */
package com.alsator.p537.view.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.ContainerSelectCommand;
import com.alsator.p537.commands.ICommand;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.view.controls.CustomButton;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Main menu container.
 * Displays application sections as large buttons.
 */
public class ContainerMainMenuTemplate extends ContainerBaseTemplate
{
    /**
     * Initializes new instance.
     * @param context Activity context.
     * @param attrs Initialization attributes.
     */
    public ContainerMainMenuTemplate(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Initializes new instance.
     * @param container Main menu container.
     * @param context Activity context.
     * @param attrs Initialization attributes.
     */
    public ContainerMainMenuTemplate(final ContainerBase container, final Context context, final AttributeSet attrs)
    {
        super(container, context, attrs);

        // Assigned before loadView and viewDidLoad run; dispose later releases this same instance.
        _selectCommand = new ContainerSelectCommand();

        loadView();

        viewDidLoad();
    }

    //***************************************************************************
    // Overridden Methods
    //***************************************************************************

    @Override
    public void dispose()
    {
        // This template created the command, so it disposes it here before the base class does its
        // own cleanup.
        _selectCommand.dispose();

        super.dispose();
    }

    @Override
    public void onClick(final View button)
    {
        // Unlike the other menu templates here, the base handler runs first for every click,
        // including clicks on this menu's own buttons, and the branches below run afterwards.
        super.onClick(button);

        if (button == _documentationButton)
        {
            _selectCommand.execute("ContainerDocumentation");
        }
        else if (button == _infoButton)
        {
            _selectCommand.execute("ContainerInfo");
        }
        else if (button == _medicineButton)
        {
            _selectCommand.execute("ContainerMedicine");
        }
        else if (button == _calendarButton)
        {
            _selectCommand.execute("ContainerCalendar");
        }
        else if (button == _locationsButton)
        {
            _selectCommand.execute("ContainerLocations");
        }
        else if (button == _analysisButton)
        {
            _selectCommand.execute("ContainerAnalysis");
        }
        else if (button == _nutritionTipsButton)
        {
            _selectCommand.execute("ContainerNutritionTips");
        }
        else if (button == _patientFilesButton)
        {
            _selectCommand.execute("ContainerPatientFiles");
        }
        else if (button == _newsletterButton)
        {
            try
            {
                // If the resource string is not a valid URL, the stack trace is printed, the
                // command is not run and the user sees nothing.
                _selectCommand.execute(new URL(getResources().getString(R.string.NewsletterLinkAdress)));
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
        }
        else if (button == _kortisonCheckButton)
        {
            try
            {
                // The URL is the resource string with the stored user id appended as text. For
                // example, a stored id of 42 gives the resource string followed by "42", and when
                // no id is stored, "-1" is appended instead.
                _selectCommand.execute(new URL(getResources().getString(R.string.KortisonCheckLinkAdress) + getContext().getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE).getString(SettingsKeyUserId, "-1")));
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        // The eight Big section buttons are added first, in this order.
        _documentationButton = addButton(CustomButton.Types.Big, R.string.MainMenuDocumentation, R.drawable.icon_weight);
        _medicineButton = addButton(CustomButton.Types.Big, R.string.MainMenuMedicine, R.drawable.icon_drugs_dr);
        _calendarButton = addButton(CustomButton.Types.Big, R.string.MainMenuCalendar, R.drawable.icon_main_calendar);
        _infoButton = addButton(CustomButton.Types.Big, R.string.MainMenuInfo, R.drawable.icon_main_info);
        _analysisButton = addButton(CustomButton.Types.Big, R.string.MainMenuAnalysis, R.drawable.icon_main_analysis);
        _nutritionTipsButton = addButton(CustomButton.Types.Big, R.string.MainMenuNutritionTips, R.drawable.icon_food_info);
        _locationsButton = addButton(CustomButton.Types.Big,R.string.MainMenuLocations, R.drawable.icon_toiletfinder);
        _patientFilesButton = addButton(CustomButton.Types.Big,R.string.MainMenuPatientFiles, R.drawable.icon_documents);

        // The two Action-type buttons come last and lead to URLs instead of container keys.
        _newsletterButton = addButton(CustomButton.Types.Action, R.string.MainMenuNewsletter, R.drawable.button_nav_newsletter);
        _kortisonCheckButton = addButton(CustomButton.Types.Action, R.string.MainMenuKortisonCheck, R.drawable.button_nav_survey);
    }

    //***************************************************************************
    // Fields
    //***************************************************************************

    /**
     * Shared preferences identifier.
     */
    private final static String SharedPreferencesKey = "LocationsHandlerSharedPreferencesKey";

    /**
     * Shared preferences  user id settings key.
     */
    private final static String SettingsKeyUserId = "UserId";

    /**
     * Select command.
     */
    private ICommand _selectCommand;

    /**
     * Calendar button.
     */
    private View _calendarButton;

    /**
     * Documentation button.
     */
    private View _documentationButton;

    /**
     * Info button.
     */
    private View _infoButton;

    /**
     * Medicine button.
     */
    private View _medicineButton;

    /**
     * Locations button.
     */
    private View _locationsButton;

    /**
     * Analysis button.
     */
    private View _analysisButton;

    /**
     * Newsletter button.
     */
    private View _newsletterButton;

    /**
     * Kortison check button.
     */
    private View _kortisonCheckButton;

    /**
     * Nutrition Tips Button.
     */
    private View _nutritionTipsButton;

    /**
     * Patient Files Button.
     */
    private View _patientFilesButton;
}
