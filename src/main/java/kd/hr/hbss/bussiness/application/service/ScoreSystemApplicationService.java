/*
 * Reads the versions of a scoring setup: every hbss_scoresystem row that shares its boid.
 */
package kd.hr.hbss.bussiness.application.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ScoreSystemApplicationService {
    private static final ScoreSystemApplicationService INSTANCE = new ScoreSystemApplicationService();

    public static ScoreSystemApplicationService getInstance() {
        return INSTANCE;
    }

    /**
     * The versions of the record with this boid, oldest version first.
     */
    public DynamicObject[] getHisScoreSystem(Long boid) {
        return new HRBaseServiceHelper("hbss_scoresystem").query("id,hisversion",
            new QFilter[] {new QFilter("boid", QCP.equals, boid)}, "hisversion asc");
    }
}
