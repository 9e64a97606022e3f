/*
 * Declares a callback that receives whether an ad is ready.
 */
package ad.adapter;

public interface AdStateListener {

   void onStateChanged(boolean isAdReady);
}
