/*
 * Class-level runtime annotation that NavigationDrawerActivityEnhancer reads in onCreate to find
 * the drawer and its navigation view.
 */
package pl.torvitec.core.ui.annotations;

import android.support.annotation.IdRes;
import android.support.v4.view.GravityCompat;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for defining navigation drawers
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NavigationDrawer {

    @IdRes int drawerLayoutId();

    /**
     * Zero, the default, makes the enhancer skip wiring the item-selected listener.
     */
    @IdRes int navigationViewId() default 0;

    int drawerGravity() default GravityCompat.START;

    boolean hideOnBackPressed() default true;

}
