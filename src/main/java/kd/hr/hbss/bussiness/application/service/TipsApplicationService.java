/*
 * Reads the tips kept for a form's control (hbss_tips: formid, controlkey, content, closed).
 */
package kd.hr.hbss.bussiness.application.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TipsApplicationService {
    private static final TipsApplicationService INSTANCE = new TipsApplicationService();

    public static TipsApplicationService getInstance() {
        return INSTANCE;
    }

    /**
     * The texts of the control's open tips, or null when it has none or they were closed.
     */
    public List<String> getTips(String formId, String controlKey) {
        DynamicObject[] tips = new HRBaseServiceHelper("hbss_tips").query("content",
            new QFilter[] {new QFilter("formid", QCP.equals, formId), new QFilter("controlkey", QCP.equals, controlKey),
                new QFilter("closed", QCP.equals, false)});
        return tips.length == 0 ? null
            : Arrays.stream(tips).map(tip -> tip.getString("content")).collect(Collectors.toList());
    }
}
