/*
 * Lets a user remove one entry from an application cache: the form holds an app id and a cache
 * key, and a click on btn_clear looks up that app's cache, removes the key and shows what was
 * cleared.
 */
package kd.hr.hbss.formplugin.web.tools;

import java.util.EventObject;

import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;

@ExcludeFromJacocoGeneratedReport
@Deprecated
public class CacheClearPlugin extends AbstractFormPlugin implements ClickListener {
	private static final String BTN_CLEAR = "btn_clear";
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(BTN_CLEAR);
	}


	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
		// Both fields are read and turned into strings on every click, before the button key is
		// checked.
		String appId = this.getModel().getValue("appid").toString();
		String cacheKey = this.getModel().getValue("cachekey").toString();
		switch (key) {
			case BTN_CLEAR:
				IAppCache iAppCache = AppCache.get(appId);
				iAppCache.remove(cacheKey);
				this.getView().showMessage("cleared cache:" + cacheKey +" \n from app:"+ appId);
				break;
			default:
				break;
		}
	}
}
