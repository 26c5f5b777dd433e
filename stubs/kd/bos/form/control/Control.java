// Stand-in of the host platform: a control of a form; a click reaches its click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;
import kd.bos.host.FormView;

public class Control {
    private final String key;
    private final List<ClickListener> clickListeners = new ArrayList<>();
    protected final FormView view;

    public Control(String key, FormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** The user clicks the control. */
    public void click() {
        clickListeners.forEach(listener -> listener.click(new EventObject(this)));
    }
}
