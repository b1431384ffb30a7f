/*
 * Builds an information menu of four large buttons and turns a click on one of them into a select
 * command call with a fixed string key. The full constructor creates the command, then loadView
 * adds the buttons through the base class's addButton and keeps the returned views, and then
 * viewDidLoad runs. onClick compares the clicked view by reference with those stored buttons, and
 * any other view is handed to the base class handler.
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

/**
 * Content info container.
 * Displays application information and guides.
 */
public class ContainerInfoTemplate extends ContainerBaseTemplate
{
	/**
	 * Initializes new instance.
	 * @param context Activity context.
	 * @param attrs Initialization attributes.
	 */
	public ContainerInfoTemplate(final Context context, final AttributeSet attrs)
	{
        super(context, attrs);
	}

	/**
	 * Initializes new instance.
	 * @param container Information container.
	 * @param context Activity context.
	 * @param attrs Initialization attributes.
	 */
	public ContainerInfoTemplate(final ContainerBase container, final Context context, final AttributeSet attrs)
	{
		super(container, context, attrs);
		
		// The command is assigned before loadView and viewDidLoad run, so it is already set by the
		// time the buttons that use it exist.
		_selectCommand = new ContainerSelectCommand();
		
		loadView();
		
		viewDidLoad();
	}

    @Override
    public void onClick(View view) 
    {
    	// Buttons are matched by reference against the views that addButton returned, so only the
    	// exact instances made in loadView reach a branch; for example, a click on the dictionary
    	// button passes "ActionDictionary" to the command.
    	if (view == _glossaryButton)
    	{
    		_selectCommand.execute("ContainerGlossary");
    	}
    	else if (view == _helpButton)
    	{
    		_selectCommand.execute("ContainerHelp");
    	}
    	else if (view == _libraryButton)
    	{
    		_selectCommand.execute("ActionLibrary");
    	}
    	else if (view == _dictionaryButton)
    	{
    		_selectCommand.execute("ActionDictionary");
    	}
    	else
    	{
    		super.onClick(view);
    	}
    }
    
    @Override
    protected void loadView() 
    {
    	super.loadView();
    	
    	// addButton returns the view it created, and storing that view is what lets onClick
    	// recognise the click. The buttons are added in this order, starting with help.
    	_helpButton = addButton(CustomButton.Types.Big, R.string.InfosHelp, R.drawable.icon_websites);
    	_glossaryButton = addButton(CustomButton.Types.Big, R.string.InfosGlossary, R.drawable.icon_glossary);
    	_libraryButton = addButton(CustomButton.Types.Big, R.string.InfosLibrary, R.drawable.icon_library);
    	_dictionaryButton = addButton(CustomButton.Types.Big, R.string.InfosDictionary, R.drawable.icon_dictionary);
    }
    
	//***************************************************************************
	// Fields
	//***************************************************************************
    
    /**
     * Select command.
     */
    private ICommand _selectCommand;
    
    /**
     * Help button.
     */
    private View _helpButton;
    
    /**
     * Glossary button.
     */
    private View _glossaryButton;
    
    /**
     * Library button.
     */
    private View _libraryButton;
    
    /**
     * Dictionary button.
     */
    private View _dictionaryButton;
}
