/*
 * Test helpers that put rows in the Store and open forms the way the host does, shared by the form
 * tests in this package.
 */
package kd.hr.hbss.formplugin.web;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.host.FormView;
import kd.bos.host.Store;

/** Stores rows and opens forms as the host does. */
final class Forms {
    private Forms() {
    }

    /**
     * values are alternating field name and value pairs, so an odd count throws on values[i + 1].
     * A null entity gives an unsaved object, used for entry rows and nested references. A named
     * entity is saved and the stored row is returned.
     */
    static DynamicObject row(String entity, Object... values) {
        DynamicObject row = new DynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return entity == null ? row : Store.save(row);
    }

    /**
     * Unlike the example's open, this sets the status even when it is null. customParams are key
     * and value pairs copied into the show parameter.
     */
    static FormView open(String formId, Object pkId, OperationStatus status, String... customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setStatus(status);
        for (int i = 0; i < customParams.length; i += 2) {
            parameter.setCustomParam(customParams[i], customParams[i + 1]);
        }
        return FormView.open(parameter);
    }
}
