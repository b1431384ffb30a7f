/*
 * Read-only list item: the PDF path comes from the stored FileHash value, the sub-header from
 * Subheader.
 */
package com.alsator.p537.valueObjects;

public class ContainerPDF extends ContainerListItemBase {
    public String getPathPDF() {
        return getPropertyString("FileHash");
    }
    public String getSubHeader() {
        return getPropertyString("Subheader");
    }
}
