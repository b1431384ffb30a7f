/*
 * Groups the per-day points of one analysis section with an int documentation code and minimum and
 * maximum bounds.
 */
package com.alsator.p537.valueObjects;

public class ContainerAnalysisResultSection {
	private int _documentation;
	/**
	 * The bounds are floats while each day's value is a double, so a day's value loses precision
	 * if it is copied here.
	 */
	private float _minValue;
	private float _maxValue;
	private ContainerAnalysisResultDay[] _data;
	
	public int getDocumentation() {
		return _documentation;
	}
	public void setDocumentation(final int value) {
		_documentation = value;
	}
	
	public float getMinValue() {
		return _minValue;
	}
	public void setMinValue(final float value) {
		_minValue = value;
	}
	
	public float getMaxValue() {
		return _maxValue;
	}
	public void setMaxValue(final float value) {
		_maxValue = value;
	}
	
	public ContainerAnalysisResultDay[] getData() {
		return _data;
	}
	public void setData(final ContainerAnalysisResultDay[] value) {
		_data = value;
	}
}
