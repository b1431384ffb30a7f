/*
 * A documentation entry holding a single int value in the inherited property map under the key
 * value.
 */
package com.alsator.p537.valueObjects;

public class ContainerHealth extends ContainerDocumentationBase {
	public final static String ValueProperty = "value";

	public int getValue() {
		return getPropertyInt(ValueProperty);
	}
	public void setValue(final int value) {
		setPropertyInt(ValueProperty, value);
	}
}
