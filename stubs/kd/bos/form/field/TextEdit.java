// Stand-in of the host platform: a text field control.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.host.FormView;

public class TextEdit extends Control {
    private boolean mustInput;

    public TextEdit(String key, FormView view) {
        super(key, view);
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
