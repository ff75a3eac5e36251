/*
 * Cloud states of a record; FoodItem.cloudStatus stores the ordinal, so reordering the constants
 * changes what stored numbers mean.
 */
package app.model;

public enum CloudStatus {
	LOCAL,
	INCLOUD,
	SENT,
	QUARANTINE
}
