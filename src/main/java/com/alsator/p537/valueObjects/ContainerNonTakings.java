/*
 * Holds one record of a drug not taken, extending ContainerDocumentationBase. The drug, the reason
 * code and a free-text reason live in the inherited property bag under the Property* keys. The
 * list of drugs to choose from sits in its own field and is announced through notify when
 * replaced.
 */
package com.alsator.p537.valueObjects;

@SuppressWarnings("unused")
public class ContainerNonTakings extends ContainerDocumentationBase {

    /**
     * Reason codes are distinct powers of two, so several can share one int: Forgot | Empty = 1 |
     * 4 = 5, and (reason & ReasonEmpty) != 0 tests for one of them.
     */
    public static final int ReasonNone = 0;
    public static final int ReasonForgot = 1;
    public static final int ReasonFeel = 2;
    public static final int ReasonEmpty = 4;
    public static final int ReasonIntolerable = 8;
    public static final int ReasonDoubt = 16;

    public static final String PropertyReason = "reason";
    public static final String PropertyReasonOther = "reasonOther";
    public static final String PropertyDrug = "drug";
    public static final String PropertyAvailableDrugs = "availableDrugs";

    private String[] _availableDrugs;

    public String[] getAvailableDrugs() {
        return _availableDrugs;
    }

    public void setAvailableDrugs(String[] value) {

        // This is a reference comparison. A new array with the same entries still notifies, while
        // editing the current array in place does not.
        if (value != this._availableDrugs) {

            String[] oldValue = this._availableDrugs;
            this._availableDrugs = value;

            this.notify(PropertyAvailableDrugs, oldValue, this._availableDrugs);

        }

    }

    public String getDrug() {
        return getPropertyString(PropertyDrug);
    }

    public void setDrug(String value) {
        setPropertyString(PropertyDrug, value);
    }

    public int getReason() {
        return getPropertyInt(PropertyReason);
    }

    public void setReason(int value) {
        setPropertyInt(PropertyReason, value);
    }

    public String getReasonOther() {
        return getPropertyString(PropertyReasonOther);
    }

    public void setReasonOther(String value) {
        setPropertyString(PropertyReasonOther, value);
    }

}
