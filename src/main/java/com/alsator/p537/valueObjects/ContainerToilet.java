/*
 * Extends ContainerLocation with toilet details: opening hours, audience flags, a rating and the
 * string identifiers _osmOrigin, _osmId and _amenityIdentifier. All of these are plain fields with
 * no change notification, and there is also a public report command.
 */
package com.alsator.p537.valueObjects;

import com.alsator.p537.commands.ICommand;

@SuppressWarnings("unused")
public class ContainerToilet extends ContainerLocation {

    /**
     * The report reasons run from 1 to 3 and are not bit flags; no reason code 0 is defined here.
     */
    public static final int ReportReasonMissing = 1;
    public static final int ReportReasonDirty = 2;
    public static final int ReportReasonBroken = 3;

    private String _openingHours;
    /**
     * Each audience flag is a separate boolean. Nothing here ties _isUnisex to the female or male
     * flags, so any mix can be set.
     */
    private boolean _isUnisex;
    private boolean _isForFemale;
    private boolean _isForMale;
    private boolean _isForChild;
    private boolean _isForBaby;
    private String _osmOrigin;
    private String _osmId;
    private String _amenityIdentifier;

    /**
     * The rating is a plain int with no range enforced here.
     */
    private int _rating;

    /**
     * The field is public like its accessors, so assigning it directly has the same effect as
     * calling setCommandReport.
     */
    public ICommand _commandReport;

    public ICommand getCommandReport() {
        return this._commandReport;
    }

    public void setCommandReport(ICommand value) {
        this._commandReport = value;
    }

    public String getOsmOrigin() {
        return _osmOrigin;
    }

    public void setOsmOrigin(String value) {
        _osmOrigin = value;
    }

    public String getOsmId() {
        return _osmId;
    }

    public void setOsmId(String value) {
        _osmId = value;
    }

    public String getAmenityIdentifier() {
        return _amenityIdentifier;
    }

    public void setAmenityIdentifier(String value) {
        _amenityIdentifier = value;
    }

    public int getRating() {
        return _rating;
    }

    public void setRating(int value) {
        _rating = value;
    }

    public String getOpeningHours() {
        return _openingHours;
    }

    public void setOpeningHours(String value) {
        _openingHours = value;
    }

    public boolean getIsUnisex() {
        return _isUnisex;
    }

    public void setIsUnisex(boolean value) {
        _isUnisex = value;
    }

    public boolean getIsForFemale() {
        return _isForFemale;
    }

    public void setIsForFemale(boolean value) {
        _isForFemale = value;
    }

    public boolean getIsForMale() {
        return _isForMale;
    }

    public void setIsForMale(boolean value) {
        _isForMale = value;
    }

    public boolean getIsForChild() {
        return _isForChild;
    }

    public void setIsForChild(boolean value) {
        _isForChild = value;
    }

    public boolean getIsForBaby() {
        return _isForBaby;
    }

    public void setIsForBaby(boolean value) {
        _isForBaby = value;
    }

}
