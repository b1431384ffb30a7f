/*
 * Shows or closes the single visible dialog held by the Model, and re-announces executability
 * whenever the Model's visible-dialog property changes.
 */
package com.alsator.p537.commands;

import com.alsator.p537.model.Model;
import com.alsator.p537.valueObjects.DialogBase;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class DialogCommand extends BaseCommand implements PropertyChangeListener {
	public final static String Close = "close";
	
	public DialogCommand() {
		_model.addPropertyChangeListener(Model.VisibleDialogProperty, this);
	}
	
	public void dispose() {
		_model.removePropertyChangeListener(Model.VisibleDialogProperty, this);
		super.dispose();
	}
	
	public Boolean canExecute(Object parameter) {
		// Compared by reference, so callers must pass the Close constant itself; a DialogBase may
		// open only when no dialog is visible.
		if (parameter == Close) {
			return _model.getVisibleDialog() != null;
		}
		return parameter instanceof DialogBase && _model.getVisibleDialog() == null;
	}
	
	public void execute(Object parameter) {
		super.execute(parameter);
		if (parameter == Close) {
			_model.setVisibleDialog(null);
		}
		else {
			_model.setVisibleDialog((DialogBase)parameter);
		}
	}
	
	
	public void propertyChange(PropertyChangeEvent event) {
		// Only events from this command's own Model for that property trigger a notification.
		if (event.getSource() == _model && event.getPropertyName().equals(Model.VisibleDialogProperty)) {
			triggerCanExecuteChanged();
		}
	}
}
