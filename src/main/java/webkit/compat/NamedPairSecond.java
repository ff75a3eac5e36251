/*
 * Concrete NamedPair that forwards name and value to the base constructor.
 */
package webkit.compat;

public class NamedPairSecond extends NamedPair {
    NamedPairSecond(String name, String value) {
        super(name,value);
    }
}
