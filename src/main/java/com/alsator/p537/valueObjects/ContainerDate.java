/*
 * A list item for a dated entry with a category and start and end times, all kept in the inherited
 * property map under the listed keys, plus a set of reminders bound to this item. The calendar
 * link is a plain field outside that map.
 */
package com.alsator.p537.valueObjects;

public class ContainerDate extends ContainerListItemBase {
	/**
	 * Categories are distinct powers of two, so a category id can hold several OR-combined, for
	 * example General and MissedDayHalf as 2 | 4 = 6.
	 */
	public final static int CategoryNotSet = 0;
	public final static int CategoryDoctorsAppointment = 1;
	public final static int CategoryGeneral = 2;
	public final static int CategoryMissedDayHalf = 4;
	public final static int CategoryMissedDayFull = 8;
	public final static int CategoryDiseasePush = 16;
	
	public final static String PropertyCategoryId = "categoryId";
	public final static String PropertyStartsOn = "startsOn";
	public final static String PropertyEndsOn = "endsOn";

	/**
	 * Gets or sets the date calendar.
	 */
	private ContainerCalendar _calendar;
	public ContainerCalendar getCalendar() {
		return _calendar;
	}
	public void setCalendar(ContainerCalendar value) {
		_calendar = value;
	}

	private ContainerReminders _reminders;
	public ContainerDate() {
		super();
		// Reminders are created once per instance with this item as owner; there is no setter, so
		// the getter returns that same object every time.
		_reminders = new ContainerReminders(this);
	}
	public ContainerReminders getReminders() {
		return _reminders;
	}
	
	public int getCategoryId() {
		return getPropertyInt(PropertyCategoryId);
	}
	public void setCategoryId(final int value) {
		setPropertyInt(PropertyCategoryId, value);
	}
	
	public int getStartsOn() {
		return getPropertyInt(PropertyStartsOn);
	}
	public void setStartsOn(final int value) {
		setPropertyInt(PropertyStartsOn, value);
	}
	
	public int getEndsOn() {
		return getPropertyInt(PropertyEndsOn);
	}
	public void setEndsOn(final int value) {
		setPropertyInt(PropertyEndsOn, value);
	}
}
