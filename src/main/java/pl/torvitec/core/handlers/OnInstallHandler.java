package pl.torvitec.core.handlers;

import android.content.Context;

/**
 * Genereal interface for installations that needs to use application context
 */
public interface OnInstallHandler extends Handler<Context> {
    /**
     * Redeclared with a Context parameter; the item is the application context.
     */
    void handle(Context context);
}
