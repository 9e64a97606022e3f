/*
 * Names the AdEventListener callback set that loaders take for both load and show.
 */
package ad.adapter.callback;

import ad.adapter.base.listener.AdEventListener;

public interface FullAdListener extends AdEventListener {
}
