/*
 * Common parent, with no members of its own, of the drink, health and eating habits entries.
 */
package com.alsator.p537.valueObjects;

public class ContainerDocumentationBase extends ContainerDataBase {
}
