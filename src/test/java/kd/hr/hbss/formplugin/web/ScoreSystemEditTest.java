/*
 * Exercises the hbss_scoresystem edit form through FormView and Store, checking the notifications,
 * entry rows and stored rows that each click or value change is expected to produce. storeVersions
 * clears Store before every test and sets up two score intervals, a V1 score system holding both
 * of them, a V2 version sharing V1's boid, and a tip for the advconap control. The helpers open a
 * new form with base scores 1 and 5, add tag rows, and add intervals through the dialog. Other
 * helpers read entry columns or the Base64 interval cache back out. Many tests compare the whole
 * notification list, so the order of steps inside a test matters.
 */
package kd.hr.hbss.formplugin.web;

import static kd.hr.hbss.formplugin.web.Forms.open;
import static kd.hr.hbss.formplugin.web.Forms.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.TextEdit;
import kd.bos.host.FormView;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;

class ScoreSystemEditTest {
    /**
     * V1 of the score system, which is its own business object; V2 sets its boid to V1's id, and
     * tests expect both in the history entry, V1 first.
     */
    private DynamicObject first;
    private DynamicObject second;
    /**
     * The two hbss_scoreinterval rows are added to V1's systeminterval entry five-gear first, so
     * row 0 is 五档 and row 1 is 四档 wherever V1 is opened.
     */
    private DynamicObject fiveGears;
    private DynamicObject fourGears;

    @BeforeEach
    void storeVersions() {
        // Each test starts from an empty Store. The counts checked later (2 score systems, 2
        // intervals before a save adds a third) rely on exactly this setup.
        Store.clear();
        fourGears = row("hbss_scoreinterval", "name", "四档", "scoreinfo", "2,3,4,5");
        fiveGears = row("hbss_scoreinterval", "name", "五档", "scoreinfo", "1,2,3,4,5");
        first = row("hbss_scoresystem", "name", "五分制", "hisversion", "V1", "minscore", BigDecimal.ONE,
            "maxscore", new BigDecimal("5"));
        first.set("boid", first.get("id"));
        first.getDynamicObjectCollection("systeminterval").add(row(null, "scoreinterval", fiveGears));
        first.getDynamicObjectCollection("systeminterval").add(row(null, "scoreinterval", fourGears));
        Store.save(first);
        second = row("hbss_scoresystem", "name", "五分制", "hisversion", "V2", "boid", first.get("id"));
        // Its content 提示 is expected back as the advconap control's text tip when V1 is opened.
        row("hbss_tips", "formid", "hbss_scoresystem", "controlkey", "advconap", "content", "提示", "closed", false);
    }

    private static FormView newForm() {
        // Both base scores are set, so the tag, interval and save checks in the tests run against
        // the range 1 to 5.
        FormView form = open("hbss_scoresystem", null, OperationStatus.ADDNEW);
        form.getModel().setValue("minscore", BigDecimal.ONE);
        form.getModel().setValue("maxscore", new BigDecimal("5"));
        return form;
    }

    private static void addTag(FormView form, String tag, String score) {
        // setValue without a row index writes to the entry's current row, so tag and score land on
        // the row that the new-entry click made current.
        form.clickItem("bar_newentry");
        form.getModel().setValue("tag", tag);
        form.getModel().setValue("score", new BigDecimal(score));
    }

    private static void addInterval(FormView form, String name, String min, String max) {
        form.clickItem("bar_addinterval");
        // The newest dialog is the last shown form; earlier dialogs stay in the list, which is why
        // later tests index dialogs after the ones opened before.
        FormView dialog = form.getShownForms().get(form.getShownForms().size() - 1);
        dialog.getModel().setValue("name", name);
        dialog.getModel().setValue("minvalue", new BigDecimal(min));
        dialog.getModel().setValue("maxvalue", new BigDecimal(max));
        dialog.getControl("btnok").click();
    }

    private static List<String> cachedNames(FormView form) {
        // intervalbase64 holds the intervals as a Base64 Java-serialized DynamicObject array;
        // names come back in array order, so tests can compare them with the grid rows to check
        // that both stay aligned.
        String base64 = (String) form.getModel().getValue("intervalbase64");
        return Arrays.stream((DynamicObject[]) SerializationUtils.deSerializeFromBase64(base64))
            .map(interVal -> interVal.getString("name")).collect(Collectors.toList());
    }

    private static List<Object> column(FormView form, String entry, String field) {
        // One value per entry row, in row order.
        return form.getModel().getEntryEntity(entry).stream().map(r -> r.get(field)).collect(Collectors.toList());
    }

    private static int stored() {
        // An empty filter array counts every stored score system; the setup makes this 2, so 2
        // after a test means no save went through.
        return Store.query("hbss_scoresystem", new QFilter[0], null).size();
    }

    @Test
    void tagRowsKeepOneDefaultUniqueTagsAndScoresAndAtMostTwenty() {
        FormView form = newForm();
        addTag(form, "优", "5");
        addTag(form, "良", "4");
        // A repeated tag 优 is expected to be cleared with an error, which leaves row 2's tag null.
        addTag(form, "优", "3");
        // 5.00 differs from 5 only in scale, which BigDecimal.equals would treat as different, yet
        // it is expected to count as a repeated score; so scores are compared by value and row 3's
        // score is cleared.
        addTag(form, "中", "5.00");
        form.getModel().setValue("isdefault", true, 0);
        // Marking row 1 as default is expected to clear row 0, so at most one row stays default.
        form.getModel().setValue("isdefault", true, 1);
        assertEquals(Arrays.asList("优", "良", null, "中"), column(form, "tagentryentity", "tag"));
        assertEquals(Arrays.asList(false, true, false, false), column(form, "tagentryentity", "isdefault"));
        assertNull(column(form, "tagentryentity", "score").get(3));
        assertEquals(List.of("error: 标签需要唯一，不能重复。", "error: 评分必须唯一，不可重复。"), form.getNotifications());

        // The 16 rows for i = 4 to 19 add unique tags T4 to T19 with scores 14 to 29, bringing the
        // entry to exactly 20 rows.
        for (int i = 4; i < 20; i++) {
            addTag(form, "T" + i, String.valueOf(i + 10));
        }
        // A 21st row is refused: the count stays 20 and a tip follows the two earlier errors at
        // index 2.
        form.clickItem("bar_newentry");
        assertEquals(20, form.getModel().getEntryEntity("tagentryentity").size());
        assertEquals("tip: 评分标签不能超过20个", form.getNotifications().get(2));
    }

    @Test
    void baseScoresAndEmptyTagsStopTheSaveTypeItems() {
        FormView form = newForm();
        // A minimum equal to the maximum of 5 is rejected and the field is cleared to null.
        form.getModel().setValue("minscore", new BigDecimal("5"));
        assertNull(form.getModel().getValue("minscore"));
        form.clickItem("bar_submit");
        form.getModel().setValue("maxscore", null);
        form.clickItem("bar_save");
        form.getModel().setValue("maxscore", new BigDecimal("5"));
        form.getModel().setValue("minscore", BigDecimal.ONE);
        // The new tag row is left without a tag, which should stop the save even though both base
        // scores are valid again.
        form.clickItem("bar_newentry");
        form.clickItem("bar_save");
        // The four notifications are expected in the order of the rejected steps: the equal
        // scores, the missing minimum, the missing maximum and the empty tag.
        assertEquals(List.of("error: “基准最高分”应大于“基准最低分”。", "error: 请输入“基准最低分”。",
            "error: 请输入“基准最高分”。", "tip: “标签”不能为空"), form.getNotifications());
        // Only the two systems from the setup remain, so none of the three save-type clicks stored
        // a row.
        assertEquals(2, stored());
    }

    @Test
    void editStatusNeedsAChangeDescriptionAndCollectsSortedChangeTypes() {
        FormView form = open("hbss_scoresystem", first.get("id"), OperationStatus.EDIT);
        // Opening an existing version for editing makes the change description required.
        assertTrue(form.<TextEdit>getControl("changedescription").isMustInput());
        form.getModel().setValue("maxscore", new BigDecimal("10"));
        form.getModel().setValue("name", "十分制");
        form.getModel().setValue("bsed", new Date(0L));
        // Three changed fields yield two change type codes, expected sorted and wrapped in commas
        // as ,1,3,.
        assertEquals(",1,3,", form.getModel().getValue("changetype"));
    }

    @Test
    void openFillsDateHistoryTipAndIntervalsInRowOrder() {
        FormView form = open("hbss_scoresystem", first.get("id"), OperationStatus.VIEW);
        // A current version opened for view gets today's date with the time cut off as bsed; the
        // V2 version opened below with the showhisversion option keeps bsed null.
        assertEquals(HRDateTimeUtils.truncateDate(new Date()), form.getModel().getValue("bsed"));
        assertEquals(List.of("V1", "V2"), column(form, "hisentryentity", "rechisversion"));
        // Interval names and score info follow the row order 五档 then 四档, and the Base64 cache is
        // expected to hold the same order.
        assertEquals(List.of("五档", "四档"), column(form, "systeminterval", "intervalnameshow"));
        assertEquals(List.of("1,2,3,4,5", "2,3,4,5"), column(form, "systeminterval", "scoreinfoshow"));
        assertEquals(List.of("五档", "四档"), cachedNames(form));
        assertEquals("{tips=text: 提示}", form.getControlMetadata().get("advconap").toString());
        assertFalse(form.getHiddenKeys().contains("recordap"));

        FormView hisVersion = open("hbss_scoresystem", second.get("id"), OperationStatus.VIEW, "option", "showhisversion");
        assertNull(hisVersion.getModel().getValue("bsed"));
    }

    @Test
    void historyRowLinkOpensThatVersionInViewStatus() {
        FormView form = open("hbss_scoresystem", first.get("id"), OperationStatus.VIEW);
        // Row 1 of the history entry is V2. Its link is expected to open V2 read-only in a new
        // main tab with the version caption, with recordap, bar_disable and bar_revise hidden and
        // no bsed.
        form.<EntryGrid>getControl("hisentryentity").hyperLinkClick("rechisversion", 1);
        FormView version = form.getShownForms().get(0);
        assertEquals(second.get("id"), version.getFormShowParameter().getPkId());
        assertEquals(OperationStatus.VIEW, version.getFormShowParameter().getStatus());
        assertEquals(ShowType.MainNewTabPage, version.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("评分分制版本查看", version.getFormShowParameter().getCaption());
        assertTrue(version.getHiddenKeys().containsAll(List.of("recordap", "bar_disable", "bar_revise")));
        assertNull(version.getModel().getValue("bsed"));
    }

    @Test
    void addIntervalAppendsTheDialogsIntervalWithinTheBaseScoresAndAtMostOneHundred() {
        FormView form = newForm();
        // 0 lies below the base minimum of 1, so the dialog keeps the error and nothing is
        // appended.
        addInterval(form, "超界", "0", "5");
        assertEquals("error: “最小值”和“最大值”应在“基准最低分”与“基准最高分”之间。",
            form.getShownForms().get(0).getNotifications().get(0));
        // 1 to 5 matches the base scores exactly and is accepted, so the bounds count as inside;
        // the grid and the cache both gain 五档.
        addInterval(form, "五档", "1", "5");
        assertEquals(List.of("五档"), column(form, "systeminterval", "intervalnameshow"));
        assertEquals(List.of("五档"), cachedNames(form));
        // No gear count was set in the dialog, and the success message is expected to print it as
        // null.
        assertEquals(List.of("success: 评分间隔设置成功，档位数：null，最小值：1，最大值：5。"), form.getNotifications());

        // 101 cached intervals exceed the limit of 100, so the add click is refused before a
        // dialog opens; the shown form count stays at the two earlier dialogs.
        DynamicObject[] full = new DynamicObject[101];
        Arrays.fill(full, fiveGears);
        form.getModel().setValue("intervalbase64", SerializationUtils.serializeToBase64(full));
        form.clickItem("bar_addinterval");
        assertEquals("error: “评分间隔”个数不能超过100。", form.getNotifications().get(1));
        assertEquals(2, form.getShownForms().size());
    }

    @Test
    void intervalLinkEditsThatRowOrOpensASavedOneReadOnly() {
        FormView form = newForm();
        addInterval(form, "A", "1", "2");
        addInterval(form, "B", "2", "3");
        // The two add dialogs are shown forms 0 and 1, so the dialog opened by row 1's link is
        // index 2, and it starts with B's values.
        form.<EntryGrid>getControl("systeminterval").hyperLinkClick("intervalnameshow", 1);
        FormView dialog = form.getShownForms().get(2);
        assertEquals("B", dialog.getModel().getValue("name"));
        // Renaming B to A, the other row's name, is refused; C is then accepted and replaces row 1
        // in place, in both the grid and the cache.
        dialog.getModel().setValue("name", "A");
        dialog.getControl("btnok").click();
        assertEquals(List.of("error: “名称”已存在，不能重复。"), dialog.getNotifications());
        dialog.getModel().setValue("name", "C");
        dialog.getControl("btnok").click();
        assertEquals(List.of("A", "C"), column(form, "systeminterval", "intervalnameshow"));
        assertEquals(List.of("A", "C"), cachedNames(form));

        FormView saved = open("hbss_scoresystem", first.get("id"), OperationStatus.VIEW);
        // In a viewed saved version, row 1 is 四档, and its link opens that interval read-only
        // instead of for editing.
        saved.<EntryGrid>getControl("systeminterval").hyperLinkClick("intervalnameshow", 1);
        FormView readOnly = saved.getShownForms().get(0);
        assertEquals(OperationStatus.VIEW, readOnly.getFormShowParameter().getStatus());
        assertEquals("四档", readOnly.getModel().getValue("name"));
    }

    @Test
    void deletingIntervalRowsRemovesTheSameCachePositions() {
        FormView form = open("hbss_scoresystem", first.get("id"), OperationStatus.EDIT);
        // After the add the rows are 五档, 四档, 六档; deleting rows 0 and 2 must drop the same cache
        // positions, leaving only 四档.
        addInterval(form, "六档", "1", "5");
        ((AbstractFormDataModel) form.getModel()).deleteEntryRows("systeminterval", new int[] {0, 2});
        assertEquals(List.of("四档"), cachedNames(form));
    }

    @Test
    void enabledIntervalsMustBeSetBeforeSaveAndConfirmChange() {
        FormView form = newForm();
        // Enabling intervals with none set is expected to block both save and confirm change with
        // the same error; nothing is stored.
        form.getModel().setValue("scoreintvalenable", true);
        form.clickItem("bar_save");
        form.clickItem("bar_confirmchange");
        assertEquals(List.of("error: “评分间隔”已启用，请设置评分间隔。", "error: “评分间隔”已启用，请设置评分间隔。"),
            form.getNotifications());
        assertEquals(2, stored());
    }

    @Test
    void successfulSaveRebuildsHistoryAndClearsTheChangedFlag() {
        FormView form = open("hbss_scoresystem", first.get("id"), OperationStatus.EDIT);
        // setValue marks the model's data as changed; after the change is confirmed without audit,
        // the history still lists V1 and V2 and the changed flag is expected to be cleared.
        form.getModel().setValue("name", "新五分制");
        form.clickItem("bar_confirmchangenoaudit");
        assertEquals(List.of("V1", "V2"), column(form, "hisentryentity", "rechisversion"));
        assertFalse(form.getModel().isDataChanged());
    }

    @Test
    void savedIntervalsShowAgainAfterReopening() {
        FormView form = newForm();
        addInterval(form, "五档", "1", "5");
        form.clickItem("bar_save");
        // The form is reopened by the id that the save gave its data entity.
        FormView reopened = open("hbss_scoresystem", form.getModel().getDataEntity().get("id"), OperationStatus.VIEW);
        assertEquals(List.of("五档"), column(reopened, "systeminterval", "intervalnameshow"));
        DynamicObject interVal = (DynamicObject) column(reopened, "systeminterval", "scoreinterval").get(0);
        // getLong reads a missing id as 0, so a nonzero id shows that the interval row was saved;
        // the interval count rises from the two rows in the setup to 3.
        assertNotEquals(0L, interVal.getLong("id"));
        assertEquals(3, Store.query("hbss_scoreinterval", new QFilter[0], null).size());
    }
}
