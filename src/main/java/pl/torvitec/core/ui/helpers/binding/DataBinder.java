/*
 * Links views to binding paths and moves data between them and a controller through
 * DataBindingService. bindViews must run after the view helper has collected its fields; for each
 * field marked Binding it keeps the path and the view. loadData and storeData then walk that map
 * in insertion order and hand each pair to the service, turning IllegalAccessException into
 * InvalidViewBindException.
 */
package pl.torvitec.core.ui.helpers.binding;

import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.torvitec.core.ui.annotations.Binding;
import pl.torvitec.core.ui.exceptions.InvalidViewBindException;
import pl.torvitec.core.ui.services.DataBindingService;
import pl.torvitec.core.utils.ConcurrencyUtils;

public class DataBinder {
    private DataBindingService dataBindingService;
    /**
     * Maps a binding path to its view; null until bindViews runs with at least one view field, and
     * loadData and storeData do nothing while it is null.
     */
    private Map<String, View> bindableViews;

    protected DataBinder() {
    }

    public void bindViews(final AbstractViewBindingHelper viewBindHelper) {
        List<Field> viewFields = viewBindHelper.getViewFields();
        final Map<Field, View> autowiredViews = viewBindHelper.getFoundViews();
        // With an empty field list the previous map, or null, is kept.
        if (viewFields.size() > 0) {
            bindableViews = new LinkedHashMap<>();
            ConcurrencyUtils.forEach(viewFields, new ConcurrencyUtils.ParallelTask<Field>() {
                @Override
                public void execute(Field field) {
                    if (field.isAnnotationPresent(Binding.class)) {
                        String bindingFieldName = field.getAnnotation(Binding.class).value();
                        // An empty Binding value falls back to the field name, so a field email
                        // with no value binds the path "email".
                        if (TextUtils.isEmpty(bindingFieldName)) {
                            bindingFieldName = field.getName();
                        }
                        View view;
                        // Views found by ViewById come from the helper's map; otherwise the
                        // field's current value is read from the owner, which may be a view the
                        // owner assigned itself, or null.
                        if (autowiredViews.containsKey(field)) {
                            view = autowiredViews.get(field);
                        } else {
                            try {
                                field.setAccessible(true);
                                view = (View) field.get(viewBindHelper.getOwner());
                            } catch (IllegalAccessException e) {
                                throw new InvalidViewBindException("Can not get view for " + field.getName(), e);
                            }
                        }
                        synchronized (DataBinder.this) {
                            // Two fields with the same path leave one entry, since the later put
                            // replaces the earlier.
                            bindableViews.put(bindingFieldName, view);
                        }
                    }
                }
            });
        }
    }

    public void loadData(Object controller) {
        if (bindableViews != null && controller != null) {
            for (Map.Entry<String, View> entry : bindableViews.entrySet()) {
                String entityPath = entry.getKey();
                View view = entry.getValue();
                try {
                    // The first failing entry throws and stops the loop, so the views after it are
                    // not loaded.
                    dataBindingService.loadData(controller, view, entityPath);
                } catch (IllegalAccessException e) {
                    throw new InvalidViewBindException("Can not load data to " + entityPath, e);
                }
            }
        }
    }

    public void storeData(Object controller) {
        if (bindableViews != null && controller != null) {
            for (Map.Entry<String, View> entry : bindableViews.entrySet()) {
                String entityPath = entry.getKey();
                View view = entry.getValue();
                try {
                    // As in loadData, a failure stops the loop, so the entries after it are not
                    // stored.
                    dataBindingService.storeData(controller, view, entityPath);
                } catch (IllegalAccessException e) {
                    throw new InvalidViewBindException("Can not save data from " + entityPath, e);
                }
            }
        }
    }

    public void setDataBindingService(DataBindingService dataBindingService) {
        // Must be set before loadData or storeData reach a non-empty map.
        this.dataBindingService = dataBindingService;
    }
}
