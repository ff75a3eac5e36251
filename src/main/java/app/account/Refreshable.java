/*
 * Declares one operation, reload, for types whose state can be reloaded.
 */
package app.account;

public interface Refreshable {
    void reload();
}
