/*
 * Builds a documentation menu of nine large buttons, each with its own label and icon, and turns a
 * tap on one of them into a request to open a named container. Each button's tap passes a fixed
 * container name string to one shared ContainerSelectCommand. Taps on any other view go to the
 * base template. Only the constructor that takes a container creates the command and builds the
 * buttons. It does so in the order command, loadView, viewDidLoad.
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

public class ContainerDocumentationTemplate extends ContainerBaseTemplate {

	private View _painButton;
	private View _healthButton;
	private View _symptomsButton;
	private View _sleepButton;
	private View _stoolButton;
	private View _weightButton;
	private View _drinkButton;
	private View _eatingHabbitsButton;
	private View _symptomsOtherButton;
	
	/**
	 * A single select command serves all nine buttons; each button hands it a different container
	 * name string.
	 */
	private ICommand _selectCommand;
	
	public ContainerDocumentationTemplate(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public ContainerDocumentationTemplate(ContainerBase container, Context context, AttributeSet attrs){
		super(container, context, attrs);
		
		// The command is created before loadView and viewDidLoad, so it already exists once the
		// buttons are on screen.
		_selectCommand = new ContainerSelectCommand();
		
		loadView();
		viewDidLoad();
	}
	
	@Override
	public void onClick(View view){
		// Views are matched by reference against the fields assigned in loadView, so the order of
		// these checks has no effect. A view that matches none of them is passed to super.onClick.
		if (view == _painButton)
			_selectCommand.execute("ContainerPain");
		else if (view == _healthButton)
			_selectCommand.execute("ContainerHealth");
		else if (view == _symptomsButton)
			_selectCommand.execute("ContainerSymptoms");
		else if (view == _sleepButton)
			_selectCommand.execute("ContainerSleepingDisorders");
		else if (view == _stoolButton)
			_selectCommand.execute("ContainerStool");
		else if (view == _weightButton)
			_selectCommand.execute("ContainerWeight");
		else if (view == _drinkButton)
			_selectCommand.execute("ContainerDrink");
		else if (view == _eatingHabbitsButton)
			_selectCommand.execute("ContainerEatingHabbits");
		else if (view == _symptomsOtherButton)
			_selectCommand.execute("ContainerSymptomsOther");
		else
			super.onClick(view);
	}
	
	@Override
	protected void loadView(){
		// The base view setup runs before any button is appended.
		super.loadView();

		// buttons
		_painButton = addButton(CustomButton.Types.Big, R.string.DocumentationPain, R.drawable.icon_main_documentation);
		_healthButton = addButton(CustomButton.Types.Big, R.string.DocumentationHealth, R.drawable.icon_health);
		_symptomsButton = addButton(CustomButton.Types.Big, R.string.DocumentationSymptoms, R.drawable.icon_symptoms);
		// Stool is added before sleep here, while onClick tests sleep first; only the order here
		// determines the order in which the buttons are added.
		_stoolButton = addButton(CustomButton.Types.Big, R.string.DocumentationStool, R.drawable.icon_main_stool);
		_sleepButton = addButton(CustomButton.Types.Big, R.string.DocumentationSleep, R.drawable.icon_main_sleep);
		_weightButton = addButton(CustomButton.Types.Big, R.string.DocumentationWeight, R.drawable.icon_weight);
		_drinkButton = addButton(CustomButton.Types.Big, R.string.DocumentationDrink, R.drawable.icon_drink_intake);
		_eatingHabbitsButton = addButton(CustomButton.Types.Big, R.string.DocumentationEatingHabbits, R.drawable.icon_eating_habits);
		_symptomsOtherButton = addButton(CustomButton.Types.Big, R.string.DocumentationSymptomsOther, R.drawable.icon_individual_symptoms);
	}
	
}
