/*
 * Keeps doctor records in the "Doctors" table, where each row is identified by an integer "date"
 * value in seconds since the epoch. It listens to the model's stack of opened containers. Pushing
 * a doctors list loads every row and attaches add and select commands; pushing one doctor loads
 * its fields and attaches save, cancel and delete commands plus a property listener. Each command
 * relays back to this handler, which decides whether it is enabled and then saves, deletes, or
 * pushes and pops containers. A pop disposes the popped container and re-initializes the one now
 * on top, so the list is reloaded after an edit.
 */
package com.alsator.p537.controller;

import android.content.ContentValues;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.RelayCommand;
import com.alsator.p537.globals.Globals;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerDoctor;
import com.alsator.p537.valueObjects.ContainerDoctors;
import com.alsator.p537.valueObjects.ContainerListItemBase;
import com.alsator.p537.valueObjects.DialogImage;
import com.alsator.p537.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Date;

public class DoctorsHandler extends BaseHandler {

	/**
	 * Used by every select, save and remove call here; rows are matched by a "date=" clause built
	 * from the doctor's integer date.
	 */
	private static final String TableNameDoctors = "Doctors";
	
	public DoctorsHandler() {
		super();
		
		// Without this registration the handler gets no push or pop callbacks; dispose removes it
		// again.
		_model.getOpenedContainers().addListener(this);
	}
	
	@Override
	public void dispose() {
		_model.getOpenedContainers().removeListener(this);
		
		super.dispose();
	}
	
	/**
	 * Each returned row becomes one ContainerDoctor with its date and list back-reference, then a
	 * second query per row fills the other fields, so N rows cost N+1 queries.
	 */
	private void loadDoctors(ContainerDoctors doctors) {
		
		ArrayList<ContentValues> values = _database.select(TableNameDoctors, new String[]{ "date" });
		
		ArrayList<ContainerListItemBase> items = new ArrayList<ContainerListItemBase>();
		for (ContentValues value : values) {
			ContainerDoctor doctor = new ContainerDoctor();
			items.add(doctor);
			
			doctor.setDate(value.getAsInteger("date"));
			
			doctor.setList(doctors);
			
			loadDoctor(doctor);
		}
		
		// Replacing rather than appending keeps a reload after each pop from duplicating entries.
		doctors.getItems().replace(items);
	}
	
	private void loadDoctor(ContainerDoctor doctor) {
		
		ArrayList<ContentValues> values = _database.select(TableNameDoctors, "date=" + doctor.getDate());
		
		// When no row matches, as for a newly added doctor, no field is touched and savedOn is not
		// set from the table.
		if (values.size() > 0) {
			ContentValues value = values.get(0);
			
			doctor.setSavedOn(value.getAsInteger("savedOn"));
			doctor.setName(value.getAsString("name"));
			doctor.setAddress(value.getAsString("address"));
			doctor.setMail(value.getAsString("mail"));
			doctor.setPhone(value.getAsString("phone"));
			doctor.setSpecialField(value.getAsString("specialField"));
		}
	}
	
	private void saveDoctor(ContainerDoctor doctor) {
		
		// Set before the values are built, so the stored row and the container share one savedOn;
		// a positive value later enables the delete command.
		doctor.setSavedOn((int) (new Date().getTime() / 1000));
		
		ContentValues values = new ContentValues();
		
		values.put("date", doctor.getDate());
		values.put("savedOn", doctor.getSavedOn());
		
		// Name is always written because save is enabled only for a non-empty name; the optional
		// fields are written only when non-empty.
		values.put("name", doctor.getName());
		if (doctor.getAddress() != null && doctor.getAddress().length() > 0) { values.put("address", doctor.getAddress()); }
		if (doctor.getMail() != null && doctor.getMail().length() > 0) { values.put("mail", doctor.getMail()); }
		if (doctor.getPhone() != null && doctor.getPhone().length() > 0) { values.put("phone", doctor.getPhone()); }
		if (doctor.getSpecialField() != null && doctor.getSpecialField().length() > 0) { values.put("specialField", doctor.getSpecialField()); }
		
		// The date acts as the row key, so saving twice targets the same "date=" row.
		_database.save(TableNameDoctors, values, "date=" + doctor.getDate());
	}
	
	private void deleteDoctor(ContainerDoctor doctor) {
		
		_database.remove(TableNameDoctors, "date=" + doctor.getDate());
	}
	
	/**
	 * Old commands are disposed before new ones are created, because this runs again each time the
	 * list returns to the top of the stack.
	 */
	private void initializeDoctors(ContainerDoctors doctors) {
		
		disposeDoctors(doctors);
		
		this.loadDoctors(doctors);
		
		
		doctors.setAddCommand(new RelayCommand(doctors, this));
		doctors.setSelectCommand(new RelayCommand(doctors, this));
	}
	
	private void disposeDoctors(ContainerDoctors doctors) {
		
		if (doctors.getAddCommand() != null) { doctors.getAddCommand().dispose(); }
		if (doctors.getSelectCommand() != null) { doctors.getSelectCommand().dispose(); }
	}
	
	private void initializeDoctor(ContainerDoctor doctor) {
		
		disposeDoctor(doctor);
		
		this.loadDoctor(doctor);
		
		
		doctor.setSaveCommand(new RelayCommand(doctor, this));
		doctor.setCancelCommand(new RelayCommand(doctor, this));
		doctor.setDeleteCommand(new RelayCommand(doctor, this));
		
		// Lets a change to "name" re-evaluate whether save is enabled.
		doctor.addPropertyChangeListener(this);
	}
	
	private void disposeDoctor(ContainerDoctor doctor) {
		
		doctor.removePropertyChangeListener(this);
		
		if (doctor.getSaveCommand() != null) { doctor.getSaveCommand().dispose(); }
		if (doctor.getCancelCommand() != null) { doctor.getCancelCommand().dispose(); }
		if (doctor.getDeleteCommand() != null) { doctor.getDeleteCommand().dispose(); }
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean relayCommandCanExecute(RelayCommand command, Object parameter) {
		
		// Any command not matched by one of the branches below reports false.
		if (command.getObject() instanceof ContainerDoctors) {
			
			ContainerDoctors doctors = (ContainerDoctors)command.getObject();
			
			if (command == doctors.getAddCommand() || command == doctors.getSelectCommand()) {
				
				return true;
			}
			
		} else if (command.getObject() instanceof ContainerDoctor) {
			
			ContainerDoctor doctor = (ContainerDoctor)command.getObject();
			
			if (command == doctor.getSaveCommand()) {
				// An empty or null name disables save.
				return (doctor.getName() != null && doctor.getName().length() > 0);
			} else if (command == doctor.getDeleteCommand()) {
				// Delete stays disabled until a save or a load has set savedOn above zero.
				return (doctor.getSavedOn() > 0);
			} else if (command == doctor.getCancelCommand()) {
				return true;
			}
		}
		
		return false;
	}
	
	@SuppressWarnings({"unchecked", "unused"})
	@Override
	public void relayCommandExecute(RelayCommand command, Object parameter){
		
		if (command.getObject() instanceof ContainerDoctors) {
			
			ContainerDoctors doctors = (ContainerDoctors)command.getObject();
			
			ContainerDoctor doctor = null;
			
			// The new doctor's date becomes its key; nothing is written until save runs.
			if (command == doctors.getAddCommand()) {
				doctor = new ContainerDoctor();
				doctor.setDate((int) (new Date().getTime() / 1000));
			} else if (command == doctors.getSelectCommand()) {
				// Select expects the chosen ContainerDoctor as the parameter.
				doctor = (ContainerDoctor)parameter;
			}
			
			// The push calls back into stackDidPushObject, which initializes the pushed container.
			_model.getOpenedContainers().push(doctor);
			
		} else if (command.getObject() instanceof ContainerDoctor) {
			
			ContainerDoctor doctor = (ContainerDoctor)command.getObject();
			
			if (command == doctor.getSaveCommand()) {
				// Save keeps the doctor open and shows an image dialog that hides itself after the
				// default duration.
				this.saveDoctor(doctor);
				
				DialogImage dialog = new DialogImage();
				dialog.setImageRes(R.drawable.infosave);
				dialog.setAutoHideDuration(Globals.dialogDefaultDisplayDuration());
				_model.setVisibleDialog(dialog);
				
			} else if (command == doctor.getDeleteCommand()) {
				
				// After the row is removed, the pop reinitializes the list, which then reloads
				// without it.
				this.deleteDoctor(doctor);
				_model.getOpenedContainers().pop();
				
			} else if (command == doctor.getCancelCommand()) {
				
				_model.getOpenedContainers().pop();
			}
		}
	}
	
	@Override
	public void stackDidPushObject(ObservableStack<ContainerBase> stack,
			ContainerBase object) {
		
		if (object instanceof ContainerDoctors) {
			
			this.initializeDoctors((ContainerDoctors)object);
			
		} else if (object instanceof ContainerDoctor) {
			
			this.initializeDoctor((ContainerDoctor)object);
		}
	}
	
	@Override
	public void stackDidPopObject(ObservableStack<ContainerBase> stack,
			ContainerBase object) {
		
		if (object instanceof ContainerDoctors) {
			
			this.disposeDoctors((ContainerDoctors)object);
			
		} else if (object instanceof ContainerDoctor) {
			
			this.disposeDoctor((ContainerDoctor)object);
		}
		
		// Re-running push handling for the new top reloads the list from the table, which drops
		// any unsaved edits.
		stackDidPushObject(stack, _model.getOpenedContainers().peek());
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		
		if (event.getSource() instanceof ContainerDoctor) {
			ContainerDoctor doctor = (ContainerDoctor)event.getSource();
			
			// Only the name affects save enablement, so other properties are ignored.
			if (event.getPropertyName().equals("name")) {
				((RelayCommand)doctor.getSaveCommand()).triggerCanExecuteChanged();
			}
		}
	}
}
