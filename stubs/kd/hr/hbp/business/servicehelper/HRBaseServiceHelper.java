// Stand-in of the HR base layer: reads, writes and deletes the rows of one entity in the host's
// in-memory store. The field list of a query is not narrowed: whole rows come back.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return Store.query(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    public DynamicObject queryOne(String fields, QFilter filter) {
        return queryOne(fields, new QFilter[] {filter});
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public boolean isExists(QFilter[] filters) {
        return !Store.query(entityName, filters, null).isEmpty();
    }

    public int deleteByFilter(QFilter[] filters) {
        return Store.delete(entityName, filters);
    }

    /** Stores the rows; a row without an id gets one. */
    public DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            Store.save(row);
        }
        return rows;
    }
}
