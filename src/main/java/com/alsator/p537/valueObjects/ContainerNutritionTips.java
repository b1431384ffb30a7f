/*
 * Adds no members to ContainerBase and only inherits its behaviour.
 */
package com.alsator.p537.valueObjects;

public class ContainerNutritionTips extends ContainerBase {

}
