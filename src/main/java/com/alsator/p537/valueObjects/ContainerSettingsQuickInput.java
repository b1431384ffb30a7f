/*
 * Carries a plain ContainerSettings reference, set by setSettings without sending a change
 * notification.
 */
package com.alsator.p537.valueObjects;

public class ContainerSettingsQuickInput extends ContainerBase {

    private ContainerSettings _settings;

    public ContainerSettings getSettings() {

        return _settings;

    }

    public void setSettings(ContainerSettings value) {

        this._settings = value;

    }

}
