/* Stand-in of the host platform (not part of the product): which form is shown, in which status. */
package kd.bos.form;

import kd.bos.bill.OperationStatus;

/** Which form is shown, and in which status (ADDNEW, EDIT, ...). */
public class FormShowParameter {

    private String formId;
    private OperationStatus status = OperationStatus.ADDNEW;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }
}
