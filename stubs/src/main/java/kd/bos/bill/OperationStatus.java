/* Stand-in of the host platform (not part of the product): the status a form is shown in. */
package kd.bos.bill;

/** The status a form is shown in. */
public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
