/*
 * Turns a context object into a string; createWithMapper passes it an Android Context.
 */
package app.component.info;

public interface StringFromContextMapper {
    String map(Object context);
}
