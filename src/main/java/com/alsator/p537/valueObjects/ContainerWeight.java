/*
 * Keeps a weight as a double property under the key in WeightProperty, through the inherited typed
 * accessors.
 */
package com.alsator.p537.valueObjects;

public class ContainerWeight extends ContainerDocumentationBase
{
    public static final String WeightProperty = "weight";

    public double getWeight()
    {
        return getPropertyDouble(WeightProperty);
    }

    public void setWeight(double weight)
    {
        setPropertyDouble(WeightProperty, weight);
    }
}
