// Stand-in of the host platform: a user holds a permission item when a "perm_grant" row names the
// user, the app, the entity and the item.
package kd.bos.servicehelper.permission;

import kd.bos.host.Store;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class PermissionServiceHelper {
    public static boolean checkPermission(Long userId, String appId, String entityNumber, String permItemId) {
        return !Store.query("perm_grant", new QFilter[] {new QFilter("user", QCP.equals, userId),
            new QFilter("app", QCP.equals, appId), new QFilter("entity", QCP.equals, entityNumber),
            new QFilter("permitem", QCP.equals, permItemId)}, null).isEmpty();
    }
}
