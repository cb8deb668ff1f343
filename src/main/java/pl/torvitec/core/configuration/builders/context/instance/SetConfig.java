/*
 * Mirrors the list builders for sets: of gives reference elements, each ofValues overload gives
 * literal strings with an item type where one is known, and SetCfg inherits every fluent setting
 * from ListConfig.CollectionCfg.
 */
package pl.torvitec.core.configuration.builders.context.instance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetConfig implements Serializable {


    public SetCfg of(String... elements) {
        return new SetCfg(Arrays.asList(elements));
    }

    public SetCfg ofValues(String... elements) {
        return new SetCfg(Arrays.asList(elements), false);
    }

    /**
     * Item type comes from the first element's class, for example Double for ofValues(1.5, 2.5);
     * an empty call leaves it unset.
     */
    public <T extends Number> SetCfg ofValues(T... elements) {
        List<String> values = new ArrayList<>(elements.length);
        for(T value : elements) {
            values.add(value.toString());
        }
        SetCfg conf = new SetCfg(values, false);
        if (elements.length > 0) {
            conf.itemType(elements[0].getClass());
        }
        return conf;
    }

    /**
     * Character is set as item type even when no chars are given.
     */
    public SetCfg ofValues(char... elements) {
        List<String> values = new ArrayList<>(elements.length);
        for(char value : elements) {
            values.add(Character.toString(value));
        }
        SetCfg conf = new SetCfg(values, false);
        conf.itemType(Character.class);
        return conf;
    }

    /**
     * Classes are stored by fully qualified name and typed as Class.
     */
    public SetCfg ofValues(Class... elements) {
        List<String> values = new ArrayList<>(elements.length);
        for(Class value : elements) {
            values.add(value.getName());
        }
        SetCfg conf = new SetCfg(values, false);
        conf.itemType(Class.class);
        return conf;
    }

    public static class SetCfg extends ListConfig.CollectionCfg implements Serializable {

        public SetCfg(List<String> elements) {
            super(elements);
        }

        public SetCfg(List<String> elements, boolean referencable) {
            super(elements, referencable);
        }
    }
}
