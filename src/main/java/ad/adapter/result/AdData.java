/*
 * Carries a network name plus a map of extras, with typed getters that cast the value they look
 * up.
 */
package ad.adapter.result;

import java.util.Map;

public class AdData {

    private final Map<String, Object> extras;

    private final String networkName;

    public AdData(String networkName,
                  Map<String, Object> extras) {
        this.networkName = networkName;
        this.extras = extras;
    }

    /**
     * A missing key gives null, while a value of another type throws ClassCastException, e.g. an
     * Integer stored under a key read with getBoolean.
     */
    public Boolean getBoolean(String key) {
        return (Boolean) extras.get(key);
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public Integer getInteger(String key) {
        return (Integer) extras.get(key);
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getString(String key) {
        return (String) extras.get(key);
    }
}
