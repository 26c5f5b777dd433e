// Stand-in of the host platform: an open form. It creates the plug-ins that the form's metadata
// names, calls their events in the host's order, runs the user's actions, and keeps what the view
// shows (notifications, hidden controls, forms opened, list cells) for the caller to read.
package kd.bos.host;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.DecimalColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class FormView implements IFormView {
    private final FormShowParameter parameter;
    private final FormView parent;
    private final FormMeta meta;
    private final AbstractFormDataModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final PageCache pageCache = new PageCache();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormView> shownForms = new ArrayList<>();
    private final Set<String> hiddenKeys = new TreeSet<>();
    private final Map<String, Object> controlMetadata = new HashMap<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final List<Map<String, String>> listCells = new ArrayList<>();
    private ConfirmCallBackListener confirm;
    private Object returnData;

    private FormView(FormShowParameter parameter, FormView parent) {
        this.parameter = parameter;
        this.parent = parent;
        meta = FormMeta.of(parameter.getFormId());
        if (meta == null) {
            throw new IllegalArgumentException("no metadata for form " + parameter.getFormId());
        }
        DynamicObject data = parameter.getPkId() == null ? meta.newData(parameter.getFormId())
            : Store.load(meta.entity, parameter.getPkId());
        if (data == null) {
            throw new IllegalArgumentException("no " + meta.entity + " row with id " + parameter.getPkId());
        }
        model = new AbstractFormDataModel(this, meta, data);
        for (String className : meta.plugins) {
            AbstractFormPlugin plugin = create(className, AbstractFormPlugin.class);
            plugin.setView(this);
            plugins.add(plugin);
        }
    }

    /** Opens a form: registerListener, initializeTree (tree lists), the list's rows, afterBindData. */
    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    private static FormView open(FormShowParameter parameter, FormView parent) {
        FormView view = new FormView(parameter, parent);
        EventObject e = new EventObject(view);
        view.plugins.forEach(p -> p.registerListener(e));
        view.plugins.stream().filter(AbstractTreeListPlugin.class::isInstance)
            .forEach(p -> ((AbstractTreeListPlugin) p).initializeTree(e));
        if (view.meta.list != null) {
            view.reloadList();
        }
        view.plugins.forEach(p -> p.afterBindData(e));
        return view;
    }

    private static <T> T create(String className, Class<T> type) {
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void propertyChanged(PropertyChangedArgs args) {
        plugins.forEach(p -> p.propertyChanged(args));
    }

    public void afterDeleteRow(AfterDeleteRowEventArgs args) {
        plugins.forEach(p -> p.afterDeleteRow(args));
    }

    /** The user clicks a toolbar item: beforeItemClick, itemClick, then the item's operation. */
    public void clickItem(String itemKey) {
        String operationKey = meta.items.getOrDefault(itemKey, "");
        BeforeItemClickEvent before = new BeforeItemClickEvent(this, itemKey, operationKey);
        plugins.forEach(p -> p.beforeItemClick(before));
        if (before.isCancel()) {
            return;
        }
        ItemClickEvent click = new ItemClickEvent(this, itemKey, operationKey);
        plugins.forEach(p -> p.itemClick(click));
        if (!operationKey.isEmpty()) {
            invokeOperation(operationKey);
        }
    }

    /** Runs an operation: beforeDoOperation, what its type does, then afterDoOperation. */
    public void invokeOperation(String operationKey) {
        FormOperate operate = new FormOperate(operationKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selectedRows);
        plugins.forEach(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return;
        }
        String[] type = meta.operations.getOrDefault(operationKey, "").split(":");
        boolean success = true;
        switch (type[0]) {
            case "save":
                save();
                break;
            case "delete":
                success = delete();
                break;
            case "newentry":
                model.createNewEntryRow(type[1]);
                break;
            default:
                break;
        }
        // No validation runs here, so only a failed delete reports failure. On the platform a save
        // that fails its validators also gives a failed result.
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, new OperationResult(success));
        plugins.forEach(p -> p.afterDoOperation(after));
    }

    private void save() {
        DynamicObject data = model.getDataEntity();
        for (String className : meta.opplugins) {
            // Only beginOperationTransaction is called, on a new plug-in for each save. The
            // platform also runs an operation plug-in's other stages, such as onAddValidators and
            // endOperationTransaction.
            create(className, AbstractOperationServicePlugIn.class)
                .beginOperationTransaction(new BeginOperationTransactionArgs(new DynamicObject[] {data}));
        }
        Store.save(data);
        if (data.containsProperty("boid") && data.getLong("boid") == 0L) {
            data.set("boid", data.get("id"));
            Store.save(data);
        }
    }

    /** Deletes the selected rows, or none and fails when one of them is gone already. */
    private boolean delete() {
        List<Object> ids = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        QFilter[] filters = {new QFilter("id", QCP.in, ids)};
        if (Store.query(meta.list, filters, null).size() < ids.size()) {
            return false;
        }
        Store.delete(meta.list, filters);
        selectedRows.clear();
        reloadList();
        return true;
    }

    /** The user selects list rows by their primary keys, in place of the rows selected before. */
    public void select(Object... pkIds) {
        selectedRows.clear();
        for (Object pkId : pkIds) {
            selectedRows.add(new ListSelectedRow(pkId));
        }
    }

    /** Loads the list's rows with the plug-ins' filters and order, and packages every cell. */
    public void reloadList() {
        SetFilterEvent filterEvent = new SetFilterEvent();
        List<AbstractListPlugin> listPlugins = plugins.stream().filter(AbstractListPlugin.class::isInstance)
            .map(AbstractListPlugin.class::cast).collect(Collectors.toList());
        listPlugins.forEach(p -> p.setFilter(filterEvent));
        listCells.clear();
        QFilter[] filters = filterEvent.getQFilters().toArray(new QFilter[0]);
        for (DynamicObject row : Store.query(meta.list, filters, filterEvent.getOrderBy())) {
            Map<String, String> cells = new LinkedHashMap<>();
            meta.columns.forEach((key, type) -> {
                AbstractColumnDesc column = "decimal".equals(type) ? new DecimalColumnDesc(key)
                    : "operation".equals(type) ? new ListOperationColumnDesc(key) : new ColumnDesc(key);
                Object value = "operation".equals(type)
                    ? meta.opitems.stream().map(OperationColItem::new).collect(Collectors.toList()) : row.get(key);
                PackageDataEvent event = new PackageDataEvent(column, row, value);
                listPlugins.forEach(p -> p.packageData(event));
                cells.put(key, shown(event.getFormatValue()));
            });
            listCells.add(cells);
        }
    }

    /** A cell as a client shows it: a date by day, an operation column as its visible items. */
    private static String shown(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().map(OperationColItem.class::cast).filter(OperationColItem::isVisible)
                .map(OperationColItem::getOperationKey).collect(Collectors.joining(","));
        }
        return value == null ? "" : value.toString();
    }

    /** The user answers the open confirm. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirm;
        confirm = null;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
    }

    public List<String> getNotifications() {
        return notifications;
    }

    public List<FormView> getShownForms() {
        return shownForms;
    }

    public Set<String> getHiddenKeys() {
        return hiddenKeys;
    }

    public Map<String, Object> getControlMetadata() {
        return controlMetadata;
    }

    public List<Map<String, String>> getListCells() {
        return listCells;
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        // Any key gets a control here, made once from the type that the metadata gives it and then
        // cached; the platform gives null for a key that names no control.
        return (T) controls.computeIfAbsent(key, k -> {
            switch (meta.controls.getOrDefault(k, "")) {
                case "TreeView":
                    return new TreeView(k, this);
                case "EntryGrid":
                    return new EntryGrid(k, this);
                case "TextEdit":
                    return new TextEdit(k, this);
                default:
                    return new Control(k, this);
            }
        });
    }

    @Override
    public PageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    @Override
    public void showTipNotification(String message, Integer delay) {
        // The delay is ignored and the tip is recorded like any other. The platform uses the delay
        // for how long the tip stays shown.
        showTipNotification(message);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    @Override
    public void showMessage(String message) {
        notifications.add("message: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        notifications.add("confirm: " + message);
        confirm = listener;
    }

    @Override
    public void showForm(FormShowParameter showParameter) {
        // The open style is never read, so every form opens the same way and is only recorded. The
        // platform shows a modal form and a new-tab page differently.
        shownForms.add(open(showParameter, this));
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            if (visible) {
                hiddenKeys.remove(key);
            } else {
                hiddenKeys.add(key);
            }
        }
    }

    /**
     * Does nothing here, because the model is read directly. On the platform this pushes the
     * model's current values to the client.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> props) {
        controlMetadata.put(key, props);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** Closes the form; the parent's plug-in hears it through the CloseCallBack's action id. */
    @Override
    public void close() {
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(before));
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }
}
