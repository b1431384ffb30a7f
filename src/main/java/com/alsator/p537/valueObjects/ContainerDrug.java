/*
 * A list item for a drug: company, dosage, intake interval and start and end times are kept in the
 * inherited property map, and a set of reminders is bound to the drug. Start and end are stored as
 * given, without snapping to midnight.
 */
package com.alsator.p537.valueObjects;

public class ContainerDrug extends ContainerListItemBase {
	/**
	 * Intervals are in seconds: DailyN splits one day of 86400 seconds into N doses, so Daily3 is
	 * 86400 / 3 = 28800, while DaysN spans N whole days, so Days7 is 7 × 86400 = 604800; 0 means
	 * no interval is set.
	 */
	public final static int IntervalNotSet = 0;
	public final static int IntervalDaily1 = 86400;
	public final static int IntervalDaily2 = 43200;
	public final static int IntervalDaily3 = 28800;
	public final static int IntervalDaily4 = 21600;
	public final static int IntervalDays2 = 172800;
	public final static int IntervalDays3 = 259200;
	public final static int IntervalDays4 = 345600;
	public final static int IntervalDays5 = 432000;
	public final static int IntervalDays6 = 518400;
	public final static int IntervalDays7 = 604800;
	public final static int IntervalDays8 = 691200;
	public final static int IntervalDays9 = 777600;
	public final static int IntervalDays10 = 864000;
	public final static int IntervalDays11 = 950400;
	public final static int IntervalDays12 = 1036800;
	public final static int IntervalDays13 = 1123200;
	public final static int IntervalDays14 = 1209600;
	public final static int IntervalDays21 = 1814400;
	public final static int IntervalDays28 = 2419200;
	public final static int IntervalDays42 = 3628800;
	public final static int IntervalDays56 = 4838400;
	
	public final static String PropertyDosage = "dosage";
	public final static String PropertyInterval = "interval";
	public final static String PropertyStartsOn = "startsOn";
	public final static String PropertyEndsOn = "endsOn";
	
	private ContainerReminders _reminders;
	public ContainerDrug() {
		super();
		// Reminders are created once with this drug as owner and have no setter, so they are never
		// replaced.
		_reminders = new ContainerReminders(this);
	}
	public ContainerReminders getReminders() {
		return _reminders;
	}
	
	public String getCompany() {
		return getPropertyString("company");
	}
	public void setCompany(final String value) {
		setPropertyString("company", value);
	}
	
	public String getDosage() {
		return getPropertyString(PropertyDosage);
	}
	public void setDosage(final String value) {
		setPropertyString(PropertyDosage, value);
	}
	
	/**
	 * Returns the interval in seconds, matching one of the Interval constants when it was set from
	 * them.
	 */
	public int getInterval() {
		return getPropertyInt(PropertyInterval);
	}
	public void setInterval(final int value) {
		setPropertyInt(PropertyInterval, value);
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
