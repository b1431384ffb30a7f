/*
 * Models a note list item whose category id, name and text are kept in the inherited property bag,
 * plus a separate plain array of categories offered for choosing.
 */
package com.alsator.p537.valueObjects;

@SuppressWarnings("unused")
public class ContainerNote extends ContainerListItemBase {

    public static final String CategoryIdProperty = "categoryId";
    public static final String NameProperty = "name";
    public static final String TextProperty = "text";

    public int getCategoryId() {
        return getPropertyInt(CategoryIdProperty);
    }

    public void setCategoryId(int value) {
        setProperty(CategoryIdProperty, value);
    }

    @Override
    public String getName() {
        return getPropertyString(NameProperty);
    }

    @Override
    public void setName(String value) {
        setProperty(NameProperty, value);
    }

    public String getText() {
        return getPropertyString(TextProperty);
    }

    public void setText(String value) {
        setProperty(TextProperty, value);
    }

    /**
     * Unlike the bag-backed values, this array is a plain field, and assigning it raises no change
     * notification.
     */
    private ContainerNotes[] _availableCategories;

    public ContainerNotes[] getAvailableCategories() {
        return _availableCategories;
    }

    public void setAvailableCategories(ContainerNotes[] value) {
        _availableCategories = value;
    }

}
