// Stand-in of the host platform: the view of an open form, as its plug-ins see it.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    AbstractFormDataModel getModel();

    <T extends Control> T getControl(String key);

    PageCache getPageCache();

    FormShowParameter getFormShowParameter();

    void showTipNotification(String message);

    void showTipNotification(String message, Integer delay);

    void showErrorNotification(String message);

    void showSuccessNotification(String message);

    void showMessage(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showForm(FormShowParameter parameter);

    void setVisible(Boolean visible, String... keys);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> props);

    void returnDataToParent(Object returnData);

    void close();
}
