/*
 * Maintains a tree list of HR clouds and their apps. The left tree is rebuilt from hbss_cloud
 * records under a fixed root node, and the focused node filters the right-hand list of
 * hbss_cloud_app rows by cloud id. Adding or editing a cloud opens the hbss_cloud form modally,
 * and its close callback rebuilds the tree. Deleting a cloud passes a preset check, a Yes/No
 * confirm and a permission check, then removes the cloud and its dependent records and refocuses
 * the root. Deleting apps caches the affected cloud ids in beforeDoOperation so that
 * afterDoOperation can clean permission records for them.
 */
package kd.hr.hbss.formplugin.web.config;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbss.bussiness.servicehelper.HRCloudAppServiceHelper;

/**
 * @Des:云和应用-ListPlugin
 * 
 */
public class HRCloudAppListPlugin extends AbstractTreeListPlugin {

    /**
     * Used only when building the tree during initialization throws.
     */
    private static final Log logger = LogFactory.getLog(HRCloudAppListPlugin.class);

    /**
     * Id of the synthetic root node, which never matches a cloud id. Cloud actions reject it, and
     * nodeClickFilter treats it as "show every app".
     */
    private static final String ROOT_NODE = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
    private static final String TREE_CLOUD_APP = "treeview";
    private static final String BAR_ADD = "bar_add";
    private static final String HBSS_CLOUD_APP = "hbss_cloud_app";
    private static final String HBSS_CLOUD = "hbss_cloud";
    private static final String BAR_DEL = "bar_del";
    private static final String BAR_REFRESH = "bar_refresh";
    private static final String BTN_NEW = "btnnew";
    private static final String BTN_EDIT = "btnedit";
    private static final String BTN_DEL = "btndel";
    private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";
    /**
     * Fallback app id for the delete-cloud permission check, used when no bos_devportal_bizapp
     * record numbered "hbss" is found.
     */
    private static final String DEFAULT_APP_ID = "XYRL3+A8Z+Z";
    /**
     * 待删除应用所属云Id的缓存名
     */
    private static final String KEY_CACHE_DELETE_APP_ID = "KEY_CACHE_DELETE_APP_ID";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BAR_ADD);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Only bar_refresh is handled here, and every other item key is ignored.
        switch (itemKey) {
            case BAR_REFRESH:
                //刷新Tree左侧Tree
                refresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        //云编辑页面关闭回调
        String actionId = closedCallBackEvent.getActionId();
        // This action id matches the CloseCallBack set in the update and addcloud branches, so the
        // tree shows the saved cloud once the modal form closes.
        if (HBSS_CLOUD.equals(actionId)) {
            //刷新Tree左侧Tree
            refresh();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        // The focused tree node id is a cloud id, because initCloudAppTree builds the child nodes
        // from cloud.id.
        if (StringUtils.equals(operate.getOperateKey(), "deletecloud")) {
            TreeView tv = this.getControl(TREE_CLOUD_APP);
            String focusNodeId = tv.getTreeState().getFocusNodeId();
            if (HRStringUtils.isEmpty(focusNodeId)) {
                getView().showTipNotification(getNotRootNodeText(), 2000);
                return;
            }
            if (ROOT_NODE.equals(focusNodeId)) {
                getView().showTipNotification(getNotRootNodeText(), 2000);
                return;
            }
            // If any app under this cloud has issyspreset "1", the operation is cancelled before
            // the user is ever asked to confirm.
            if (hasSysPresetApp(focusNodeId)) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("存在预置应用，不能删除。", "HRCloudAppListPlugin_3",
                        "hrmp-hbss-formplugin"));
                args.setCancel(true);
                return;
            }
            //让用户确认是否删除
            ConfirmCallBackListener callBackListener =
                new ConfirmCallBackListener("confirm_delete_cloud", this);
            // Nothing is deleted here. The removal runs in confirmCallBack under the id
            // "confirm_delete_cloud", and only after the user answers Yes.
            getView().showConfirm(
                ResManager.loadKDString("您确认要移除该条记录?", "HRBUCAViewTreeList_7",
                    "hrmp-hbss-formplugin"),
                MessageBoxOptions.YesNo, callBackListener);
        } else if (StringUtils.equals(operate.getOperateKey(), "update")) {
            TreeView tv = this.getControl(TREE_CLOUD_APP);
            String focusNodeId = tv.getTreeState().getFocusNodeId();
            if (ROOT_NODE.equals(focusNodeId)) {
                getView().showTipNotification(getNotRootNodeText(), 2000);
                return;
            }
            BaseShowParameter showParameter = new BaseShowParameter();
            showParameter.setFormId(HBSS_CLOUD);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(new CloseCallBack(this, HBSS_CLOUD));
            // The tree holds cloud ids, but the form opens by the hbss_cloud record's own primary
            // key, so the record is first looked up by its cloud field.
            DynamicObject hrCloudByCloudId = getHrCloudByCloudId(focusNodeId);
            showParameter.setPkId(hrCloudByCloudId.getLong("id"));
            showParameter.setStatus(OperationStatus.EDIT);
            getView().showForm(showParameter);
        } else if (StringUtils.equals(operate.getOperateKey(), "addcloud")) {
            // No pkId is set here, unlike the update branch, so the same form opens as a new cloud
            // record.
            BaseShowParameter showParameter = new BaseShowParameter();
            showParameter.setFormId(HBSS_CLOUD);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(new CloseCallBack(this, HBSS_CLOUD));
            getView().showForm(showParameter);
        } else if ("delete".equals(operate.getOperateKey())) {
            // Every selected primary key is collected, and any row flagged as preset cancels the
            // operation.
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            List<Long> cloudAppIdList = new ArrayList<>(10);
            listSelectedData.forEach(row -> {
                Long primaryKeyValue = (Long) row.getPrimaryKeyValue();
                cloudAppIdList.add(primaryKeyValue);
                if (isSysPresetApp(primaryKeyValue)) {
                    getView()
                        .showTipNotification(ResManager.loadKDString("预置数据，不能删除。", "HRCloudAppListPlugin_4",
                            "hrmp-hbss-formplugin"));
                    args.setCancel(true);
                    return;
                }
            });
            // The cloud ids are looked up now, while the selected app rows still exist, and stored
            // as JSON for afterDoOperation to read.
            getView().getPageCache().put(KEY_CACHE_DELETE_APP_ID,
                SerializationUtils.toJsonString(HRCloudAppServiceHelper.getCloudIdListByCloudAppIds(cloudAppIdList)));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
        if ("delete".equals(operate.getOperateKey())) {
            String cloudIds = getView().getPageCache().get(KEY_CACHE_DELETE_APP_ID);
            // An empty or missing cache entry, or a delete that failed, means there are no cloud
            // ids to clean up.
            OperationResult result = afterDoOperationEventArgs.getOperationResult();
            if (HRStringUtils.isNotEmpty(cloudIds) && result != null && result.isSuccess()) {
                List<String> cloudIdList = SerializationUtils.fromJsonStringToList(cloudIds, String.class);
                // Removes the permission records for each cloud that owned one of the deleted
                // apps.
                HRCloudAppServiceHelper.deletePermCusmServByApp(cloudIdList);
            }
        }
    }

    @Override
    @ExcludeFromJacocoGeneratedReport
    public void confirmCallBack(MessageBoxClosedEvent boxClosedEvent) {
        super.confirmCallBack(boxClosedEvent);
        //用户确认后，再次判断是否有删除云权限
        if ("confirm_delete_cloud".equals(boxClosedEvent.getCallBackId())
            && MessageBoxResult.Yes.equals(boxClosedEvent.getResult())) {
            // 获取hr应用id
            QFilter appFilter = new QFilter("number", QCP.equals, "hbss");
            // Resolves the app id under which the permission is checked, falling back to
            // DEFAULT_APP_ID when the query returns null.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(BOS_DEVPORTAL_BIZAPP);
            final DynamicObject appDy = serviceHelper.queryOne("id", appFilter);
            final String appId = appDy == null ? DEFAULT_APP_ID : appDy.getString("id");
            // 验证“删除云”权限
            Long userId = RequestContext.get().getCurrUserId();
            // Checks the current user against a fixed permission item on the hbss_cloud_app
            // entity.
            boolean hasPermission = PermissionServiceHelper.checkPermission(userId, appId, HBSS_CLOUD_APP,
                "4715e1f1000000ac");
            if (!hasPermission) {
                this.getView()
                    .showErrorNotification(
                        ResManager.loadKDString("无“HR云与应用”的“删除云”权限，请联系管理员。", "HRCloudAppListPlugin_2",
                            "hrmp-hbss-formplugin"));
                return;
            }
            // The focused node is still the cloud that was selected when beforeDoOperation showed
            // the confirm.
            TreeView tv = this.getControl(TREE_CLOUD_APP);
            String focusNodeId = tv.getTreeState().getFocusNodeId();
            //删除云
            deleteCloud(focusNodeId);
            //删除应用云
            deleteHRCloud(focusNodeId);
            // The deletion order is: the hbss_cloud record, the HR cloud through the helper, the
            // permission records for the cloud, and last the hbss_cloud_app rows whose
            // app.bizcloud.id equals the cloud id.
            deleteCloudPermission(focusNodeId);
            //删除应用
            deleteCloudApp(focusNodeId);
            //刷新Tree左侧Tree
            refresh();
            // The deleted cloud may have been the restored focus, so the root is focused and
            // clicked to reload the list with every app.
            TreeNode root = new TreeNode();
            root.setParentid("");
            root.setId(ROOT_NODE);
            tv.focusNode(root);
            tv.treeNodeClick(root.getParentid(), root.getId());
        }
    }

    /**
     * 刷新Tree左侧Tree
     *
     */
    private void refresh() {
        // Rebuilds the tree in place and discards the returned root node.
        initCloudAppTree(this.getControl(TREE_CLOUD_APP));
    }

    @Override
    public void initializeTree(EventObject e) {
        super.initializeTree(e);
        TreeNode root = null;
        try {
            // Building runs a query and can throw. The error is shown and logged, and the tree
            // model root is then left unset.
            root = initCloudAppTree(this.getControl(TREE_CLOUD_APP));
        } catch (Exception ex) {
            this.getView().showErrorNotification(ex.getMessage());
            logger.error(ex);
            return;
        }

        // The built root becomes both the tree model's root and its current node.
        this.getTreeModel().setRoot(root);
        this.getTreeModel().setCurrentNodeId(root.getId());
        // The card view is hidden whenever the tree initializes successfully.
        this.getView().setVisible(Boolean.FALSE, new String[] {"cardview"});
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.getQFilters().add(nodeClickFilter());
    }

    /**
     * Caches the focused id under "focusNodeId". The root gives the filter "1 = 1", which matches
     * every app. A cloud node with id X gives app.bizcloud = X, so only that cloud's apps are
     * listed.
     */
    protected QFilter nodeClickFilter() {
        TreeView tv = this.getControl(TREE_CLOUD_APP);
        String focusNodeId = tv.getTreeState().getFocusNodeId();
        this.getPageCache().put("focusNodeId", focusNodeId);
        QFilter filter;
        if (ROOT_NODE.equals(focusNodeId)) {
            filter = new QFilter("1", QCP.equals, 1);
        } else {
            filter = new QFilter("app.bizcloud", QCP.equals, focusNodeId);
        }
        return filter;
    }

    private TreeNode initCloudAppTree(TreeView tv) {
        // The focus is read before deleteAllNodes so it can be restored once the nodes are
        // rebuilt.
        Map<String, Object> focusNodeMap = tv.getTreeState().getFocusNode();
        tv.deleteAllNodes();
        TreeNode root = new TreeNode();
        root.setParentid("");
        root.setId(ROOT_NODE);
        root.setText(ResManager.loadKDString("HR领域云", "HRCloudAppListPlugin_5", "hrmp-hbss-formplugin"));
        root.setIsOpened(true);
        tv.addNode(root);
        // Clouds come sorted by index ascending. Each becomes a closed child of the root with
        // cloud.id as its node id, which is the id that the filters and delete methods expect.
        DynamicObject[] hrClouds = getHrCloud();
        List<TreeNode> treeNodeList = Lists.newArrayListWithCapacity(10);
        for (DynamicObject hrCloud : hrClouds) {
            String cloudId = hrCloud.getString("cloud.id");
            String name = hrCloud.getString("cloud.name");
            TreeNode node = new TreeNode();
            node.setId(cloudId);
            node.setText(name);
            node.setParentid(ROOT_NODE);
            node.setIsOpened(false);
            treeNodeList.add(node);
        }
        root.addChildren(treeNodeList);
        // The previous focus is restored and clicked so the list reloads for it. When there was no
        // focus, the root is used instead.
        if (!CollectionUtils.isEmpty(focusNodeMap)) {
            TreeNode focusNode = new TreeNode();
            String id = (String) focusNodeMap.get("id");
            String parentid = (String) focusNodeMap.get("parentid");
            focusNode.setParentid(parentid);
            focusNode.setId(id);
            tv.focusNode(focusNode);
            tv.treeNodeClick(focusNode.getParentid(), focusNode.getId());
        } else {
            tv.focusNode(root);
            tv.treeNodeClick(root.getParentid(), root.getId());
        }
        return root;
    }
    
    /**
     * The empty filter array returns every hbss_cloud record.
     */
    private DynamicObject[] getHrCloud() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(HBSS_CLOUD);
        return serviceHelper.query("id,cloud,cloud.id,cloud.name,index", new QFilter[] {}, "index asc");
    }
    
    /**
     * Selects the hbss_cloud record whose cloud field equals the given tree node id.
     */
    private DynamicObject getHrCloudByCloudId(String cloudId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(HBSS_CLOUD);
        return serviceHelper.queryOne("id,cloud,cloud.id,cloud.name,index",
            new QFilter[] {new QFilter("cloud", QCP.equals, cloudId)});
    }
    
    /**
     * Returns the number of deleted rows, which the caller ignores.
     */
    @ExcludeFromJacocoGeneratedReport
    private int deleteCloud(String cloudId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(HBSS_CLOUD);
        return serviceHelper.deleteByFilter(new QFilter[] {new QFilter("cloud", QCP.equals, cloudId)});
    }

    @ExcludeFromJacocoGeneratedReport
    private void deleteHRCloud(String cloudId) {
        HRCloudAppServiceHelper.deleteHRCloud(cloudId);
    }
    
    /**
     * Deletes every hbss_cloud_app row whose app belongs to the cloud, including any preset ones.
     */
    @ExcludeFromJacocoGeneratedReport
    private int deleteCloudApp(String cloudId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(HBSS_CLOUD_APP);
        return serviceHelper.deleteByFilter(new QFilter[] {new QFilter("app.bizcloud.id", QCP.equals, cloudId)});
    }

    @ExcludeFromJacocoGeneratedReport
    private void deleteCloudPermission(String cloudId) {
        HRCloudAppServiceHelper.deletePermCusmServByCloud(cloudId);
    }

    private String getNotRootNodeText() {
        return ResManager.loadKDString("根节点不可修改或删除，请选择子节点。", "HRCloudAppListPlugin_1",
            "hrmp-hbss-formplugin");
    }

    /**
     * Returns true when at least one app under the cloud has issyspreset "1", and this blocks the
     * cloud from being deleted.
     */
    private boolean hasSysPresetApp(String cloudId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(HBSS_CLOUD_APP);
        return serviceHelper.isExists(new QFilter[] {new QFilter("app.bizcloud.id", QCP.equals, cloudId),
            new QFilter("issyspreset", QCP.equals, "1")});
    }

    /**
     * Returns true only when the hbss_cloud_app row with this id exists and has issyspreset "1".
     */
    private boolean isSysPresetApp(Long appId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(HBSS_CLOUD_APP);
        return serviceHelper
            .isExists(new QFilter[] {new QFilter("id", QCP.equals, appId), new QFilter("issyspreset", QCP.equals, "1")});
    }
}
