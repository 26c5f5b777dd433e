// Stand-in of the host platform: a form's data. setValue fires propertyChanged when the value
// changes, unless between beginInit and endInit; an entry field's value goes to a row of its entry.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.host.FormMeta;
import kd.bos.host.FormView;

public class AbstractFormDataModel {
    private final FormView view;
    private final FormMeta meta;
    private final DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initDepth;
    private boolean dataChanged;

    public AbstractFormDataModel(FormView view, FormMeta meta, DynamicObject data) {
        this.view = view;
        this.meta = meta;
        this.data = data;
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * includeEntries is ignored in this stub, which always returns the same row; the platform's
     * model uses it to choose whether the entry rows come with the returned row.
     */
    public DynamicObject getDataEntity(boolean includeEntries) {
        return data;
    }

    public Object getValue(String key) {
        String entry = meta.entryOf(key);
        return entry == null ? data.get(key) : getValue(key, getEntryCurrentRowIndex(entry));
    }

    public Object getValue(String key, int row) {
        return getEntryEntity(meta.entryOf(key)).get(row).get(key);
    }

    public void setValue(String key, Object value) {
        String entry = meta.entryOf(key);
        setValue(key, value, entry == null ? 0 : getEntryCurrentRowIndex(entry));
    }

    public void setValue(String key, Object value, int row) {
        String entry = meta.entryOf(key);
        DynamicObject target = entry == null ? data : getEntryEntity(entry).get(row);
        Object old = target.get(key);
        target.set(key, value);
        if (initDepth == 0 && !Objects.equals(old, value)) {
            dataChanged = true;
            view.propertyChanged(new PropertyChangedArgs(() -> key,
                new ChangeData[] {new ChangeData(row, target, value)}));
        }
    }

    public DynamicObjectCollection getEntryEntity(String entry) {
        return data.getDynamicObjectCollection(entry);
    }

    public int createNewEntryRow(String entry) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        rows.add(meta.newRow(entry));
        currentRows.put(entry, rows.size() - 1);
        return rows.size() - 1;
    }

    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
    }

    /** Deletes the rows, then fires afterDeleteRow. */
    public void deleteEntryRows(String entry, int[] rowIndexs) {
        for (int i = rowIndexs.length - 1; i >= 0; i--) {
            getEntryEntity(entry).remove(rowIndexs[i]);
        }
        view.afterDeleteRow(new AfterDeleteRowEventArgs(() -> entry, rowIndexs));
    }

    public int getEntryCurrentRowIndex(String entry) {
        return currentRows.getOrDefault(entry, 0);
    }

    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    public void beginInit() {
        initDepth++;
    }

    public void endInit() {
        initDepth--;
    }

    public boolean isDataChanged() {
        return dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}
