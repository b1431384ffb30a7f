/*
 * Base for handlers that edit one kind of record stored in a database table. When an instance of
 * the handled class is pushed onto the opened-container stack, it gets save, delete and cancel
 * commands bound to this handler. On pop those commands are disposed and the record is reloaded
 * from the database, which discards unsaved edits. Rows are matched by the record's "date" value,
 * and the table name is the container's class name without "Container".
 */
package com.alsator.p537.controller;

import android.content.ContentValues;

import com.dorviza.cedapp.R;
import com.alsator.p537.commands.RelayCommand;
import com.alsator.p537.globals.Globals;
import com.alsator.p537.model.Database;
import com.alsator.p537.valueObjects.ContainerBase;
import com.alsator.p537.valueObjects.ContainerDataBase;
import com.alsator.p537.valueObjects.DialogImage;
import com.alsator.p537.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public abstract class DataHandlerBase extends BaseHandler implements ObservableStack.IObservableStackListener<ContainerBase>, PropertyChangeListener, RelayCommand.IRelayCommandListener {

    /**
     * The container type this handler serves. When it is null, as with the no-argument
     * constructor, every push, pop and command check fails.
     */
    protected Class<?> _class;

    public DataHandlerBase(Class<?> modelClass) {
        this._class = modelClass;
        this._model.getOpenedContainers().addListener(this);
    }

    public DataHandlerBase() {
        this(null);
    }

    @Override
    public void dispose() {
        this._model.getOpenedContainers().removeListener(this);
        super.dispose();
    }

    /**
     * Defaults for a record with no stored row. A savedOn of 0 marks it as never saved, which
     * keeps its delete command disabled.
     */
    protected void setDefaultValues(ContainerDataBase currentData) {
        currentData.setSavedOn(0);
    }

    /**
     * Copies every stored column onto the container and marks it Saved. When there is no row,
     * defaults are applied instead and the lifecycle state is left unchanged.
     */
    protected void setDataProperties(ContainerDataBase currentData, ContentValues properties) {
        if (properties != null) {
            for (Map.Entry<String, Object> item : properties.valueSet()) {
                currentData.setProperty(item.getKey(), item.getValue());
            }
            currentData.setLifecycleState(ContainerDataBase.LifecycleStates.Saved);
        } else {
            this.setDefaultValues(currentData);
        }
    }

    protected void updateDataFromDataBase(ContainerDataBase currentData) {
        ContentValues properties = this.getDataFromDataBase(currentData);
        this.setDataProperties(currentData, properties);
    }

    /**
     * Deleted records are skipped. Otherwise savedOn is set to whole seconds (for example, 12,345
     * ms gives 12), and the existing row, or an empty set, is overlaid with the container's value
     * for each table column before the row is saved.
     */
    protected void saveDataToDataBase(ContainerDataBase currentData) {
        if (currentData.getLifecycleState() != ContainerDataBase.LifecycleStates.Deleted) {
            currentData.setSavedOn((int) (new Date().getTime() / 1000));
            ContentValues properties = this.getDataFromDataBase(currentData);
            if (properties == null) {
                properties = new ContentValues();
            }
            for (String name : this._database.getColumnNames(this.getEntityName(currentData))) {
                Database.putObject(properties, name, currentData.getProperty(name));
            }
            // savedOn was set before the column loop, so the saved row carries it whenever the
            // table has that column.
            this._database.save(this.getEntityName(currentData), properties, "date=" + currentData.getPropertyInt("date"));
            currentData.setLifecycleState(ContainerDataBase.LifecycleStates.Saved);
        }
    }

    protected void deleteData(ContainerDataBase currentData) {
        ContentValues properties = this.getDataFromDataBase(currentData);
        // Removes the row only if one exists for this record's key.
        if (properties != null) {
            this._database.remove(this.getEntityName(currentData), "date=" + currentData.getDate());
        }
    }

    private String getEntityName(ContainerDataBase currentData) {
        // For example, a class named ContainerRecipe maps to the table "Recipe".
        return currentData.getClass().getSimpleName().replace("Container", "");
    }

    private ContentValues getDataFromDataBase(ContainerDataBase currentData) {
        ArrayList<ContentValues> result = this._database.select(this.getEntityName(currentData), "date=" + currentData.getPropertyInt("date"));
        // Only the first matching row is used. A null result means the record is not stored.
        return result.size() == 0 ? null : result.get(0);
    }

    /**
     * New commands are created on every push, so a container that is reopened later gets fresh
     * ones.
     */
    @Override
    public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        if (this._class != null && this._class.isInstance(object)) {
            if (object instanceof ContainerDataBase) {
                ContainerDataBase dataObject = (ContainerDataBase)object;
                dataObject.addPropertyChangeListener(this);
                dataObject.setSaveCommand(new RelayCommand(dataObject, this));
                dataObject.setDeleteCommand(new RelayCommand(dataObject, this));
                dataObject.setCancelCommand(new RelayCommand(dataObject, this));
            }
        }
    }

    @Override
    public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        if (this._class != null && this._class.isInstance(object)) {
            if (object instanceof ContainerDataBase) {
                ContainerDataBase dataObject = (ContainerDataBase)object;
                dataObject.removePropertyChangeListener(this);
                if (dataObject.getSaveCommand() != null) {
                    dataObject.getSaveCommand().dispose();
                }
                dataObject.setSaveCommand(null);
                if (dataObject.getDeleteCommand() != null) {
                    dataObject.getDeleteCommand().dispose();
                }
                dataObject.setDeleteCommand(null);
                if (dataObject.getCancelCommand() != null) {
                    dataObject.getCancelCommand().dispose();
                }
                dataObject.setCancelCommand(null);
                // Reloading after a pop discards unsaved edits: a stored row overwrites them, and
                // a record without a row receives defaults.
                this.updateDataFromDataBase(dataObject);
            }
        }
    }

    @Override
    public void stackDidPopToObject(ObservableStack<ContainerBase> stack, ContainerBase object, ArrayList<ContainerBase> objects) {
        // Each container removed by popping to an object is handled as a single pop.
        for (ContainerBase item : objects) {
            this.stackDidPopObject(stack, item);
        }
    }

    @Override
    public void stackDidClear(ObservableStack<ContainerBase> stack) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
    }

    /**
     * Save is always allowed for the handled class. Delete is allowed only once the record has
     * been saved (savedOn is non-zero), and cancel only while the record is the top of the stack.
     * Every other command or class is refused.
     */
    @Override
    public boolean relayCommandCanExecute(RelayCommand sender, Object parameter) {
        boolean result = true;
        if (this._class == null || !this._class.isInstance(sender.getObject())) {
            result = false;
        }
        else {
            ContainerDataBase dataObject = (ContainerDataBase) sender.getObject();
            if (sender != dataObject.getSaveCommand()) {
                if (sender == dataObject.getDeleteCommand()) {
                    if (dataObject.getSavedOn() == 0) {
                        result = false;
                    }
                } else if (sender == dataObject.getCancelCommand()) {
                    if (this._model.getOpenedContainers().peek() != dataObject) {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public void relayCommandExecute(RelayCommand sender, Object parameter) {
        if (this._class != null && this._class.isInstance(sender.getObject())) {
            ContainerDataBase dataObject = (ContainerDataBase) sender.getObject();
            if (sender == dataObject.getSaveCommand()) {
                this.saveDataToDataBase(dataObject);
                // After saving, an image dialog confirms the save and hides itself after the
                // default duration.
                DialogImage dialog = new DialogImage();
                dialog.setImageRes(R.drawable.infosave);
                dialog.setAutoHideDuration(Globals.dialogDefaultDisplayDuration());
                this._model.setVisibleDialog(dialog);
            } else if (sender == dataObject.getDeleteCommand()) {
                // Delete removes the row but leaves the container open with its fields unchanged.
                this.deleteData(dataObject);
            } else if (sender == dataObject.getCancelCommand()) {
                // Cancel pops the record, and the pop reaches stackDidPopObject, which reloads it
                // from the database.
                this._model.getOpenedContainers().pop();
            }
        }
    }
}
