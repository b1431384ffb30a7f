/*
 * Describes one patient file list item. The category field and name sit in the property bag, and
 * the attached resources are stored as a list under documentObjects. The title is not stored but
 * read from string resources through the shared activity at each call.
 */
package com.alsator.p537.valueObjects;

import com.dorviza.cedapp.R;
import com.alsator.p537.MainActivity;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ContainerPatientFile extends ContainerListItemBase {

    public String getTitle() {
        return MainActivity.getSharedActivity().getResources().getString(R.string.ContainerPatientFileTitle);
    }

    public String getCategoryField() {
        return getPropertyString("categoryField");
    }

    public void setCategoryField(String value) {
        setPropertyString("categoryField", value);
    }

    public String getName() {
        return getPropertyString("name");
    }

    public void setName(String name) {
        setPropertyString("name", name);
    }

    public ArrayList<ContainerPatientFileResource> getDocumentObjects() {
        // The stored value must be an ArrayList or null, and this cast does not check the element
        // types.
        return (ArrayList<ContainerPatientFileResource>) getProperty("documentObjects");
    }

    public void setDocumentObjects(ArrayList<ContainerPatientFileResource> value) {
        setProperty("documentObjects", value);
    }

}
