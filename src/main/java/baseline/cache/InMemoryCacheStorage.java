package baseline.cache;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implementacion de la cache en memoria
 * <p/>
 * Usa un LinkedHashMap con acceso concurrente
 */
public class InMemoryCacheStorage implements CacheStorage {

    /**
     * The synchronized wrapper makes single calls thread safe; insertion order is kept, but there
     * is no eviction, so it grows until clear.
     */
    private Map<String, CacheElement> cache = Collections.synchronizedMap(new LinkedHashMap<String, CacheElement>());

    @Override
    public CacheElement get(String key) {
        return cache.get(key);
    }

    @Override
    public void put(String key, CacheElement element) {
        cache.put(key, element);
    }

    @Override
    public void clear() {
        cache.clear();
    }
}
