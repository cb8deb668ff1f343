/*
 * Checked exception that keeps the rejected clearing size and puts it in its message text.
 */
package pl.torvitec.colorharmony.colors.exceptions;

public class ClearingSizeTooBig extends Exception {
    private int clearingSize;

    /**
     * Constructs a new exception
     */
    public ClearingSizeTooBig(int clearingSize) {
        this.clearingSize = clearingSize;
    }
    public String getMessage() {
        return "Clearing size is too big - " + clearingSize;
    }
}
