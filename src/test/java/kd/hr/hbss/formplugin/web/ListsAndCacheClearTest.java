/*
 * Tests three forms against a freshly cleared Store. The interval list's number formatting, the
 * score-setup list's ordering and its hidden and per-row operations, including the showhisversion
 * option, and the cache-clear button, which removes one key from one app's cache and leaves the
 * others.
 */
package kd.hr.hbss.formplugin.web;

import static kd.hr.hbss.formplugin.web.Forms.open;
import static kd.hr.hbss.formplugin.web.Forms.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.cache.AppCache;
import kd.bos.host.FormView;
import kd.bos.host.Store;

class ListsAndCacheClearTest {
    @BeforeEach
    void clearStore() {
        Store.clear();
    }

    @Test
    void scoreIntervalListShowsMinAndMaxWithoutTrailingZeros() {
        // Only minvalue and maxvalue drop trailing zeros: 2.500 shows as 2.5 and 100.00 as 100.
        // gears keeps 5.0 as given.
        row("hbss_scoreinterval", "name", "五档", "gears", new BigDecimal("5.0"), "minvalue", new BigDecimal("2.500"),
            "maxvalue", new BigDecimal("100.00"));
        Map<String, String> cells = open("hbss_scoreinterval_list", null, OperationStatus.VIEW).getListCells().get(0);
        assertEquals(List.of("五档", "5.0", "2.5", "100"), List.of(cells.get("name"), cells.get("gears"),
            cells.get("minvalue"), cells.get("maxvalue")));
    }

    @Test
    void scoreSystemListIsNewestFirstAndHidesReviseAndCopyOfHistoryVersions() {
        // createtime decides the order, so NEW (2000 ms) lists before OLD (1000 ms).
        row("hbss_scoresystem", "number", "OLD", "datastatus", "1", "createtime", new Date(1000L));
        row("hbss_scoresystem", "number", "NEW", "datastatus", "1", "createtime", new Date(2000L));
        FormView list = open("hbss_scoresystem_list", null, OperationStatus.VIEW);
        assertEquals(List.of("NEW", "OLD"), list.getListCells().stream().map(c -> c.get("number")).collect(Collectors.toList()));
        assertEquals("view,revise,his_copy,delete", list.getListCells().get(0).get("operatecol"));
        assertEquals(Set.of("versionchangecomparebtn", "insertdatabtn"), list.getHiddenKeys());

        // With option showhisversion, the row's operations drop revise and his_copy, leaving view
        // and delete.
        FormView hisVersions = open("hbss_scoresystem_list", null, OperationStatus.VIEW, "option", "showhisversion");
        assertEquals("view,delete", hisVersions.getListCells().get(1).get("operatecol"));
    }

    @Test
    void clearButtonRemovesTheKeyFromThatAppsCache() {
        // Two keys, so the test can show that only the chosen one goes.
        AppCache.get("hbss").put("scores", "1");
        AppCache.get("hbss").put("tips", "2");
        FormView form = open("hbss_cacheclear", null, OperationStatus.ADDNEW);
        form.getModel().setValue("appid", "hbss");
        form.getModel().setValue("cachekey", "scores");
        form.getControl("btn_clear").click();
        assertNull(AppCache.get("hbss").get("scores"));
        assertEquals("2", AppCache.get("hbss").get("tips"));
        // The message names the cleared key and the app, and keeps the embedded space and line
        // break as written.
        assertEquals(List.of("message: cleared cache:scores \n from app:hbss"), form.getNotifications());
    }
}
