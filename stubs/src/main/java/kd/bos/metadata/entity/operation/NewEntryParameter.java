/* Stand-in of the host platform's metadata model: NewEntryParameter (not part of the product). */
package kd.bos.metadata.entity.operation;

/**
 * The parameter of a new-entry operation.
 */
public class NewEntryParameter extends EntryOpParameter {

    private static final long serialVersionUID = 1L;
}
