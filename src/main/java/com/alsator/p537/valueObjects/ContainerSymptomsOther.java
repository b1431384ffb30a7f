/*
 * Records other symptoms as one free-text string kept in the inherited property bag under the
 * symptoms key.
 */
package com.alsator.p537.valueObjects;

@SuppressWarnings("unused")
public class ContainerSymptomsOther extends ContainerDocumentationBase {

    public static final String PropertySymptoms = "symptoms";

    public String getSymptoms() {
        return getPropertyString(PropertySymptoms);
    }

    public void setSymptoms(String value) {
        setPropertyString(PropertySymptoms, value);
    }

}
