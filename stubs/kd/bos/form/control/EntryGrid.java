// Stand-in of the host platform: the grid of an entry; a hyperlink click reaches its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.host.FormView;

public class EntryGrid extends Control {
    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();

    public EntryGrid(String key, FormView view) {
        super(key, view);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    /** The user clicks the hyperlink of a field in a row: the row becomes the current row. */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        view.getModel().setEntryCurrentRowIndex(getKey(), rowIndex);
        hyperLinkListeners.forEach(l -> l.hyperLinkClick(new HyperLinkClickEvent(this, fieldName, rowIndex)));
    }
}
