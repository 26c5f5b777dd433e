// Stand-in of the HR base layer: the base of HR edit plug-ins. It puts the form's status in the page
// cache under "pageStatus" before the plug-in's own afterBindData reads it.
package kd.hr.hbp.formplugin.web;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDataBaseEdit extends AbstractFormPlugin {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        getView().getPageCache().put("pageStatus", getView().getFormShowParameter().getStatus().toString());
    }
}
