/*
 * Holds the texts and image file name of one recipe in plain fields with getters and setters.
 * Unlike the property-bag containers, none of these setters calls notify, so changes are not
 * reported.
 */
package com.alsator.p537.valueObjects;

public class ContainerRecipe extends ContainerBase {

    private String _title;
    public void setTitle(String value) {
        this._title = value;
    }
    public String getTitle() {
        return this._title;
    }

    private String _prefix;
    public String getPrefix() {
        return _prefix;
    }
    public void setPrefix(String value) {
        _prefix = value;
    }

    private String _subtitle;
    public String getSubtitle() {
        return _subtitle;
    }
    public void setSubtitle(String value) {
        _subtitle = value;
    }

    private String _ingredientsTitle;
    public String getIngredientsTitle() {
        return _ingredientsTitle;
    }
    public void setIngredientsTitle(String value) {
        _ingredientsTitle = value;
    }

    /**
     * The ingredients are one string, not a list.
     */
    private String _ingredients;
    public String getIngredients() {
        return _ingredients;
    }
    public void setIngredients(String value) {
        _ingredients = value;
    }

    private String _preparation;
    public String getPreparation() {
        return _preparation;
    }
    public void setPreparation(String value) {
        _preparation = value;
    }

    /**
     * Kept as the string given; nothing here checks that the file exists.
     */
    private String _imageFile;
    public String getImageFile() {
        return _imageFile;
    }
    public void setImageFile(String value) {
        _imageFile = value;
    }

}
