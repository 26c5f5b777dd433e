// Stand-in of the host platform: the applications' caches, kept in memory.
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each app's values are kept in a plain map inside this process, whereas the platform's app cache
 * is shared between servers.
 */
public class AppCache {
    private static final Map<String, IAppCache> CACHES = new ConcurrentHashMap<>();

    public static IAppCache get(String appId) {
        return CACHES.computeIfAbsent(appId, id -> new IAppCache() {
            private final Map<String, Object> values = new HashMap<>();

            @Override
            public void put(String key, Object value) {
                values.put(key, value);
            }

            @Override
            public Object get(String key) {
                return values.get(key);
            }

            @Override
            public void remove(String key) {
                values.remove(key);
            }
        });
    }
}
