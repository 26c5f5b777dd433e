// Stand-in of the host platform: a list column of decimals.
package kd.bos.entity.list.column;

public class DecimalColumnDesc extends AbstractColumnDesc {
    public DecimalColumnDesc(String fieldKey) {
        super(fieldKey);
    }
}
