/*
 * Operation plug-in of the scoring setup's save-type operations. The intervals cached in
 * intervalbase64 are stored as hbss_scoreinterval rows, each systeminterval row gets its
 * scoreinterval reference in order, and the cache is rewritten with the stored ids.
 */
package kd.hr.hbss.opplugin.web.scoresystem;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbss.bussiness.application.service.ScoreInterValApplicationService;

public class ScoreSystemSaveOp extends AbstractOperationServicePlugIn {
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject scoreSystem : e.getDataEntities()) {
            String interValBase64 = scoreSystem.getString("intervalbase64");
            if (HRStringUtils.isEmpty(interValBase64)) {
                continue;
            }
            DynamicObject[] interValArr = new ScoreInterValApplicationService()
                .save((DynamicObject[]) SerializationUtils.deSerializeFromBase64(interValBase64));
            DynamicObjectCollection rows = scoreSystem.getDynamicObjectCollection("systeminterval");
            for (int i = 0; i < rows.size() && i < interValArr.length; i++) {
                rows.get(i).set("scoreinterval", interValArr[i]);
            }
            scoreSystem.set("intervalbase64", SerializationUtils.serializeToBase64(interValArr));
        }
    }
}
