/*
 * Builds list definitions from varargs. Every value is stored as a String: of marks them as
 * references to other dependencies, the ofValues overloads mark them as literals and record an
 * item type where one is known. CollectionCfg holds the shared fluent settings that ListCfg and
 * SetCfg inherit.
 */
package pl.torvitec.core.configuration.builders.context.instance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.torvitec.core.configuration.builders.context.ContextInstanceConfig;
import pl.torvitec.core.context.internal.dependencies.Dependency;

public class ListConfig implements Serializable {


    /**
     * Arrays.asList wraps the varargs array, so the element list has fixed size.
     */
    public ListCfg of(String... elements) {
        return new ListCfg(Arrays.asList(elements));
    }

    public ListCfg ofValues(String... elements) {
        return new ListCfg(Arrays.asList(elements), false);
    }

    /**
     * Item type is the runtime class of the first element only; for ofValues(3, 4) that is
     * Integer. With no elements aClass stays null and the transformer falls back to String.
     */
    public <T extends Number> ListCfg ofValues(T... elements) {
        List<String> values = new ArrayList<>(elements.length);
        for(T value : elements) {
            values.add(value.toString());
        }
        ListCfg conf = new ListCfg(values, false);
        if (elements.length > 0) {
            conf.itemType(elements[0].getClass());
        }
        return conf;
    }

    /**
     * Each char becomes a one-character String and the item type is Character even for an empty
     * call.
     */
    public ListCfg ofValues(char... elements) {
        List<String> values = new ArrayList<>(elements.length);
        for(char value : elements) {
            values.add(Character.toString(value));
        }
        ListCfg conf = new ListCfg(values, false);
        conf.itemType(Character.class);
        return conf;
    }

    /**
     * Classes are stored by getName, for example java.lang.String, with item type Class.
     */
    public ListCfg ofValues(Class... elements) {
        List<String> values = new ArrayList<>(elements.length);
        for(Class value : elements) {
            values.add(value.getName());
        }
        ListCfg conf = new ListCfg(values, false);
        conf.itemType(Class.class);
        return conf;
    }

    public static class ListCfg extends CollectionCfg implements Serializable {

        public ListCfg(List<String> elements) {
            super(elements);
        }

        public ListCfg(List<String> elements, boolean referencable) {
            super(elements, referencable);
        }
    }

    /**
     * The one-argument constructor defaults references to true, matching of.
     */
    public static class CollectionCfg implements ContextInstanceConfig, Serializable {
        List<String> elements;
        boolean references;
        Class aClass;
        String name;
        Dependency.Scope scope;
        Dependency.Mode mode;
        String alias;

        public CollectionCfg(List<String> elements) {
            this.elements = elements;
            this.references = true;
        }

        public CollectionCfg(List<String> elements, boolean referencable) {
            this.elements = elements;
            this.references = referencable;
        }

        public CollectionCfg itemType(Class aClass) {
            this.aClass = aClass;
            return this;
        }

        /**
         * Fluent methods return CollectionCfg, so chained results are typed as the base class;
         * register still dispatches on the runtime ListCfg or SetCfg type.
         */
        public CollectionCfg as(String name) {
            this.name = name;
            return this;
        }

        /**
         * addTo and removeFrom set both target name and mode; a later as or inMode call can change
         * either one.
         */
        public CollectionCfg addTo(String name) {
            this.name = name;
            this.mode = Dependency.Mode.APPEND;
            return this;
        }

        public CollectionCfg removeFrom(String name) {
            this.name = name;
            this.mode = Dependency.Mode.REMOVE;
            return this;
        }

        public CollectionCfg withAlias(String alias) {
            this.alias = alias;
            return this;
        }

        public CollectionCfg inScope(Dependency.Scope scope) {
            this.scope = scope;
            return this;
        }

        public CollectionCfg inMode(Dependency.Mode mode) {
            this.mode = mode;
            return this;
        }
    }
}
