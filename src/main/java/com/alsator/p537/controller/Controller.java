/*
 * Creates the data and files directories if they are absent, then builds a fixed list of feature
 * handlers and pushes a main-menu container onto the model's opened-container stack so navigation
 * starts from it. Each lifecycle callback runs the base implementation first and then forwards to
 * every handler in list order. Dispose disposes each handler and then drops the list, so no
 * lifecycle call may follow it.
 */
package com.alsator.p537.controller;

import com.alsator.p537.globals.Globals;
import com.alsator.p537.valueObjects.ContainerMainMenu;

import java.util.ArrayList;

public class Controller extends BaseHandler {

    /**
     * Child handlers in the order they were added, which is also the order in which they receive
     * lifecycle calls. Set to null by dispose.
     */
    private ArrayList<BaseHandler> _handlers;

    public Controller() {
        super();
        // The directories must exist before any handler is built, because DataHandler's
        // constructor loads content from them and copies assets into them.
        if (!Globals.directoryData().exists()) {
            Globals.directoryData().mkdirs();
        }
        if (!Globals.directoryFiles().exists()) {
            Globals.directoryFiles().mkdirs();
        }
        this._handlers = new ArrayList<BaseHandler>();
        this._handlers.add(new SettingsHandler());
        this._handlers.add(new DocumentationHandler());
        this._handlers.add(new DoctorsHandler());
        this._handlers.add(new DrugsHandler());
        this._handlers.add(new NotesHandler());
        this._handlers.add(new DatesHandler());
        this._handlers.add(new LocationsHandler());
        this._handlers.add(new GlossaryHandler());
        this._handlers.add(new DietAdvicesHandler());
        this._handlers.add(new RecipesHandler());
        this._handlers.add(new RemindersHandler());
        this._handlers.add(new AnalysisHandler());
        this._handlers.add(new StateHandler());
        this._handlers.add(new DataHandler());
        this._handlers.add(new PatientFileHandler());
        this._handlers.add(new ActionHandler());
        this._handlers.add(new WebHandler());
        // This push comes after every handler is constructed, so handlers that registered on the
        // opened-container stack in their constructors are already listening when it happens.
        this._model.getOpenedContainers().push(new ContainerMainMenu());
    }

    @Override
    public void dispose() {
        for (BaseHandler handler : this._handlers) {
            handler.dispose();
        }
        this._handlers.clear();
        this._handlers = null;
    }

    @Override
    public void applicationDidStart() {
        super.applicationDidStart();
        for (BaseHandler handler : this._handlers) {
            handler.applicationDidStart();
        }
    }

    @Override
    public void applicationDidResume() {
        super.applicationDidResume();
        for (BaseHandler handler : this._handlers) {
            handler.applicationDidResume();
        }
    }

    @Override
    public void applicationDidPause() {
        super.applicationDidPause();
        for (BaseHandler handler : this._handlers) {
            handler.applicationDidPause();
        }
    }

    @Override
    public void applicationDidStop() {
        super.applicationDidStop();
        for (BaseHandler handler : this._handlers) {
            handler.applicationDidStop();
        }
    }
}
