/*
 * A documentation entry saying whether an eating issue exists, with its reasons as an int and a
 * free-text other reason, all kept in the inherited property map.
 */
package com.alsator.p537.valueObjects;

public class ContainerEatingHabbits extends ContainerDocumentationBase {
	public final static String ExistsProperty = "exists";
	public final static String ReasonProperty = "reason";
	public final static String ReasonOtherProperty = "reasonOther";
	
	/**
	 * Enum values are distinct powers of two, so several reasons fit in the int reason property;
	 * for example Pain and Routine give 2 | 8 = 10.
	 */
	public static enum EatingHabbitsReasons {
		None(0),
		Appetite(1),
		Pain(2),
		Soul(4),
		Routine(8),
		Sickness(16);
		
		private int value;
		EatingHabbitsReasons(final int value) {
			this.value = value;
		}
		public int getValue() {
			return value;
		}
	}
	
	public boolean getExists() {
		return getPropertyBoolean(ExistsProperty);
	}
	public void setExists(final boolean value) {
		setPropertyBoolean(ExistsProperty, value);
	}
	
	public int getReason() {
		return getPropertyInt(ReasonProperty);
	}
	public void setReason(final int value) {
		setPropertyInt(ReasonProperty, value);
	}
	
	public String getReasonOther() {
		return getPropertyString(ReasonOtherProperty);
	}
	public void setReasonOther(final String value) {
		setPropertyString(ReasonOtherProperty, value);
	}
}
