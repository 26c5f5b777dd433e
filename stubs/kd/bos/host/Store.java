// Stand-in of the host platform: the in-memory store of one run. Rows go in and out as copies;
// a row saved with no id, or id 0, gets a new Long id.
package kd.bos.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<String, DynamicObject>> TABLES = new HashMap<>();
    private static long lastId = 1000L;

    private Store() {
    }

    public static void clear() {
        TABLES.clear();
    }

    /** Stores a copy of the row and returns the row, its id set. */
    public static DynamicObject save(DynamicObject row) {
        Object id = row.get("id");
        if (id == null || Long.valueOf(0L).equals(id)) {
            id = ++lastId;
            row.set("id", id);
        }
        DynamicObject copy = copy(row);
        FormMeta meta = FormMeta.of(row.getEntityName());
        if (meta != null) {
            meta.fillDefaults(copy);
            meta.transients.forEach(entry -> copy.getDynamicObjectCollection(entry).clear());
        }
        table(row.getEntityName()).put(id.toString(), copy);
        return row;
    }

    public static DynamicObject load(String entity, Object id) {
        DynamicObject row = table(entity).get(String.valueOf(id));
        return row == null ? null : copy(row);
    }

    /** The rows that pass every filter, ordered by "field asc" or "field desc" when given. */
    public static List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                rows.add(copy(row));
            }
        }
        if (orderBy != null && !orderBy.isBlank()) {
            String[] order = orderBy.trim().split("\\s+");
            @SuppressWarnings({"unchecked", "rawtypes"})
            Comparator<DynamicObject> byField = Comparator.comparing(row -> (Comparable) row.get(order[0]),
                Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? byField.reversed() : byField);
        }
        return rows;
    }

    public static int delete(String entity, QFilter[] filters) {
        List<DynamicObject> rows = query(entity, filters, null);
        rows.forEach(row -> table(entity).remove(row.get("id").toString()));
        return rows.size();
    }

    static <T> T copy(T value) {
        @SuppressWarnings("unchecked")
        T copy = (T) SerializationUtils.deSerializeFromBase64(SerializationUtils.serializeToBase64(value));
        return copy;
    }

    private static Map<String, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }
}
