/*
 * A list container tied to one date, stored as an int, with a link to the calendar it belongs to.
 */
package com.alsator.p537.valueObjects;

public class ContainerDates extends ContainerListBase {
	public final static String PropertyDate = "date";
	
	private ContainerCalendar _calendar;
	private int _date;
	
	public ContainerCalendar getCalendar() {
		return _calendar;
	}
	public void setCalendar(ContainerCalendar value) {
		_calendar = value;
	}
	
	public int getDate() {
		return _date;
	}
	/**
	 * Notifies with the old and new date only when the value actually changes; the calendar setter
	 * sends no notification.
	 */
	public void setDate(final int value) {
		if (value != _date) {
			final Integer oldValue = _date;
			_date = value;
			notify(PropertyDate, oldValue, _date);
		}
	}
}
