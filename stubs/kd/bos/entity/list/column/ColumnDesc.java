// Stand-in of the host platform: any other list column.
package kd.bos.entity.list.column;

public class ColumnDesc extends AbstractColumnDesc {
    public ColumnDesc(String fieldKey) {
        super(fieldKey);
    }
}
