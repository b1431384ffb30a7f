package com.alsator.p537.valueObjects;

/**
 * Notes of one category (ContainerNotesCategories.CategoryId*, where 0 lists all notes). The
 * category is fixed at construction. Name and items count live in the property store, so a count
 * change notifies "itemsCount", the name the categories screen listens for.
 */
public class ContainerNotes extends ContainerListBase {
	public final static String PropertyName = "name";
	public final static String PropertyItemsCount = "itemsCount";
	
	private final int _categoryId;
	
	public ContainerNotes(final int categoryId) {
		super();
		_categoryId = categoryId;
	}
	
	public int getCategoryId() {
		return _categoryId;
	}
	
	/**
	 * The title is the category name; the empty list shows it as its header.
	 */
	public String getTitle() {
		return getName();
	}
	
	public String getName() {
		return getPropertyString(PropertyName);
	}
	public void setName(final String value) {
		setPropertyString(PropertyName, value);
	}
	
	public int getItemsCount() {
		return getPropertyInt(PropertyItemsCount);
	}
	public void setItemsCount(final int value) {
		setPropertyInt(PropertyItemsCount, value);
	}
}
