/*
 * Holds an array of recipes and a select command. Both fields are public, so writes can skip the
 * setters, which only assign anyway.
 */
package com.alsator.p537.valueObjects;

import com.alsator.p537.commands.ICommand;

public class ContainerRecipes extends ContainerBase {

    public ContainerRecipe[] _recipes;
    public ContainerRecipe[] getRecipes() {
        return _recipes;
    }
    public void setRecipes(ContainerRecipe[] value) {
        this._recipes = value;
    }

    public ICommand _selectCommand;
    public ICommand getSelectCommand() {
        return this._selectCommand;
    }
    public void setSelectCommand(ICommand value) {
        this._selectCommand = value;
    }

}
