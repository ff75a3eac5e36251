/*
 * Four entitlement levels: none, on hold, grace period, and full.
 */
package app.billing;

public enum EntitlementState {
    NOT_ENTITLED,
    ON_HOLD,
    IN_GRACE,
    ENTITLED
}
