/*
 * Navigates between screens by pushing, popping and jumping within the Model's opened-container
 * stack, and also opens URLs and a dictionary PDF in external apps. A parameter is a navigation
 * constant, a URL, a ContainerBase, or a string naming a container class in ContainerBase's
 * package, which is loaded by reflection. Every stack change re-fires the listener so bound
 * controls can refresh; dispose unsubscribes from the stack.
 */
package com.alsator.p537.commands;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.dorviza.cedapp.R;
import com.alsator.p537.MainActivity;
import com.alsator.p537.model.Model;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerFolder;
import com.alsator.p537.valueObjects.ContainerGlossaryEntry;
import com.alsator.p537.valueObjects.ContainerNotesCategories;
import com.alsator.p537.valueObjects.ContainerPDF;
import com.alsator.p537.valueObjects.ContainerRecipe;
import com.alsator.p537.valueObjects.ContainerReminders;
import com.alsator.p537.valueObjects.ObservableStack;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

public class ContainerSelectCommand extends BaseCommand implements ObservableStack.IObservableStackListener<ContainerBase> {
	public final static String ActionBack = "Back";
	public final static String ActionHome = "Home";
	/**
	 * Initialised when this class loads, so the Model must already hold its settings container
	 * then; unlike the other actions this one is a container, not a string.
	 */
	public final static ContainerBase ActionSettings = Model.getInstance().getSettingsContainer();
	public final static String ActionCalendar = "ContainerCalendar";
	public final static String ActionWeight = "ContainerWeight";
	public final static String ActionHealth = "ContainerHealth";
	public final static String ActionDrink = "ContainerDrink";
	public final static String ActionSymptoms = "ContainerSymptoms";
	public final static String ActionSymptomsOther = "ContainerSymptomsOther";
	public final static String ActionPatientFiles = "ContainerPatientFiles";
	public final static String ActionDrugs = "ContainerDrugs";
	public final static String ActionMedicine = "ContainerMedicine";
	public final static String ActionStool = "ContainerStool";
	public final static String ActionEatingHabbits = "ContainerEatingHabbits";
	public final static String ActionSleepingDisorders = "ContainerSleepingDisorders";
	public final static String ActionNonTakings = "ContainerNonTakings";
	public final static String ActionPain = "ContainerPain";
	public final static String ActionAnalysis = "ContainerAnalysis";
	public final static String ActionQuickMenu = "ContainerQuickMenu";
	public final static String ActionNotes = "ContainerNotesCategories";
	public final static String ActionGlossary = "ContainerGlossary";
	public final static String ActionNutritionTips = "ContainerNutritionTips";
	public final static String ActionRecipes = "ContainerRecipes";
	public final static String ActionDietAdvices = "ContainerDietAdvices";
	public final static String ActionInfo = "ContainerInfo";
	public final static String ActionDocumentation = "ContainerDocumentation";
	public final static String ActionSettingsQuickInputSettings = "ContainerSettingsQuickInput";
	public final static String ActionDoctors = "ContainerDoctors";
	public final static String ActionLocations = "ContainerLocations";
	public final static String ActionReminders = "ContainerReminders";
	public final static String ActionDictionary = "ActionDictionary";
	public final static String ActionLibrary = "ActionLibrary";
	public final static String ActionHelp = "ContainerHelp";
	public final static String ActionPrivacy = "ContainerPrivacy";
	public final static String ActionImprint = "ContainerImprint";
	
	public ContainerSelectCommand() {
		super();
		_model.getOpenedContainers().addListener(this);
	}
	
	@Override
	public void dispose() {
		// Runs before super.dispose, which drops the model reference this line needs.
		if (_model.getOpenedContainers() != null) {
			_model.getOpenedContainers().removeListener(this);
		}
		super.dispose();
	}
	
	@Override
	public Boolean canExecute(Object parameter) {
		if (parameter == null) {
			return false;
		}
		// Back and Home need something below the top, so a stack holding only the root gives
		// false.
		if (parameter.equals(ActionBack) || parameter.equals(ActionHome)) {
			return _model.getOpenedContainers().size() > 1;
		}
		if (parameter instanceof URL) {
			return true;
		}

		Object parameterTransformed = getContainerForParameter(parameter);
		if (parameterTransformed instanceof ContainerBase) {
			// Compared by identity: the container already on top is rejected, while one deeper in
			// the stack is allowed and execute pops back to it.
			return _model.getOpenedContainers().peek() != parameterTransformed;
		}
		Class<?> cls = getClassForParameter(parameterTransformed);
		if (cls != null) {
			// A class-name string is allowed unless the top container is already of that class;
			// unresolvable names fall through to false.
			return !cls.isInstance(_model.getOpenedContainers().peek());
		}
		return false; 
	}
	
	@Override
	public void execute(Object parameter) {
		super.execute(parameter);
		if (parameter.equals(ActionHome)) {
			// Pops everything above the bottom element, so the root stays open.
			_model.getOpenedContainers().popTo(_model.getOpenedContainers().elementAt(0));
		}
		else if (parameter.equals(ActionBack)) {
			ContainerBase currentContainer = _model.getOpenedContainers().peek();
			// For notes categories, reminders without a source and the settings container, Back
			// jumps straight to the root rather than one level.
			if (currentContainer instanceof ContainerNotesCategories || (currentContainer instanceof ContainerReminders && ((ContainerReminders)currentContainer).getSource() == null) || currentContainer == _model.getSettingsContainer()) {
				_model.getOpenedContainers().popTo(_model.getOpenedContainers().elementAt(0));
			}
			
			else if (currentContainer instanceof ContainerGlossaryEntry) {
				// Glossary entries can nest, so Back pops to the element just below the lowest
				// entry, leaving the whole chain at once; for stack [root, glossary, entry A,
				// entry B], entry A is found at index 2 and the stack pops to index 1.
				for (int i = 0; i < _model.getOpenedContainers().size(); i++) {
					ContainerBase item = _model.getOpenedContainers().get(i);
					if (item instanceof ContainerGlossaryEntry) {
						_model.getOpenedContainers().popTo(_model.getOpenedContainers().elementAt(i - 1));
						return;
					}
				}
			}
			
			else if (currentContainer instanceof ContainerRecipe) {
				// Same rule for recipes: the first recipe from the bottom marks where the chain
				// starts.
				for (int i = 0; i < _model.getOpenedContainers().size(); i++) {
					ContainerBase item = _model.getOpenedContainers().get(i);
					if (item instanceof ContainerRecipe) {
						_model.getOpenedContainers().popTo(_model.getOpenedContainers().elementAt(i - 1));
						return;
					}
				}
			}
			else {
				_model.getOpenedContainers().pop();
			}
		}
		else if (parameter.equals(ActionDictionary)) {
			// The dictionary is the root's second child, so a root with fewer than two children
			// has none.
			if (_model.getRootContainer() == null || _model.getRootContainer().getChildren() == null || _model.getRootContainer().getChildren().length <= 1) {
				return;
			}
			try {
				// Expects the root's second child to be a folder whose first item is a PDF; any
				// cast or index failure is caught below and ignored.
				ContainerPDF item = (ContainerPDF)((ContainerFolder)_model.getRootContainer().getChildren()[1]).getItems().get(0);
				File file = new File(item.getPathPDF());
				// The file is shared through the app's FileProvider with authority packageName +
				// ".fileProvider", and the read grant lets the viewer open the content URI.
				Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".fileProvider", file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(uri, "application/pdf");
				MainActivity.getSharedActivity().startActivity(intent);
			}
			catch (ActivityNotFoundException e) {
				// A device with no PDF viewer gets a toast instead of a crash.
				Toast.makeText(getContext(), R.string.NoApplicationForPDF, Toast.LENGTH_LONG).show();
			}
			catch (Exception e) {
			}
		}
		else if (parameter instanceof URL) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(parameter.toString()));
				
				MainActivity.getSharedActivity().startActivity(intent);
			}
			catch (Exception e) {
			}
		}
		else {
			// The quick-input action maps to a container owned by the settings container rather
			// than to a class name.
			Object currentContainer = parameter.equals(ActionSettingsQuickInputSettings) ? _model.getSettingsContainer().getQuickInputSettings() : parameter;
			currentContainer = getContainerForParameter(currentContainer);
			if (currentContainer instanceof ContainerBase) {
				// An already open container is revealed by popping back to it, so it never appears
				// twice in the stack.
				if (_model.getOpenedContainers().contains((ContainerBase)currentContainer)) {
					_model.getOpenedContainers().popTo((ContainerBase)currentContainer);
				}
				else {
					_model.getOpenedContainers().push((ContainerBase)currentContainer);
				}
			}
			else {
				Class<?> cls = getClassForParameter(currentContainer);
				ContainerBase container = null;
				try {
					// Needs a public no-arg constructor; if the name does not resolve or
					// construction fails, container stays null and null is pushed, so canExecute
					// should be checked first.
					container = (ContainerBase)cls.newInstance();
				}
				catch (Exception e) {}
				
				_model.getOpenedContainers().push(container);
			}
		}
	}
	
	private Object getContainerForParameter(Object parameter) {
		if (parameter instanceof String) {
			if (parameter.equals(ActionLibrary)) {
				// Resolves to the root's first child, or null when the root or its children are
				// absent or empty.
				if (_model.getRootContainer() == null || _model.getRootContainer().getChildren() == null || _model.getRootContainer().getChildren().length <= 0) {
					return null;
				}
				return _model.getRootContainer().getChildren()[0];
			}
		}
		return parameter;
	}
	
	private Class<?> getClassForParameter(Object parameter) {
		Class<?> cls = null;
		if (parameter instanceof String) {
			try {
				// Removing "ContainerBase" from ContainerBase's full name leaves the package
				// prefix with its trailing dot, so "ContainerWeight" becomes
				// com.alsator.p537.valueObjects.ContainerWeight; any failure leaves null.
				cls = Class.forName(ContainerBase.class.getName().replace("ContainerBase", "") + (String)parameter);
			}
			catch (Exception e) {}
		}
		return cls;
	}

	// IObservableStackListener
	
	public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
		// Every stack change can alter the Back/Home and same-top checks, so each callback just
		// re-announces executability.
		triggerCanExecuteChanged();
	}
	
	public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
		triggerCanExecuteChanged();
	}
	
	public void stackDidPopToObject(ObservableStack<ContainerBase> stack, ContainerBase object, ArrayList<ContainerBase> removedObjects) {
		triggerCanExecuteChanged();
	}
	
	public void stackDidClear(ObservableStack<ContainerBase> stack) {
		triggerCanExecuteChanged();
	}
}
