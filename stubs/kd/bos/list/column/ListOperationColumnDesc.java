// Stand-in of the host platform: a list's operation column; its cells are lists of OperationColItem.
package kd.bos.list.column;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class ListOperationColumnDesc extends AbstractColumnDesc {
    public ListOperationColumnDesc(String fieldKey) {
        super(fieldKey);
    }
}
