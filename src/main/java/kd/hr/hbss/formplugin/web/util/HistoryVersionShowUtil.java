/*
 * Fills the history entry of an edit form: one hisentryentity row per version, with the version in
 * recordhis and its label in rechisversion.
 */
package kd.hr.hbss.formplugin.web.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.IFormView;

public class HistoryVersionShowUtil {
    private static final String HIS_ENTRY_ENTITY = "hisentryentity";

    public static void initInsEntry(DynamicObject[] versions, AbstractFormDataModel model, IFormView view) {
        model.beginInit();
        for (DynamicObject version : versions) {
            int row = model.createNewEntryRow(HIS_ENTRY_ENTITY);
            model.setValue("recordhis", version, row);
            model.setValue("rechisversion", version.getString("hisversion"), row);
        }
        model.endInit();
        view.updateView(HIS_ENTRY_ENTITY);
    }
}
