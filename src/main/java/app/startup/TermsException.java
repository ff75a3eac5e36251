/*
 * A checked exception with no members of its own beyond those of Exception.
 */
package app.startup;

public class TermsException extends Exception {
}
