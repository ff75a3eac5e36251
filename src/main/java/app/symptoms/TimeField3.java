/*
 * Names three time fields: duration, start time and end time.
 */
package app.symptoms;

enum TimeField3 {
    DURATION,
    STARTTIME,
    ENDTIME
}
