/*
 * Declares a callback that is told when availability switches on or off.
 */
package ad.adapter.base;

public interface StateCallback {


    void onAvailabilityChanged(boolean isAvailable);
}
