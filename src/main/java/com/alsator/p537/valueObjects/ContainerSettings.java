/*
 * Holds the app settings. The quick-input option mask and the background image number are plain
 * fields that report changes through notify, while the app code lives in the property bag. The
 * save, select and backup commands and four sub-settings containers are plain fields set from
 * outside.
 */
package com.alsator.p537.valueObjects;

import com.alsator.p537.commands.ICommand;

@SuppressWarnings("unused")
public class ContainerSettings extends ContainerBase {

    public static final String AppCodeProperty = "appCode";
    public static final String BackgroundImageNumberProperty = "backgroundImageNumber";
    public static final String QuickInputOptionsProperty = "quickInputOptions";

    /**
     * The options are bit flags, one per quick-input kind, combined into one mask: Pain | Stool =
     * 0x1 | 0x8 = 0x9, and (mask & QuickInputOptionPain) != 0 tests for one. QuickInputOptionNone
     * = 0 clears them all.
     */
    public static final int QuickInputOptionNone = 0x0;
    public static final int QuickInputOptionPain = 0x1;
    public static final int QuickInputOptionHealth = 0x2;
    public static final int QuickInputOptionSymptoms = 0x4;
    public static final int QuickInputOptionStool = 0x8;
    public static final int QuickInputOptionSleep = 0x10;
    public static final int QuickInputOptionWeight = 0x20;
    public static final int QuickInputOptionDrink = 0x40;
    public static final int QuickInputOptionEatingHabbits = 0x80;
    public static final int QuickInputOptionSymptomsOther = 0x100;

    private ICommand _saveCommand;

    public ICommand getSaveCommand() {
        return _saveCommand;
    }

    public void setSaveCommand(ICommand value) {
        _saveCommand = value;
    }

    private ICommand _selectCommand;

    public ICommand getSelectCommand() {
        return _selectCommand;
    }

    public void setSelectCommand(ICommand value) {
        _selectCommand = value;
    }

    private ICommand _backupCommand;

    public ICommand getBackupCommand() {
        return _backupCommand;
    }

    public void setBackupCommand(ICommand value) {
        this._backupCommand = value;
    }

    private int _backgroundImageNumber;

    public int getBackgroundImageNumber() {

        return _backgroundImageNumber;

    }

    public void setBackgroundImageNumber(int value) {

        // Only a changed value notifies, passing the old and new values; setting the same number
        // again is silent.
        if (value != _backgroundImageNumber) {

            int oldValue = _backgroundImageNumber;

            _backgroundImageNumber = value;

            notify(BackgroundImageNumberProperty, oldValue, _backgroundImageNumber);

        }

    }

    private int _quickInputOptions;

    public int getQuickInputOptions() {

        return _quickInputOptions;

    }

    /**
     * The mask is replaced as a whole. Turning Stool off in 0x9 gives 0x9 & ~0x8 = 0x1, which
     * differs from the old mask and so notifies.
     */
    public void setQuickInputOptions(int value) {

        if (value != _quickInputOptions) {

            int oldValue = _quickInputOptions;

            _quickInputOptions = value;

            notify(QuickInputOptionsProperty, oldValue, _quickInputOptions);

        }

    }

    public int getAppCode() {
        return getPropertyInt(AppCodeProperty);
    }

    public void setAppCode(int value) {
        setProperty(AppCodeProperty, value);
    }

    /**
     * These four are typed ContainerBase and are set without notification. The ContainerSettings*
     * classes each carry their own settings back-reference field.
     */
    private ContainerBase _quickInputSettings;

    public ContainerBase getQuickInputSettings() {
        return _quickInputSettings;
    }

    public void setQuickInputSettings(ContainerBase value) {
        _quickInputSettings = value;
    }

    private ContainerBase _backgroundSettings;

    public ContainerBase getBackgroundSettings() {
        return _backgroundSettings;
    }

    public void setBackgroundSettings(ContainerBase value) {
        _backgroundSettings = value;
    }

    private ContainerBase _backupSettings;

    public ContainerBase getBackupSettings() {
        return _backupSettings;
    }

    public void setBackupSettings(ContainerBase value) {
        _backupSettings = value;
    }

    private ContainerBase _passwordSettings;

    public ContainerBase getPasswordSettings() {
        return _passwordSettings;
    }

    public void setPasswordSettings(ContainerBase value) {
        _passwordSettings = value;
    }

}
