/*
 * Holds the list of note categories and the command to run when one is selected, both as plain
 * fields set from outside.
 */
package com.alsator.p537.valueObjects;

import com.alsator.p537.commands.ICommand;

public class ContainerNotesCategories extends ContainerBase {

    /**
     * Ids run from 0 to 5 one by one and are not bit flags; 0 is the All choice.
     */
    public static final int CategoryIdAll = 0;
    public static final int CategoryIdGeneral = 1;
    public static final int CategoryIdDoctor = 2;
    public static final int CategoryIdDrugs = 3;
    public static final int CategoryIdSymptoms = 4;
    public static final int CategoryIdFood = 5;

    private ICommand _selectCommand;

    public ICommand getSelectCommand() {
        return _selectCommand;
    }

    public void setSelectCommand(ICommand value) {
        _selectCommand = value;
    }

    private ContainerNotes[] _categories;

    public ContainerNotes[] getCategories() {
        return _categories;
    }

    public void setCategories(ContainerNotes[] value) {
        _categories = value;
    }

}
