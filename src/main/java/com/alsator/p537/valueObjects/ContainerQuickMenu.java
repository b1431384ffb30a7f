/*
 * Groups several documentation containers under one documentation container, holding them in an
 * array field.
 */
package com.alsator.p537.valueObjects;

public class ContainerQuickMenu extends ContainerDocumentationBase {

    public static final String PropertyDocumentations = "documentations";

    private ContainerDocumentationBase[] _documentations;

    public ContainerDocumentationBase[] getDocumentations() {
        return _documentations;
    }

    public void setDocumentations(ContainerDocumentationBase[] value) {

        // This is a reference comparison. A new array with the same entries still notifies, while
        // editing the current array in place does not.
        if (value != this._documentations) {

            ContainerDocumentationBase[] oldValue = this._documentations;
            this._documentations = value;

            this.notify(PropertyDocumentations, oldValue, this._documentations);

        }

    }

}
