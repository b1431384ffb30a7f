/*
 * Records symptoms as an int code plus free text, both kept in the inherited property bag.
 */
package com.alsator.p537.valueObjects;

@SuppressWarnings("unused")
public class ContainerSymptoms extends ContainerDocumentationBase {

    public static final String SymptomProperty = "symptom";
    public static final String SymptomOtherProperty = "symptomOther";

    public int getSymptom() {
        return getPropertyInt(SymptomProperty);
    }

    public void setSymptom(int value) {
        setPropertyInt(SymptomProperty, value);
    }

    /**
     * The free text is stored apart from the symptom code, and setting one leaves the other as it
     * was.
     */
    public String getSymptomOther() {
        return getPropertyString(SymptomOtherProperty);
    }

    public void setSymptomOther(String value) {
        setPropertyString(SymptomOtherProperty, value);
    }

    /**
     * Symptom values are powers of two, so several combine into one int: Joint | Fever = 0x1 | 0x8
     * = 0x9.
     */
    public enum Symptom {

        None(0x0),
        Joint(0x1),
        Skin(0x2),
        Eyes(0x4),
        Fever(0x8),
        Appetite(0x10);

        private int value;

        Symptom(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

}
