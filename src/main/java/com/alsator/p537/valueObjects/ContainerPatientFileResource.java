/*
 * Represents one resource inside a patient file. The identifier, file name, owning file id and a
 * PDF flag are kept in the property bag. The owning ContainerPatientFile object and a dialog
 * command are plain fields.
 */
package com.alsator.p537.valueObjects;

import com.alsator.p537.commands.ICommand;

@SuppressWarnings("unused")
public class ContainerPatientFileResource extends ContainerListItemBase {

    public static final String FileNameProperty = "fileName";

    private ICommand _dialogCommand;

    public ICommand getDialogCommand() {
        return _dialogCommand;
    }

    public void setDialogCommand(ICommand value) {
        _dialogCommand = value;
    }

    /**
     * This object reference and the patientFileId value are stored apart, and setting one does not
     * change the other.
     */
    private ContainerPatientFile _patientFile;

    public ContainerPatientFile getPatientFile() {
        return _patientFile;
    }

    public void setPatientFile(ContainerPatientFile value) {
        _patientFile = value;
    }

    public String getIdentifier() {
        return getPropertyString("identifier");
    }

    public void setIdentifier(String value) {
        setPropertyString("identifier", value);
    }

    public String getFileName() {
        return getPropertyString(FileNameProperty);
    }

    public void setFileName(String value) {
        setPropertyString(FileNameProperty, value);
    }

    public int getPatientFileId() {
        return getPropertyInt("patientFileId");
    }

    public void setPatientFileId(int value) {
        setPropertyInt("patientFileId", value);
    }

    /**
     * Returns the stored flag from the property bag; nothing here derives it from the file name.
     */
    public boolean getIsPdfFile() {
        return getPropertyBoolean("isPdfFile");
    }

    public void setIsPdfFile(boolean value) {
        setPropertyBoolean("isPdfFile", value);
    }

}
