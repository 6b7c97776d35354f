/*
 * Map that holds at most maxSize entries; because it is ordered by access, inserting beyond the
 * limit evicts the least recently read or written entry.
 */
package lime.taxi.key.lib.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<A, B> extends LinkedHashMap<A, B> {
    private final int maxSize;

    public LruCache(int maxSize) {
        super(maxSize + 1, 1, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<A, B> entry) {
        return super.size() > maxSize;
    }
}
