/*
 * A documentation entry recording a drink amount as a double in the inherited property map under
 * the key amount.
 */
package com.alsator.p537.valueObjects;

public class ContainerDrink extends ContainerDocumentationBase {
	public final static String AmountProperty = "amount";
	
	public double getAmount() {
		return getPropertyDouble(AmountProperty);
	}
	public void setAmount(final double value) {
		setPropertyDouble(AmountProperty, value);
	}
}
