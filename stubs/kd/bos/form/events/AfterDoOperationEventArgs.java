// Stand-in of the host platform: an operation has run. Its source is the FormOperate.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.operate.result.OperationResult;

public class AfterDoOperationEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient OperationResult operationResult;

    public AfterDoOperationEventArgs(Object operate, OperationResult operationResult) {
        super(operate);
        this.operationResult = operationResult;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
