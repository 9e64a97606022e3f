/*
 * Declares an empty class with no fields or methods.
 */
package misc.placeholder;

public class EmptyHolder {
}
