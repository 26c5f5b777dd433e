/*
 * List helpers.
 */
package kd.hr.hbss.common.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
    /**
     * A new list holding the same elements, each cast to the type; anything but a list gives an
     * empty list.
     */
    public static <T> List<T> castList(Object obj, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        if (obj instanceof List<?>) {
            for (Object element : (List<?>) obj) {
                result.add(clazz.cast(element));
            }
        }
        return result;
    }
}
