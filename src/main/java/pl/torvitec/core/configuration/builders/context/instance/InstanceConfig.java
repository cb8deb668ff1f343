/*
 * Fluent builders for two kinds of context entries: InstanceCfg describes a class for the
 * container to create, ExplicitCfg carries a ready object. Fields are package-private so the
 * matching transformers in this package read them directly.
 */
package pl.torvitec.core.configuration.builders.context.instance;

import java.io.Serializable;

import pl.torvitec.core.configuration.builders.context.ContextInstanceConfig;
import pl.torvitec.core.context.internal.dependencies.Dependency;

public class InstanceConfig implements Serializable {


    /**
     * Same as constructing InstanceCfg directly; the result chains with as, extending, withAlias
     * and inScope.
     */
    public InstanceCfg of(Class aClass) {
        return new InstanceCfg(aClass);
    }

    /**
     * Each setter overwrites its field and returns this, so a later call of the same method wins.
     */
    public static class InstanceCfg implements ContextInstanceConfig, Serializable {
        Class aClass;
        String name;
        String parent;
        Dependency.Scope scope;
        String alias;

        public InstanceCfg(Class aClass) {
            this.aClass = aClass;
        }

        public InstanceCfg as(String name) {
            this.name = name;
            return this;
        }

        public InstanceCfg extending(String parent) {
            this.parent = parent;
            return this;
        }

        public InstanceCfg withAlias(String alias) {
            this.alias = alias;
            return this;
        }

        public InstanceCfg inScope(Dependency.Scope scope) {
            this.scope = scope;
            return this;
        }
    }

    /**
     * Only a name and alias can be set; the instance is stored as given.
     */
    public static class ExplicitCfg implements ContextInstanceConfig, Serializable {
        Object instance;
        String name;
        String alias;

        public ExplicitCfg(Object instance) {
            this.instance = instance;
        }

        public ExplicitCfg as(String name) {
            this.name = name;
            return this;
        }

        public ExplicitCfg withAlias(String alias) {
            this.alias = alias;
            return this;
        }
    }
}
