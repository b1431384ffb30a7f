/*
 * Base request that stores a user identifier, a device type and an application build as named
 * properties on the inherited request. DeviceTypeAndroid is a ready-made device type value.
 */
package com.alsator.p537.valueObjects;

import ftcore.FTRequest;

public class RequestBase extends FTRequest
{
    public final static int DeviceTypeAndroid = 2;

    public String getUserId()
    {
        return getPropertyString("UserIdentifier");
    }

    public void setUserId(String userId)
    {
        setPropertyString("UserIdentifier", userId);
    }

    public Integer getDeviceType()
    {
        return getPropertyInteger("DeviceType");
    }

    public void setDeviceType(Integer deviceType)
    {
        // Stored through the untyped setProperty, while reads use getPropertyInteger, so a null
        // passed here can come back as null.
        setProperty("DeviceType", deviceType);
    }

    public String getApplicationBuild()
    {
        return getPropertyString("ApplicationBuild");
    }

    public void setApplicationBuild(String applicationBuild)
    {
        setPropertyString("ApplicationBuild", applicationBuild);
    }
}
