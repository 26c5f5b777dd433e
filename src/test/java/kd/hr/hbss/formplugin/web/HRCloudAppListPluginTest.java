/*
 * Checks the hbss_cloud_app_list form end to end against rows in the Store. Before each test, it
 * builds two clouds with reversed indexes, three apps (one of them preset) and a permission record
 * per cloud, then opens the list in VIEW status. The tests then drive the tree, the toolbar,
 * confirmations and child forms, and read back the tree nodes, list cells, notifications and Store
 * counts. Notifications are never cleared between steps, so assertions on them count every earlier
 * message.
 */
package kd.hr.hbss.formplugin.web;

import static kd.hr.hbss.formplugin.web.Forms.open;
import static kd.hr.hbss.formplugin.web.Forms.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.host.FormView;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

class HRCloudAppListPluginTest {
    /**
     * Id the tests expect on the tree's root node, which is focused right after opening.
     */
    private static final String ROOT = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
    private static final String ROOT_TIP = "tip: 根节点不可修改或删除，请选择子节点。";
    private FormView list;
    private TreeView tree;
    private DynamicObject recruit;

    /**
     * Clearing the Store first keeps each test independent. User 7 has no perm_grant row until the
     * delete-cloud test adds one.
     */
    @BeforeEach
    void openList() {
        Store.clear();
        RequestContext.get().setCurrUserId(7L);
        DynamicObject org = row("bos_devportal_bizcloud", "id", "ORG", "name", "组织云");
        DynamicObject talent = row("bos_devportal_bizcloud", "id", "TALENT", "name", "人才云");
        row("bos_devportal_bizapp", "id", "HBSS", "number", "hbss");
        row("hbss_cloud", "cloud", org, "index", 2L);
        // TALENT gets index 1 and ORG index 2, so TALENT's node comes first although it is stored
        // second.
        row("hbss_cloud", "cloud", talent, "index", 1L);
        // The app objects are built with a null entity, so they live only inside their
        // hbss_cloud_app rows. Only the 组织管理 app is preset ("1").
        row("hbss_cloud_app", "app", row(null, "name", "组织管理", "bizcloud", org), "issyspreset", "1");
        recruit = row("hbss_cloud_app", "app", row(null, "name", "招聘", "bizcloud", talent), "issyspreset", "0");
        row("hbss_cloud_app", "app", row(null, "name", "培训", "bizcloud", talent), "issyspreset", "0");
        row("perm_cusmserv", "bizcloud", org);
        row("perm_cusmserv", "bizcloud", talent);
        list = open("hbss_cloud_app_list", null, OperationStatus.VIEW);
        tree = list.getControl("treeview");
    }

    /**
     * The tree has a single root, and the clouds are its children.
     */
    private List<String> cloudNames() {
        return tree.getNodes().get(0).getChildren().stream().map(TreeNode::getText).collect(Collectors.toList());
    }

    private List<String> appNames() {
        return list.getListCells().stream().map(cells -> cells.get("app.name")).collect(Collectors.toList());
    }

    /**
     * An empty filter array matches every row of the entity.
     */
    private static int count(String entity) {
        return Store.query(entity, new QFilter[0], null).size();
    }

    @Test
    void openBuildsTheTreeByIndexAndListsEveryApp() {
        assertEquals("HR领域云", tree.getNodes().get(0).getText());
        assertEquals(List.of("人才云", "组织云"), cloudNames());
        assertEquals("TALENT", tree.getNodes().get(0).getChildren().get(0).getId());
        // Focus starts on the root, and the list shows every app in storage order.
        assertEquals(ROOT, tree.getTreeState().getFocusNodeId());
        assertEquals(List.of("组织管理", "招聘", "培训"), appNames());
        assertTrue(list.getHiddenKeys().contains("cardview"));
    }

    @Test
    void nodeClickListsThatCloudsAppsAndRootListsAll() {
        // The first argument is the node focused before the click; clicking the root again lists
        // all three apps.
        tree.treeNodeClick(ROOT, "TALENT");
        assertEquals(List.of("招聘", "培训"), appNames());
        tree.treeNodeClick("", ROOT);
        assertEquals(3, appNames().size());
    }

    @Test
    void refreshRebuildsTheTreeAndKeepsTheFocus() {
        tree.treeNodeClick(ROOT, "TALENT");
        // This cloud is added straight to the Store, so only the refresh makes it show. The
        // earlier focus on TALENT survives the rebuild.
        row("hbss_cloud", "cloud", row("bos_devportal_bizcloud", "id", "PAY", "name", "薪酬云"), "index", 3L);
        list.clickItem("bar_refresh");
        assertEquals(List.of("人才云", "组织云", "薪酬云"), cloudNames());
        assertEquals("TALENT", tree.getTreeState().getFocusNodeId());
        assertEquals(List.of("招聘", "培训"), appNames());
    }

    @Test
    void addCloudOpensANewCloudAndTheTreeShowsItAfterSaveAndClose() {
        list.clickItem("bar_addcloud");
        FormView cloudForm = list.getShownForms().get(0);
        // A null pkId means the modal form opens a new hbss_cloud row.
        assertEquals(ShowType.Modal, cloudForm.getFormShowParameter().getOpenStyle().getShowType());
        assertNull(cloudForm.getFormShowParameter().getPkId());
        cloudForm.getModel().setValue("cloud", row("bos_devportal_bizcloud", "id", "PAY", "name", "薪酬云"));
        cloudForm.getModel().setValue("index", 3L);
        cloudForm.clickItem("bar_save");
        cloudForm.close();
        assertEquals(List.of("人才云", "组织云", "薪酬云"), cloudNames());
    }

    @Test
    void updateOpensTheFocusedCloudInEditStatusButNotTheRoot() {
        list.clickItem("bar_update");
        assertEquals(List.of(ROOT_TIP), list.getNotifications());
        assertTrue(list.getShownForms().isEmpty());

        tree.treeNodeClick(ROOT, "ORG");
        list.clickItem("bar_update");
        FormView cloudForm = list.getShownForms().get(0);
        assertEquals(OperationStatus.EDIT, cloudForm.getFormShowParameter().getStatus());
        assertEquals("ORG", cloudForm.getModel().getDataEntity().getString("cloud.id"));
        // Index 0 is below TALENT's 1, so after saving, ORG moves to the front.
        cloudForm.getModel().setValue("index", 0L);
        cloudForm.clickItem("bar_save");
        cloudForm.close();
        assertEquals(List.of("组织云", "人才云"), cloudNames());
    }

    @Test
    void deleteCloudRefusesTheRootAndPresetAppsThenAsksAndChecksThePermission() {
        // With the root focused, this gives the root tip. ORG has a preset app, so the second
        // delete gives the preset tip.
        list.clickItem("bar_deletecloud");
        tree.treeNodeClick(ROOT, "ORG");
        list.clickItem("bar_deletecloud");
        assertEquals(List.of(ROOT_TIP, "tip: 存在预置应用，不能删除。"), list.getNotifications());

        tree.treeNodeClick(ROOT, "TALENT");
        list.clickItem("bar_deletecloud");
        // Answering No changes nothing. The Yes that follows fails, because user 7 holds no grant
        // yet. Its error is the fifth notification, since the earlier ones were not cleared.
        list.answerConfirm(MessageBoxResult.No);
        list.clickItem("bar_deletecloud");
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals("error: 无“HR云与应用”的“删除云”权限，请联系管理员。", list.getNotifications().get(4));
        assertEquals(List.of("人才云", "组织云"), cloudNames());
        assertEquals(3, count("hbss_cloud_app"));

        // Once this grant exists, the delete removes TALENT's hbss_cloud and bizcloud rows and its
        // permission record. Focus then goes back to the root, which lists only 组织管理.
        row("perm_grant", "user", 7L, "app", "HBSS", "entity", "hbss_cloud_app", "permitem", "4715e1f1000000ac");
        list.clickItem("bar_deletecloud");
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(List.of("组织云"), cloudNames());
        assertEquals(1, count("hbss_cloud"));
        assertEquals(1, count("bos_devportal_bizcloud"));
        assertEquals("ORG", Store.query("perm_cusmserv", new QFilter[0], null).get(0).getString("bizcloud.id"));
        assertEquals(ROOT, tree.getTreeState().getFocusNodeId());
        assertEquals(List.of("组织管理"), appNames());
    }

    @Test
    void deleteAppsRefusesPresetOnesAndRemovesTheirCloudsPermissionRecords() {
        // The first stored app is the preset 组织管理, so deleting it is refused.
        list.select(Store.query("hbss_cloud_app", new QFilter[0], null).get(0).get("id"));
        list.clickItem("bar_del");
        assertEquals(List.of("tip: 预置数据，不能删除。"), list.getNotifications());
        assertEquals(3, appNames().size());

        // A selection that also holds id 0, which matches no row, leaves all three apps and both
        // permission records in place.
        list.select(recruit.get("id"), 0L);
        list.clickItem("bar_del");
        assertEquals(3, appNames().size());
        assertEquals(2, count("perm_cusmserv"));

        // Deleting 招聘 alone removes TALENT's permission record even though 培训 still belongs to
        // TALENT, because records are deleted per cloud.
        list.select(recruit.get("id"));
        list.clickItem("bar_del");
        assertEquals(List.of("组织管理", "培训"), appNames());
        assertEquals("ORG", Store.query("perm_cusmserv", new QFilter[0], null).get(0).getString("bizcloud.id"));
        assertEquals(1, count("perm_cusmserv"));
    }
}
