/*
 * Checked exception that holds an integer clearing size and reports it in its message text.
 */
package pl.torvitec.colors.exceptions;

public class ClearingSizeTooBig extends Exception {

    private int clearingSize;

    public ClearingSizeTooBig(int clearingSize) {
        this.clearingSize = clearingSize;
    }

    @Override
    public String getMessage() {
        return "Clearing size is too big - " + clearingSize;
    }
}
