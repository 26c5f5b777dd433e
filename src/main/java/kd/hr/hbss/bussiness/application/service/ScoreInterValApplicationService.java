/*
 * Loads and stores hbss_scoreinterval rows for the scoring setup's interval entry.
 */
package kd.hr.hbss.bussiness.application.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ScoreInterValApplicationService {
    private final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbss_scoreinterval");

    /**
     * The rows in the order of the ids, since each position must match an entry row; an id with
     * no row is left out.
     */
    public DynamicObject[] loadByIds(List<Long> ids) {
        Map<Long, DynamicObject> byId = Arrays.stream(serviceHelper.query("*",
                new QFilter[] {new QFilter("id", QCP.in, ids)}))
            .collect(Collectors.toMap(interVal -> interVal.getLong("id"), Function.identity()));
        return ids.stream().map(byId::get).filter(Objects::nonNull).toArray(DynamicObject[]::new);
    }

    /**
     * Stores the intervals; a new one gets its id.
     */
    public DynamicObject[] save(DynamicObject[] interVals) {
        return serviceHelper.save(interVals);
    }
}
