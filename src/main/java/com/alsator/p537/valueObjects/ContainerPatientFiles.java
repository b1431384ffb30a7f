/*
 * List container for patient files that names its two tables as constants and reads its title from
 * string resources at each call.
 */
package com.alsator.p537.valueObjects;

import com.dorviza.cedapp.R;
import com.alsator.p537.MainActivity;

@SuppressWarnings("unused")
public class ContainerPatientFiles extends ContainerListBase {

    public static final String TableNamePatientFiles = "PatientFiles";
    public static final String TableNamePatientFilesResources = "PatientFilesResources";

    public String getTitle() {
        return MainActivity.getSharedActivity().getResources().getString(R.string.ContainerPatientFilesTitle);
    }

}
