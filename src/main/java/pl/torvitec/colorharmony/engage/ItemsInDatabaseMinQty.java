/*
 * A snack-engage condition that lets a snack show only once the local database holds at least a
 * given number of rows of a model class, subclasses included. The manager is either passed in by
 * the caller or looked up in the default Torvitec context. isAppropriate then runs a fresh count
 * query against that manager on every call.
 */
package pl.torvitec.colorharmony.engage;

import android.util.Log;

import org.ligi.snackengage.SnackContext;
import org.ligi.snackengage.conditions.SnackCondition;
import org.ligi.snackengage.snacks.Snack;

import pl.torvitec.core.Torvitec;
import pl.torvitec.core.exceptions.TorvitecContextException;
import pl.torvitec.database.managers.LocalModelManager;
import pl.torvitec.database.models.Model;

public class ItemsInDatabaseMinQty implements SnackCondition {
    private Class<? extends Model> modelClass;
    private int number;
    private LocalModelManager modelManager;

    public ItemsInDatabaseMinQty(Class<? extends Model> modelClass, int number) {
        this.modelClass = modelClass;
        this.number = number;
        try {
            // Looks the manager up by name in the default Torvitec context. If that lookup throws,
            // the error is logged and the field stays unset.
            modelManager = (LocalModelManager) Torvitec.getDefault().getContextManager().getInstance("localModelManager");
        }
        catch (TorvitecContextException e)
        {
            Log.e("ItemsInDatabaseMinQty", "LocalModelManager cannot be retrieved from default Torvitec context");
        }
    }

    /**
     * Takes the manager directly, so no context lookup is made.
     */
    public ItemsInDatabaseMinQty(LocalModelManager modelManager, Class<? extends Model> modelClass, int number) {
        this.modelManager = modelManager;
        this.modelClass = modelClass;
        this.number = number;
    }


    @Override
    public boolean isAppropriate(SnackContext snackContext, Snack snack) {
        // Counts rows of modelClass and its subtypes, selecting only the id column. With number 3,
        // a count of 3 passes and a count of 2 does not. A number of 0 or below passes even on an
        // empty table.
        return modelManager.get(modelClass).includeSubtypes().columns("id").count() >= number;
    }
}
