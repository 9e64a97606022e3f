/*
 * Declares a source of extra key-value data built from a Context.
 */
package ad.adapter.base;

import android.content.Context;

import java.util.Map;

public interface ExtraDataProvider {

    Map<String, Object> getExtraData(Context context);
}
