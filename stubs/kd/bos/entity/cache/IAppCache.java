// Stand-in of the host platform: one application's cache.
package kd.bos.entity.cache;

public interface IAppCache {
    void put(String key, Object value);

    Object get(String key);

    void remove(String key);
}
