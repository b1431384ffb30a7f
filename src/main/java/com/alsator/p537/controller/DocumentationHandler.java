/*
 * Extends DataHandlerBase for documentation entries and adds a quick menu that groups several
 * entries under one day. Pushing a quick menu builds one entry per type enabled in the settings
 * bitmask, gives each the menu's date and loads it from the database. Saving the menu saves each
 * entry with the menu's savedOn. setDefaultValues fills type-specific starting values. Property
 * changes reload an entry when its date changes, keep stool sub-counts within the total, clear
 * eating-habit reasons when exists turns false, and refresh save enablement. Returning to a quick
 * menu after a pop rebuilds it so its entries show what was stored.
 */
package com.alsator.p537.controller;

import com.alsator.p537.commands.RelayCommand;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerDataBase;
import com.alsator.p537.valueObjects.ContainerDocumentationBase;
import com.alsator.p537.valueObjects.ContainerDrink;
import com.alsator.p537.valueObjects.ContainerEatingHabbits;
import com.alsator.p537.valueObjects.ContainerHealth;
import com.alsator.p537.valueObjects.ContainerNonTakings;
import com.alsator.p537.valueObjects.ContainerPain;
import com.alsator.p537.valueObjects.ContainerQuickMenu;
import com.alsator.p537.valueObjects.ContainerSettings;
import com.alsator.p537.valueObjects.ContainerSleepingDisorders;
import com.alsator.p537.valueObjects.ContainerStool;
import com.alsator.p537.valueObjects.ContainerSymptoms;
import com.alsator.p537.valueObjects.ContainerSymptomsOther;
import com.alsator.p537.valueObjects.ContainerWeight;
import com.alsator.p537.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import org.joda.time.LocalDate;

public class DocumentationHandler extends DataHandlerBase {

	public DocumentationHandler() {
		super(ContainerDocumentationBase.class);
	}
	
	@Override
	protected void updateDataFromDataBase(ContainerDataBase data) {

		// The quick menu is not loaded as a row itself; each of its entries is loaded separately.
		if (data instanceof ContainerQuickMenu) {
			ContainerQuickMenu quickMenu = (ContainerQuickMenu)data;
			
			if (quickMenu.getDocumentations() != null) {
				for (ContainerDocumentationBase doc : quickMenu.getDocumentations()) {
					
					// The listener is detached while the date is set and the entry is loaded, so
					// the resulting "date" event does not reach propertyChange and trigger a
					// second load.
					doc.removePropertyChangeListener(this);
					
					doc.setDate(quickMenu.getDate());
					
					// Each entry passes through this method again and reaches the base loader.
					updateDataFromDataBase(doc);
					
					doc.addPropertyChangeListener(this);
				}
			}
			
		} else {
			super.updateDataFromDataBase(data);
		}
	}
	
	@Override
	protected void saveDataToDataBase(ContainerDataBase data) {
		
		if (data instanceof ContainerQuickMenu) {
			ContainerQuickMenu quickMenu = (ContainerQuickMenu)data;
			
			// Requires the documentations array, which initializeQuickMenu always sets before the
			// menu can be saved.
			for (ContainerDocumentationBase doc : quickMenu.getDocumentations()) {
				
				// All entries get the menu's savedOn, so one save gives them a common save time.
				doc.setSavedOn(quickMenu.getSavedOn());
				
				super.saveDataToDataBase(doc);
			}
			
		} else {
			super.saveDataToDataBase(data);
		}
	}
	
	@Override
	protected void setDefaultValues(ContainerDataBase data) {
	
		// Base defaults are applied first; the branches below then set values per entry type.
		super.setDefaultValues(data);
		
		if (data instanceof ContainerDocumentationBase) {
			
			if (data instanceof ContainerPain) {
				ContainerPain pain = (ContainerPain)data;
				pain.setValue(2);
				pain.setTimeOfDay(ContainerPain.TimeOfDay.None.getValue());
			} else if (data instanceof ContainerHealth) {
				ContainerHealth health = (ContainerHealth)data;
				health.setValue(2);
			} else if (data instanceof ContainerSymptoms) {
				ContainerSymptoms symptom = (ContainerSymptoms)data;
				symptom.setSymptom(ContainerSymptoms.Symptom.None.getValue());
				symptom.setSymptomOther(null);
			} else if (data instanceof ContainerSymptomsOther) {
				ContainerSymptomsOther symptoms = (ContainerSymptomsOther)data;
				symptoms.setSymptoms(null);
			} else if (data instanceof ContainerSleepingDisorders) {
				ContainerSleepingDisorders sleep = (ContainerSleepingDisorders)data;
				sleep.setStrongness(2);
				sleep.setReason(ContainerSleepingDisorders.SleepingDisordersReasons.None.getValue());
			} else if (data instanceof ContainerStool) {
				ContainerStool stool = (ContainerStool)data;
				// Every stool count starts at zero, which satisfies the rule enforced in
				// propertyChange that no sub-count exceeds the total.
				stool.setTotal(0);
				stool.setUnformed(0);
				stool.setBloody(0);
				stool.setNight(0);
			} else if (data instanceof ContainerWeight) {
				((ContainerWeight)data).setWeight(60.0d);
			} else if (data instanceof ContainerDrink) {
				((ContainerDrink)data).setAmount(0.0d);
			} else if (data instanceof ContainerNonTakings) { 
				ContainerNonTakings nonTakings = (ContainerNonTakings)data;
				nonTakings.setDrug(null);
				nonTakings.setReason(0);
				nonTakings.setReasonOther(null);
			} else if (data instanceof ContainerEatingHabbits) {
				ContainerEatingHabbits eating = (ContainerEatingHabbits)data;
				eating.setExists(false);
				eating.setReason(ContainerEatingHabbits.EatingHabbitsReasons.None.getValue());
				eating.setReasonOther(null);
			}
		}
	}
	
	private void initializeQuickMenu(ContainerQuickMenu quickMenu) {
		
		// Listeners on the previous entries are removed before the array is replaced.
		disposeQuickMenu(quickMenu);
		
		// Zero means unset, and the menu then takes the start of today in seconds; a date that is
		// already set is kept when the menu is rebuilt after a pop.
		if (quickMenu.getDate() == 0) {
			quickMenu.setDate((int) (new LocalDate().toDate().getTime() / 1000));
		}
		
		// Each bit of the quick input options enables one documentation type
		ArrayList<ContainerDocumentationBase> documentations = new ArrayList<ContainerDocumentationBase>();
		// Each test checks one flag, and the order of the tests fixes the order of the entries; no
		// flag creates a ContainerNonTakings here. With only the pain and weight bits set, the
		// array holds a ContainerPain followed by a ContainerWeight.
		if ((_model.getSettingsContainer().getQuickInputOptions() & ContainerSettings.QuickInputOptionPain) == ContainerSettings.QuickInputOptionPain) { documentations.add(new ContainerPain()); }
		if ((_model.getSettingsContainer().getQuickInputOptions() & ContainerSettings.QuickInputOptionHealth) == ContainerSettings.QuickInputOptionHealth) { documentations.add(new ContainerHealth()); }
		if ((_model.getSettingsContainer().getQuickInputOptions() & ContainerSettings.QuickInputOptionSymptoms) == ContainerSettings.QuickInputOptionSymptoms) { documentations.add(new ContainerSymptoms()); }
		if ((_model.getSettingsContainer().getQuickInputOptions() & ContainerSettings.QuickInputOptionSymptomsOther) == ContainerSettings.QuickInputOptionSymptomsOther) { documentations.add(new ContainerSymptomsOther()); }
		if ((_model.getSettingsContainer().getQuickInputOptions() & ContainerSettings.QuickInputOptionStool) == ContainerSettings.QuickInputOptionStool) { documentations.add(new ContainerStool()); }
		if ((_model.getSettingsContainer().getQuickInputOptions() & ContainerSettings.QuickInputOptionSleep) == ContainerSettings.QuickInputOptionSleep) { documentations.add(new ContainerSleepingDisorders()); }
		if ((_model.getSettingsContainer().getQuickInputOptions() & ContainerSettings.QuickInputOptionWeight) == ContainerSettings.QuickInputOptionWeight) { documentations.add(new ContainerWeight()); }
		if ((_model.getSettingsContainer().getQuickInputOptions() & ContainerSettings.QuickInputOptionDrink) == ContainerSettings.QuickInputOptionDrink) { documentations.add(new ContainerDrink()); }
		if ((_model.getSettingsContainer().getQuickInputOptions() & ContainerSettings.QuickInputOptionEatingHabbits) == ContainerSettings.QuickInputOptionEatingHabbits) { documentations.add(new ContainerEatingHabbits()); }
		// With no flag set, the menu gets an empty array.
		quickMenu.setDocumentations(documentations.toArray(new ContainerDocumentationBase[0]));
		
		for (ContainerDocumentationBase doc : quickMenu.getDocumentations()) {
			doc.addPropertyChangeListener(this);
		}
		
		// Loads every entry for the menu's date.
		updateDataFromDataBase(quickMenu);
	}
	
	private void disposeQuickMenu(ContainerQuickMenu quickMenu) {
		
		if (quickMenu.getDocumentations() != null) {
			for (ContainerDocumentationBase doc : quickMenu.getDocumentations()) {
				doc.removePropertyChangeListener(this);
			}
		}
	}
	
	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> stack,
			ContainerBase object) {
		super.stackDidPushObject(stack, object);
		
		if (object instanceof ContainerQuickMenu) {
			this.initializeQuickMenu((ContainerQuickMenu)object);
		} else if (object instanceof ContainerDocumentationBase) {
			ContainerDocumentationBase documentation = (ContainerDocumentationBase)object;
			
			// A documentation pushed on its own is set to the start of today in seconds, whatever
			// date it had before.
			documentation.setDate((int) (new LocalDate().toDate().getTime() / 1000));
		}
	}
	
	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> stack,
			ContainerBase object) {
		super.stackDidPopObject(stack, object);
		
		if (object instanceof ContainerQuickMenu) {
			this.disposeQuickMenu((ContainerQuickMenu)object);
		}
		
		// After a pop, peek gives the container now on top; rebuilding it replaces its entries
		// with fresh ones loaded from the database.
		if (stack.peek() instanceof ContainerQuickMenu) {
			this.disposeQuickMenu((ContainerQuickMenu)stack.peek());
			this.initializeQuickMenu((ContainerQuickMenu)stack.peek());
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		
		if (event.getSource() instanceof ContainerDocumentationBase) {
			ContainerDocumentationBase documentation = (ContainerDocumentationBase)event.getSource();
			
			// A new date loads the stored entry for that day.
			if (event.getPropertyName().equals("date")) {
				this.updateDataFromDataBase(documentation);
			}
			
			if (documentation instanceof ContainerStool) {
				ContainerStool stool = (ContainerStool)documentation;
				
				// Only a change of total triggers clamping. For example, a total of 3 with
				// unformed at 5 sets unformed to 3; bloody and night are clamped the same way.
				if (event.getPropertyName().equals("total")) {
					if (stool.getUnformed() > stool.getTotal()) {
						stool.setUnformed(stool.getTotal());
					}
					
					if (stool.getBloody() > stool.getTotal()) {
						stool.setBloody(stool.getTotal());
					}
					
					if (stool.getNight() > stool.getTotal()) {
						stool.setNight(stool.getTotal());
					}
				}
			}
			
			if (documentation instanceof ContainerEatingHabbits) {
				ContainerEatingHabbits eatingHabbits = (ContainerEatingHabbits)documentation;
				
				// Runs only when exists becomes false, dropping any reason chosen earlier.
				if (event.getPropertyName().equals("exists") && eatingHabbits.getExists() == false) {
					eatingHabbits.setReason(ContainerEatingHabbits.EatingHabbitsReasons.None.getValue());
					eatingHabbits.setReasonOther(null);
				}
			}
			
			// Save enablement is refreshed after any property change on an entry that has a save
			// command.
			if (documentation.getSaveCommand() != null) {
				((RelayCommand)documentation.getSaveCommand()).triggerCanExecuteChanged();
			}
		}
	}
}
