// Stand-in of the HR base layer: emptiness as the host platform counts it.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.utils.ObjectUtils;

public class HRObjectUtils {
    public static boolean isEmpty(Object value) {
        return ObjectUtils.isEmpty(value);
    }
}
