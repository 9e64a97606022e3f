/*
 * Declares a callback that receives an ad unit's list of adapter network names.
 */
package ad.adapter.base;

import java.util.List;

public interface ListCallback {


    void onNetworksReady(String adUnitId, List<String> adapterNetworks);
}
