/*
 * Concrete NamedPair that forwards name and value to the base constructor.
 */
package webkit.compat;

public class NamedPairFirst extends NamedPair {
    NamedPairFirst(String name, String value) {
        super(name,value);
    }
}
