/*
 * Adjusts a list view in three steps: rows are sorted newest first, two toolbar buttons are hidden
 * after binding, and when the form was opened with the custom parameter option set to
 * showhisversion, the revise and his_copy operations are hidden in each row's operation column.
 */
package kd.hr.hbss.formplugin.web.scoresystem;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbss.common.util.ListUtils;

public class ScoreSystemList extends AbstractListPlugin {
    @Override
    public void setFilter(SetFilterEvent filterEvent) {
        // Sets the order to createtime descending, so the newest records come first.
        filterEvent.setOrderBy("createtime desc");
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        this.getView().setVisible(false, "versionchangecomparebtn","insertdatabtn");
    }

    @Override
    public void packageData(PackageDataEvent event) {
        String option = (String) getView().getFormShowParameter().getCustomParam("option");
        // In any other mode the base packaging runs unchanged and the method returns at once.
        if(!HRStringUtils.equals(option,"showhisversion")){
            super.packageData(event);
            return;
        }
        // history versions: hide the revise and copy operations
        if(event.getSource() instanceof ListOperationColumnDesc && event.getRowData().containsProperty("datastatus")){
            List<OperationColItem> operationColItems = ListUtils.castList(event.getFormatValue(), OperationColItem.class);
            operationColItems.stream().filter(opItem ->
                            "revise".equals(opItem.getOperationKey()) || "his_copy".equals(opItem.getOperationKey()))
                    .forEach(opItem->{
                        opItem.setVisible(false);
                    });
            // The base packaging runs after the items are marked invisible, so it sees the changed
            // list.
            super.packageData(event);
        }

    }
}
