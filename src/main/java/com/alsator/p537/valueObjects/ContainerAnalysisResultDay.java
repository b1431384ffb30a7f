/*
 * Holds one day of an analysis section: its date, a double value, the data container it came from,
 * and a flag that tells a day with no data apart from a day whose value is zero.
 */
package com.alsator.p537.valueObjects;

import java.util.Date;

public class ContainerAnalysisResultDay {
	private Date _date;
	private boolean _hasValue;
	private double _value;
	private ContainerDataBase _source;
	
	public Date getDate() {
		return _date;
	}
	public void setDate(final Date value) {
		_date = value;
	}
	
	public boolean getHasValue() {
		return _hasValue;
	}
	public void setHasValue(final boolean value) {
		_hasValue = value;
	}
	
	public double getValue() {
		return _value;
	}
	public void setValue(final double value) {
		_value = value;
	}
	
	public ContainerDataBase getSource() {
		return _source;
	}
	public void setSource(final ContainerDataBase value) {
		_source = value;
	}
}
