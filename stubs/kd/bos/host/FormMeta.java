// Stand-in of the host platform: a form's metadata, read from forms/<formId>.json. Field types
// give the defaults: "text" is "", "bool" is false, "long" is 0; other types start empty.
package kd.bos.host;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public final class FormMeta {
    private static final Map<String, FormMeta> CACHE = new HashMap<>();

    /** The entity that an edit form keeps; a plain form keeps its own fields. */
    public String entity;
    /** The entity that a list form shows. */
    public String list;
    public List<String> plugins = new ArrayList<>();
    /** Operation plug-ins, run by the save-type operations. */
    public List<String> opplugins = new ArrayList<>();
    public Map<String, String> fields = new LinkedHashMap<>();
    public Map<String, Map<String, String>> entries = new LinkedHashMap<>();
    /** Entries that are shown but not stored. */
    public List<String> transients = new ArrayList<>();
    /** Control key to type: TreeView, EntryGrid, TextEdit; any other key is a plain control. */
    public Map<String, String> controls = new HashMap<>();
    /** Toolbar item key to operation key. */
    public Map<String, String> items = new HashMap<>();
    /** Operation key to what the host does: save, delete, newentry:<entry>; others do nothing. */
    public Map<String, String> operations = new HashMap<>();
    /** List column key (a path) to type: decimal, operation, or any other. */
    public Map<String, String> columns = new LinkedHashMap<>();
    /** The operation column's items. */
    public List<String> opitems = new ArrayList<>();

    public static synchronized FormMeta of(String formId) {
        return CACHE.computeIfAbsent(formId, id -> {
            InputStream in = FormMeta.class.getClassLoader().getResourceAsStream("forms/" + id + ".json");
            return in == null ? null
                : new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), FormMeta.class);
        });
    }

    public DynamicObject newData(String formId) {
        DynamicObject data = new DynamicObject(entity == null ? formId : entity);
        data.set("id", 0L);
        fillDefaults(data);
        return data;
    }

    public void fillDefaults(DynamicObject data) {
        fields.forEach((key, type) -> {
            if (!data.containsProperty(key)) {
                data.set(key, defaultOf(type));
            }
        });
        entries.keySet().forEach(data::getDynamicObjectCollection);
    }

    public DynamicObject newRow(String entry) {
        DynamicObject row = new DynamicObject(entry);
        entries.get(entry).forEach((key, type) -> row.set(key, defaultOf(type)));
        return row;
    }

    /** The entry that holds the field, or null for a head field. */
    public String entryOf(String field) {
        return entries.entrySet().stream().filter(e -> e.getValue().containsKey(field))
            .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    private static Object defaultOf(String type) {
        switch (type) {
            case "text":
                return "";
            case "bool":
                return false;
            case "long":
                return 0L;
            default:
                return null;
        }
    }
}
