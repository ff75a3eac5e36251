/*
 * Contract for objects that can report whether they are ready and can be reset.
 */
package app.startup;

public interface Resettable {

	boolean isReady();

	void reset();
}
