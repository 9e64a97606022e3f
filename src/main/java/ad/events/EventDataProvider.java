/*
 * Declares a source of extra params that are merged into each tracked event.
 */
package ad.events;

import java.util.Map;

public interface EventDataProvider {

    Map<String, Object> getEventData(EventType eventType);
}
