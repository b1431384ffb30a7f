/*
 * Keeps a plain ContainerSettings reference; setSettings only assigns it and notifies nothing.
 */
package com.alsator.p537.valueObjects;

public class ContainerSettingsBackup extends ContainerBase {

    private ContainerSettings _settings;

    public ContainerSettings getSettings() {

        return _settings;

    }

    public void setSettings(ContainerSettings value) {

        this._settings = value;

    }

}
