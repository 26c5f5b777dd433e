/*
 * Data services behind the cloud and app tree list: the clouds that own given apps, the
 * permission records kept per cloud, and the cloud itself.
 */
package kd.hr.hbss.bussiness.servicehelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class HRCloudAppServiceHelper {
    private static final String HBSS_CLOUD_APP = "hbss_cloud_app";
    private static final String BOS_DEVPORTAL_BIZCLOUD = "bos_devportal_bizcloud";
    /**
     * 云的权限记录，字段 bizcloud 指向所属的云
     */
    private static final String PERM_CUSM_SERV = "perm_cusmserv";

    /**
     * The distinct cloud ids (app.bizcloud.id) of the given hbss_cloud_app rows.
     */
    public static List<String> getCloudIdListByCloudAppIds(List<Long> cloudAppIds) {
        DynamicObject[] cloudApps = new HRBaseServiceHelper(HBSS_CLOUD_APP)
            .query("id,app.bizcloud.id", new QFilter[] {new QFilter("id", QCP.in, cloudAppIds)});
        return Arrays.stream(cloudApps).map(cloudApp -> cloudApp.getString("app.bizcloud.id"))
            .filter(Objects::nonNull).distinct().collect(Collectors.toList());
    }

    public static void deletePermCusmServByCloud(String cloudId) {
        deletePermCusmServByApp(Collections.singletonList(cloudId));
    }

    /**
     * Deletes the permission records of each given cloud.
     */
    public static void deletePermCusmServByApp(List<String> cloudIds) {
        new HRBaseServiceHelper(PERM_CUSM_SERV)
            .deleteByFilter(new QFilter[] {new QFilter("bizcloud", QCP.in, cloudIds)});
    }

    public static void deleteHRCloud(String cloudId) {
        new HRBaseServiceHelper(BOS_DEVPORTAL_BIZCLOUD)
            .deleteByFilter(new QFilter[] {new QFilter("id", QCP.equals, cloudId)});
    }
}
