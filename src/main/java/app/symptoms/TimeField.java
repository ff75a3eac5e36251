/*
 * Names three time fields: duration, start time and end time.
 */
package app.symptoms;

enum TimeField {
    DURATION,
    STARTTIME,
    ENDTIME;
}
