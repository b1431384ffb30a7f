/*
 * A ContainerDates that also holds an array of ContainerDates, each of which can point back to a
 * calendar through its own calendar field.
 */
package com.alsator.p537.valueObjects;

public class ContainerCalendar extends ContainerDates {
	private ContainerDates[] _days;
	
	public ContainerDates[] getDays() {
		return _days;
	}
	public void setDays(ContainerDates[] value) {
		_days = value;
	}
}
