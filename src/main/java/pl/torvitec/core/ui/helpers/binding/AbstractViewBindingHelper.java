/*
 * Binds an owner object's View fields to views in its layout and sets up its toolbar, leaving to
 * subclasses how a layout is inflated and where the view, context and activity come from.
 * applyLayout either inflates the layout named by the owner's Layout annotation or, when a view
 * already exists, runs layoutDefined, which fills ViewById fields and then attaches the toolbar.
 * The field list and the field-to-view map collected on the way are kept for DataBinder to read
 * later.
 */
package pl.torvitec.core.ui.helpers.binding;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.LayoutRes;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.torvitec.R;
import pl.torvitec.core.reflection.ReflectionUtils;
import pl.torvitec.core.ui.annotations.Layout;
import pl.torvitec.core.ui.annotations.NavigationDrawer;
import pl.torvitec.core.ui.annotations.ToolbarView;
import pl.torvitec.core.ui.annotations.ViewById;
import pl.torvitec.core.ui.exceptions.InvalidViewBindException;
import pl.torvitec.core.utils.ConcurrencyUtils;

public abstract class AbstractViewBindingHelper {
    public static final String ID_RES_TYPE = "id";

    /**
     * Every View-typed field of the owner, with or without ViewById; DataBinder picks the Binding
     * fields out of this list.
     */
    private List<Field> viewFields;
    /**
     * Only the fields findViews assigned, each with the view it set, which may be null.
     */
    private Map<Field, View> foundViews;

    protected AbstractViewBindingHelper() {
        viewFields = new ArrayList<>();
        foundViews = new LinkedHashMap<>();
    }

    public abstract Object getOwner();

    public void applyLayout() {
        Object controller = getOwner();
        // On the Layout branch this method does not call layoutDefined itself; with no Layout
        // annotation and no view yet, nothing happens.
        if (controller.getClass().isAnnotationPresent(Layout.class)) {
            Layout layoutAnnotation = (Layout) controller.getClass().getAnnotation(Layout.class);
            inflateView(layoutAnnotation.value());
        } else if (getView() != null) {
            layoutDefined();
        }
    }

    public void layoutDefined() {
        View view = getView();
        Object controller = getOwner();
        // Views are found before the toolbar is attached, and both search the same view.
        findViews(view, controller);
        attachToolbar(view, controller);
    }

    protected void findViews(final View view, final Object controller) {
        // Fields are gathered up the hierarchy to the root class; an empty result falls back to
        // the owner's own declared fields.
        List<Field> allFields = ReflectionUtils.getAllFields(controller.getClass(), getRootClass());
        if (allFields.isEmpty()) {
            allFields = Arrays.asList(controller.getClass().getDeclaredFields());
        }
        // Fields are handled through ConcurrencyUtils.forEach, so the two shared collections are
        // written only inside blocks synchronized on themselves.
        ConcurrencyUtils.forEach(allFields, new ConcurrencyUtils.ParallelTask<Field>() {
            @Override
            public void execute(Field field) {
                if (View.class.isAssignableFrom(field.getType())) {
                    if (field.isAnnotationPresent(ViewById.class)) {
                        int idRes = field.getAnnotation(ViewById.class).value();
                        // A zero id means no explicit id: the field name is looked up as an id
                        // resource of the app package, so a field named titleText binds to the
                        // view with id titleText.
                        if (idRes == 0) {
                            Resources resources = getContext().getResources();
                            idRes = resources.getIdentifier(field.getName(), ID_RES_TYPE, getContext().getPackageName());
                        }
                        // If no view has that id, findViewById returns null, the field is set to
                        // null and that null is recorded in foundViews.
                        View foundView = view.findViewById(idRes);
                        try {
                            field.setAccessible(true);
                            field.set(controller, foundView);
                        } catch (IllegalAccessException e) {
                            throw new InvalidViewBindException("Can not set view for " + field.getName(), e);
                        }
                        synchronized (foundViews) {
                            foundViews.put(field, foundView);
                        }
                    }
                    // Added whether or not the field had ViewById, so fields the owner sets itself
                    // can still be bound by DataBinder.
                    synchronized (viewFields) {
                        viewFields.add(field);
                    }
                }
            }
        });
    }

    protected void attachToolbar(View view, Object controller) {
        if (controller.getClass().isAnnotationPresent(ToolbarView.class)) {
            ToolbarView toolbarView = (ToolbarView) controller.getClass().getAnnotation(ToolbarView.class);
            Toolbar toolbar = (Toolbar) view.findViewById(toolbarView.viewId());
            Activity activity = getActivity();
            if (activity instanceof AppCompatActivity) {
                ((AppCompatActivity)activity).setSupportActionBar(toolbar);
            }
            if (toolbarView.showHamburgerMenu()) {
                Class<?> activityClass = activity.getClass();
                if (activityClass.isAnnotationPresent(NavigationDrawer.class)) {
                    NavigationDrawer annotation = (NavigationDrawer) activityClass.getAnnotation(NavigationDrawer.class);
                    // The drawer is searched in the activity's hierarchy, not the owner's view;
                    // the toggle is registered as its listener, and syncState makes the hamburger
                    // icon match the drawer's current state.
                    DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(annotation.drawerLayoutId());
                    ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                            activity, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
                    drawerLayout.addDrawerListener(actionBarDrawerToggle);
                    actionBarDrawerToggle.syncState();
                } else {
                    // Asking for the menu without a NavigationDrawer annotation on the activity
                    // class is an error, not a silent skip.
                    throw new InvalidViewBindException("Cannot add hamburger menu to the toolbar, because there is no NavigationDrawer annotation for the activity");
                }
            }
        }
    }

    public abstract View inflateView(@LayoutRes int layoutId);

    public abstract View getView();

    protected abstract Context getContext();

    protected abstract Activity getActivity();

    protected abstract Class getRootClass();

    public List<Field> getViewFields() {
        // Returns the live list, which DataBinder reads directly.
        return viewFields;
    }

    public Map<Field, View> getFoundViews() {
        return foundViews;
    }
}
