// Stand-in of the HR base layer: date helpers.
package kd.hr.hbp.common.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class HRDateTimeUtils {
    /** The start of the date's day. */
    public static Date truncateDate(Date date) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day = date.toInstant().atZone(zone).toLocalDate();
        return Date.from(day.atStartOfDay(zone).toInstant());
    }
}
