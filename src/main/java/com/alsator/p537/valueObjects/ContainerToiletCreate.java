package com.alsator.p537.valueObjects;

import com.google.android.gms.maps.model.LatLng;

/**
 * Value object for a new toilet entry. The Boolean flags are boxed, so null can mean "not
 * answered" as distinct from false. Every field starts null until set, except _isFree.
 */
public class ContainerToiletCreate extends ContainerListItemBase {
    private LatLng _location;
    private String _street;
    private String _houseNumber;
    private String _zip;
    private String _comment;
    /**
     * Starts false, as the "free" box starts unticked.
     */
    private Boolean _isFree = false;
    private Boolean _isForWheelChair;

    public LatLng getLocation()
    {
        return _location;
    }

    public void setLocation(LatLng location)
    {
        _location = location;
    }

    public String getStreet()
    {
        return _street;
    }

    public void setStreet(String street)
    {
        _street = street;
    }

    public String getHouseNumber()
    {
        return _houseNumber;
    }

    public void setHouseNumber(String houseNumber)
    {
        _houseNumber = houseNumber;
    }

    public String getZip()
    {
        return _zip;
    }

    public void setZip(String zip)
    {
        _zip = zip;
    }

    public String getComment()
    {
        return _comment;
    }

    public void setComment(String comment)
    {
        _comment = comment;
    }

    public Boolean getIsFree()
    {
        return _isFree;
    }

    public void setIsFree(Boolean isFree)
    {
        _isFree = isFree;
    }

    public Boolean getIsForWheelChair()
    {
        return _isForWheelChair;
    }

    public void setIsForWheelChair(Boolean isForWheelChair)
    {
        _isForWheelChair = isForWheelChair;
    }
}
