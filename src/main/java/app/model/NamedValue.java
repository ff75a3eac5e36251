/*
 * A name and text value pair with a long update time.
 */
package app.model;

public class NamedValue {
    public String name;
    public String value;
    public long updatedAt;
}
