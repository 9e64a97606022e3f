/*
 * Classifies why a load failed: no fill, an internal error, or unspecified.
 */
package ad.adapter.result;

public enum FillResult {
    NO_FILL,
    INTERNAL,
    UNSPECIFIED
}
