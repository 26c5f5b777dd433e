/*
 * Plays the host: stores sample rows, opens each form through the host stand-in (stubs/), does a
 * few of each form's user actions and prints what the views show.
 */

import java.math.BigDecimal;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.host.FormView;
import kd.bos.host.Store;

public class Example {
    public static void main(String[] args) {
        // User 1 is the user that the perm_grant row below names. The cloud list tests show that,
        // without such a grant, deleting a cloud ends in a permission error.
        RequestContext.get().setCurrUserId(1L);
        // row saves the object and returns the stored one, so later rows can point at it as a
        // reference.
        DynamicObject orgCloud = row("bos_devportal_bizcloud", "id", "ORG", "name", "组织云");
        DynamicObject talentCloud = row("bos_devportal_bizcloud", "id", "TALENT", "name", "人才云");
        row("bos_devportal_bizapp", "id", "HBSS", "number", "hbss", "name", "HR基础服务");
        // The tree lists clouds by index, lowest first, as HRCloudAppListPluginTest checks. So 组织云
        // (1) comes before 人才云 (2).
        row("hbss_cloud", "cloud", orgCloud, "index", 1L);
        row("hbss_cloud", "cloud", talentCloud, "index", 2L);
        // The nested row is saved as a bizapp of its own before the cloud-app row refers to it.
        // issyspreset "1" marks a preset app, and a cloud holding one is refused deletion. That is
        // why the delete below targets TALENT.
        row("hbss_cloud_app", "app", row("bos_devportal_bizapp", "id", "ORGAPP", "number", "horg", "name", "组织管理",
            "bizcloud", orgCloud), "issyspreset", "1");
        row("hbss_cloud_app", "app", row("bos_devportal_bizapp", "id", "RECRUIT", "number", "hrec", "name", "招聘",
            "bizcloud", talentCloud), "issyspreset", "0");
        // TALENT's permission record, which goes away with the cloud when the delete succeeds.
        row("perm_cusmserv", "bizcloud", talentCloud);
        // HRCloudAppListPluginTest adds this same grant, for its own user, before the delete-cloud
        // action succeeds.
        row("perm_grant", "user", 1L, "app", "HBSS", "entity", "hbss_cloud_app", "permitem", "4715e1f1000000ac");
        DynamicObject fiveGears = row("hbss_scoreinterval", "name", "五档", "gears", new BigDecimal("5"),
            "minvalue", new BigDecimal("0.00"), "maxvalue", new BigDecimal("100.00"), "scoreinfo", "0,25,50,75,100");
        row("hbss_scoreinterval", "name", "四档", "gears", new BigDecimal("4"), "minvalue", new BigDecimal("2.500"),
            "maxvalue", new BigDecimal("4.000"), "scoreinfo", "2.5,3,3.5,4");
        // After the save, the first version of setup SS01 has an id, which the next lines reuse as
        // its boid.
        DynamicObject first = row("hbss_scoresystem", "number", "SS01", "name", "百分制", "hisversion", "V1",
            "minscore", BigDecimal.ZERO, "maxscore", new BigDecimal("100"), "createtime", java.sql.Date.valueOf("2026-01-05"));
        // A version's boid is the id of its first version. getHisScoreSystem gathers every row
        // with this boid, sorted by hisversion, so V1 then V2.
        first.set("boid", first.get("id"));
        // row(null, ...) builds an unsaved entry row. So the parent is saved again below to store
        // it along with its interval entry.
        first.getDynamicObjectCollection("systeminterval").add(row(null, "scoreinterval", fiveGears));
        Store.save(first);
        // Second version of the same setup, sharing the boid and carrying a bsed date.
        row("hbss_scoresystem", "number", "SS01", "name", "百分制", "hisversion", "V2", "boid", first.get("id"),
            "minscore", BigDecimal.ZERO, "maxscore", new BigDecimal("100"), "createtime", java.sql.Date.valueOf("2026-06-01"),
            "bsed", java.sql.Date.valueOf("2026-06-01"));
        // closed is false, so getTips returns this text for the advconap control of
        // hbss_scoresystem.
        row("hbss_tips", "formid", "hbss_scoresystem", "controlkey", "advconap", "content", "评分间隔启用后需至少设置一个。",
            "closed", false);
        // Two keys, so the printout at the end shows that the clear removes only scorecache and
        // keeps tipcache.
        AppCache.get("hbss").put("scorecache", "cached");
        AppCache.get("hbss").put("tipcache", "cached");

        // A null status leaves the show parameter's own default, since open sets the status only
        // when one is given.
        FormView cloudList = open("hbss_cloud_app_list", null, null);
        show("cloud and app list", cloudList);
        TreeView tree = cloudList.getControl("treeview");
        // The first argument is the node that had focus before, and the second is the node
        // clicked.
        tree.treeNodeClick(tree.getTreeState().getFocusNodeId(), "TALENT");
        show("node 人才云 clicked", cloudList);
        // Deleting asks for confirmation first, and the Yes answer lets the delete go ahead.
        cloudList.clickItem("bar_deletecloud");
        cloudList.answerConfirm(MessageBoxResult.Yes);
        show("人才云 deleted", cloudList);

        show("score interval list", open("hbss_scoreinterval_list", null, null));
        show("score system list", open("hbss_scoresystem_list", null, null));
        // The list tests show that with this option, history rows offer only view and delete.
        FormShowParameter hisVersions = new FormShowParameter();
        hisVersions.setFormId("hbss_scoresystem_list");
        hisVersions.setCustomParam("option", "showhisversion");
        show("score system list, option showhisversion", FormView.open(hisVersions));

        FormView edit = open("hbss_scoresystem", null, OperationStatus.ADDNEW);
        edit.getModel().setValue("number", "SS02");
        edit.getModel().setValue("name", "五分制");
        edit.getModel().setValue("hisversion", "V1");
        edit.getModel().setValue("minscore", new BigDecimal("1"));
        edit.getModel().setValue("maxscore", new BigDecimal("5"));
        // Each pass adds an entry row and then sets the tag and score on it. The score is the
        // entry size after adding, so the three rows get 1, 2 and 3. The repeated "优" feeds the
        // form a duplicate tag.
        for (String tag : new String[] {"优", "良", "优"}) {
            edit.clickItem("bar_newentry");
            edit.getModel().setValue("tag", tag);
            edit.getModel().setValue("score", new BigDecimal(edit.getModel().getEntryEntity("tagentryentity").size()));
        }
        // No new entry row is added before this value is set.
        edit.getModel().setValue("tag", "中");
        edit.clickItem("bar_addinterval");
        // The first shown form is the interval dialog just opened by bar_addinterval.
        FormView dialog = edit.getShownForms().get(0);
        dialog.getModel().setValue("name", "五档");
        dialog.getModel().setValue("gears", new BigDecimal("5"));
        // 1 and 5 lie within the minscore 1 and maxscore 5 set above, and ScoreIntervalEdit's OK
        // compares against the score range it is passed.
        dialog.getModel().setValue("minvalue", new BigDecimal("1"));
        dialog.getModel().setValue("maxvalue", new BigDecimal("5"));
        dialog.getModel().setValue("scoreinfo", "1,2,3,4,5");
        // On a passing check, OK returns the interval and its rowIndex to this edit form and
        // closes the dialog.
        dialog.getControl("btnok").click();
        // The save operation stores the cached intervals as hbss_scoreinterval rows and links each
        // systeminterval row to one, in order.
        edit.clickItem("bar_save");
        show("score system saved", edit);

        Object id = edit.getModel().getDataEntity().get("id");
        FormView view = open("hbss_scoresystem", id, OperationStatus.VIEW);
        show("score system reopened", view);
        // Viewing the first version fills hisentryentity with one row per version, oldest first.
        // So row 1 is V2.
        view = open("hbss_scoresystem", first.get("id"), OperationStatus.VIEW);
        // Clicking the label in row 1 opens that version as a form shown from this view.
        view.<EntryGrid>getControl("hisentryentity").hyperLinkClick("rechisversion", 1);
        show("history version V2 opened", view.getShownForms().get(0));

        FormView cacheClear = open("hbss_cacheclear", null, null);
        cacheClear.getModel().setValue("appid", "hbss");
        cacheClear.getModel().setValue("cachekey", "scorecache");
        cacheClear.getControl("btn_clear").click();
        show("cache cleared", cacheClear);
        // Expected to print scorecache=null and tipcache=cached after the clear.
        System.out.println("  hbss cache: scorecache=" + AppCache.get("hbss").get("scorecache")
            + ", tipcache=" + AppCache.get("hbss").get("tipcache"));
    }

    /**
     * values are alternating field name and value pairs, so an odd count throws on values[i + 1].
     * A null entity returns an unsaved object for entry rows; otherwise the saved row comes back.
     */
    private static DynamicObject row(String entity, Object... values) {
        DynamicObject row = new DynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return entity == null ? row : Store.save(row);
    }

    /**
     * pkId null opens a new record, and a non-null one loads that row.
     */
    private static FormView open(String formId, Object pkId, OperationStatus status) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        if (status != null) {
            parameter.setStatus(status);
        }
        return FormView.open(parameter);
    }

    private static void show(String title, FormView view) {
        System.out.println("== " + title + " (" + view.getFormShowParameter().getFormId() + ")");
        Control control = view.getControl("treeview");
        // For forms without a tree, a new empty TreeView takes its place, so the loop below needs
        // no null check.
        TreeView tree = control instanceof TreeView ? (TreeView) control : new TreeView("treeview", view);
        for (TreeNode root : tree.getNodes()) {
            // Prints the root text, then its children joined with ", ", or nothing when it has
            // none.
            System.out.println("  tree: " + root.getText() + " > " + root.getChildren().stream()
                .map(TreeNode::getText).reduce((a, b) -> a + ", " + b).orElse("") + "; focus "
                + tree.getTreeState().getFocusNodeId());
        }
        view.getListCells().forEach(cells -> System.out.println("  row: " + cells));
        DynamicObject data = view.getModel().getDataEntity();
        // Only forms whose data has a name field print the setup details. %tF prints a date as
        // year-month-day, and prints null when bsed is unset.
        if (data.containsProperty("name")) {
            System.out.println("  " + data.getString("number") + " " + data.getString("name") + ", scores "
                + data.get("minscore") + "-" + data.get("maxscore") + ", bsed " + String.format("%tF", data.get("bsed")));
            data.getDynamicObjectCollection("tagentryentity").forEach(r -> System.out.println(
                "  tag: " + r.get("tag") + " score " + r.get("score") + (r.getBoolean("isdefault") ? " default" : "")));
            data.getDynamicObjectCollection("systeminterval").forEach(r -> System.out.println(
                "  interval: " + r.get("intervalnameshow") + " [" + r.get("scoreinfoshow") + "]"));
            data.getDynamicObjectCollection("hisentryentity").forEach(r -> System.out.println(
                "  history: " + r.get("rechisversion")));
        }
        view.getControlMetadata().forEach((key, props) -> System.out.println("  " + key + " " + props));
        if (!view.getHiddenKeys().isEmpty()) {
            System.out.println("  hidden: " + view.getHiddenKeys());
        }
        view.getNotifications().forEach(note -> System.out.println("  " + note));
        // Clearing after printing means the next show of the same view lists only new messages.
        view.getNotifications().clear();
        // Shown forms are not cleared, so a dialog stays listed in every later show of its parent.
        view.getShownForms().forEach(form -> System.out.println("  opened: " + form.getFormShowParameter().getFormId()
            + " " + form.getFormShowParameter().getStatus() + " " + form.getFormShowParameter().getCaption()));
    }
}
