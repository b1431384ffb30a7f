/*
 * Stores a ContainerSettings reference in a plain field; setSettings assigns it and raises no
 * notification.
 */
package com.alsator.p537.valueObjects;

public class ContainerSettingsPassword extends ContainerBase {

    private ContainerSettings _settings;

    public ContainerSettings getSettings() {

        return _settings;

    }

    public void setSettings(ContainerSettings value) {

        this._settings = value;

    }

}
