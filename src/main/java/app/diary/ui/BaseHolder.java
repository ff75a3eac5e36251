/*
 * Empty abstract type that only classes in this package can subclass.
 */
package app.diary.ui;

abstract class BaseHolder {
    BaseHolder() {
    }
}
