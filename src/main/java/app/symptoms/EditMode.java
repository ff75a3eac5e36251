/*
 * Modes a symptom screen can be opened in.
 */
package app.symptoms;

public enum EditMode {
	CREATE,
	VIEW,
	COPY
}
