/*
 * Request carrying an action code, a target identifier and a creation time, each stored as a named
 * property of the inherited request.
 */
package com.alsator.p537.valueObjects;

public class RequestAction extends RequestBase
{
    public static final String PropertyCreatedOn = "CreatedOn";
    public static final String PropertyAction = "Action";
    /**
     * The constant name differs from the stored key, which is TargetIdentifier.
     */
    public static final String PropertyTargetId = "TargetIdentifier";

    public RequestAction()
    {
    }

    public RequestAction(Integer action)
    {
        // The Integer is unboxed to call setAction(int), so passing null throws
        // NullPointerException.
        setAction(action);
    }

    public RequestAction(Integer action, String targetIdentifier, String data)
    {
        setAction(action);
        setTargetIdentifier(targetIdentifier);
    }

    public int getCreatedOn()
    {
        return getPropertyInt(PropertyCreatedOn);
    }

    public void setCreatedOn(int createdOn)
    {
        setPropertyInt(PropertyCreatedOn, createdOn);
    }

    public int getAction()
    {
        return getPropertyInt(PropertyAction);
    }

    public void setAction(int action)
    {
        setPropertyInt(PropertyAction, action);
    }

    public String getTargetIdentifier()
    {
        return getPropertyString(PropertyTargetId);
    }

    public void setTargetIdentifier(String targetIdentifier)
    {
        setPropertyString(PropertyTargetId, targetIdentifier);
    }
}
