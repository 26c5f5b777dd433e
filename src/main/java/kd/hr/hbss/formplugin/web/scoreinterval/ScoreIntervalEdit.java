/*
 * Edit plug-in of the hbss_scoreinterval dialog that the scoring setup opens. Opened from an
 * interval row's hyperlink, it shows the interval passed in dataEntity. Its OK button checks the
 * name against interValNames and the values against minscore..maxscore, then returns
 * {"dataEntity": the interval, "rowIndex": the row passed in} to the parent and closes.
 */
package kd.hr.hbss.formplugin.web.scoreinterval;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 评分间隔（编辑页面插件）
 */
public class ScoreIntervalEdit extends HRDataBaseEdit {
    /**
     * Registered as a click listener when listeners are set up, so click receives this button's
     * events.
     */
    private static final String BTN_OK = "btnok";
    /**
     * id is among the copied fields, so an edited interval keeps the id of its stored row when it
     * goes back to the parent.
     */
    private static final String[] FIELDS = {"id", "name", "gears", "minvalue", "maxvalue", "scoreinfo"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // dataEntity is a Base64 string of a serialized DynamicObject. Without it, the form keeps
        // its own blank data, as for a new interval.
        Object dataEntity = getView().getFormShowParameter().getCustomParam("dataEntity");
        if (dataEntity != null) {
            DynamicObject interVal = (DynamicObject) SerializationUtils.deSerializeFromBase64((String) dataEntity);
            for (String field : FIELDS) {
                getModel().getDataEntity().set(field, interVal.get(field));
            }
            // The fields were set on the data entity directly, so the view is refreshed to show
            // them.
            getView().updateView();
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Because of the &&, the checks run only for the OK button. On a failed check, the dialog
        // stays open with its error.
        if (BTN_OK.equals(((Control) evt.getSource()).getKey()) && checkInterVal()) {
            Map<String, Object> returnData = new HashMap<>(2);
            returnData.put("dataEntity", getModel().getDataEntity());
            // rowIndex goes back unchanged, so the parent knows which entry row to replace. It is
            // null when no row was passed in.
            returnData.put("rowIndex", getView().getFormShowParameter().getCustomParam("rowIndex"));
            getView().returnDataToParent(returnData);
            getView().close();
        }
    }

    /**
     * 校验名称不重复，且取值在基准最低分与基准最高分之间
     */
    private boolean checkInterVal() {
        DynamicObject interVal = getModel().getDataEntity();
        FormShowParameter showParameter = getView().getFormShowParameter();
        // Names are compared whole after splitting on commas, with no trimming. For example, with
        // "五档,四档", the name 四档 is refused, but " 四档" with a leading space is not. An empty or
        // missing list skips the check.
        String interValNames = (String) showParameter.getCustomParam("interValNames");
        if (HRStringUtils.isNotEmpty(interValNames)
            && Arrays.asList(interValNames.split(",")).contains(interVal.getString("name"))) {
            getView().showErrorNotification(ResManager.loadKDString("“名称”已存在，不能重复。",
                "ScoreIntervalEdit_0", "hrmp-hbss-formplugin"));
            return false;
        }
        // Both bounds must arrive as BigDecimal, or the cast throws.
        BigDecimal minScore = (BigDecimal) showParameter.getCustomParam("minscore");
        BigDecimal maxScore = (BigDecimal) showParameter.getCustomParam("maxscore");
        if (isOutOf(interVal.getBigDecimal("minvalue"), minScore, maxScore)
            || isOutOf(interVal.getBigDecimal("maxvalue"), minScore, maxScore)) {
            getView().showErrorNotification(ResManager.loadKDString("“最小值”和“最大值”应在“基准最低分”与“基准最高分”之间。",
                "ScoreIntervalEdit_1", "hrmp-hbss-formplugin"));
            return false;
        }
        return true;
    }

    private static boolean isOutOf(BigDecimal value, BigDecimal minScore, BigDecimal maxScore) {
        // A null value or a null bound counts as inside. compareTo ignores scale, so with bounds 1
        // and 5, the value 5.00 passes and 0.5 fails.
        return value != null
            && (minScore != null && value.compareTo(minScore) < 0 || maxScore != null && value.compareTo(maxScore) > 0);
    }
}
