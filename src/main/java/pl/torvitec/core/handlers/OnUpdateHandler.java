/*
 * Callback that receives the application context with the old and new revision numbers.
 */
package pl.torvitec.core.handlers;

import android.content.Context;

import java.io.Serializable;

/**
 * Interface for update handlers
 */
public interface OnUpdateHandler extends Serializable {
    void handle(Context context, int oldRevision, int newRevision);
}
