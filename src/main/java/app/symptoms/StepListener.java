/*
 * Receives a numbered step; the diary page listeners here send 1 or 2.
 */
package app.symptoms;

public interface StepListener {
    void onStep(int stepNo);
}
