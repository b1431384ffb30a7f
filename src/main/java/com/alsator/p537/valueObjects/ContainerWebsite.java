/*
 * Stores a website path as a string property under the key in PropertyPath, using the inherited
 * property store.
 */
package com.alsator.p537.valueObjects;

public class ContainerWebsite extends ContainerBase
{
    public static final String PropertyPath = "Path";

    public String getPath()
    {
        return getPropertyString(PropertyPath);
    }

    public void setPath(String path)
    {
        setProperty(PropertyPath, path);
    }
}
