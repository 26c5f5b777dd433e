/*
 * Formats the minvalue and maxvalue decimal columns of a list by dropping their trailing zeros,
 * after the base list class has packaged each cell.
 */
package kd.hr.hbss.formplugin.web.scoreinterval;

import java.math.BigDecimal;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.DecimalColumnDesc;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description 分值区间配置列表插件
 */
public class ScoreIntervalList extends HRDataBaseList {


    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
        AbstractColumnDesc source = (AbstractColumnDesc) e.getSource();
        if (source instanceof DecimalColumnDesc) {
            String fieldKey = source.getFieldKey();
            if(HRStringUtils.equals(fieldKey,"minvalue")||HRStringUtils.equals(fieldKey,"maxvalue")) {
                BigDecimal fieldValue = e.getRowData().getBigDecimal(fieldKey);
                // Only the shown text changes and the row data keeps its scale; for example, a
                // stored 2.500 is displayed as 2.5 and a stored 100.00 as 100.
                e.setFormatValue(fieldValue.stripTrailingZeros().toPlainString());
            }
        }

    }
}
