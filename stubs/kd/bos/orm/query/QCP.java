// Stand-in of the host platform: the comparisons that a QFilter supports here.
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
    public static final String in = "in";
}
