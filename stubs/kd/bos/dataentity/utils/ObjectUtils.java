// Stand-in of the host platform: null, "" and empty collections, maps and arrays count as empty.
package kd.bos.dataentity.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ObjectUtils {
    public static boolean isEmpty(Object value) {
        return value == null || "".equals(value)
            || value instanceof Collection && ((Collection<?>) value).isEmpty()
            || value instanceof Map && ((Map<?, ?>) value).isEmpty()
            || value.getClass().isArray() && Array.getLength(value) == 0;
    }
}
