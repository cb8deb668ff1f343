/*
 * Collects instance, list and set definitions into an ordered list of transformers that callers
 * read back through _getConfiguration. The static factories start fluent configs, register wraps
 * each finished config in the transformer matching its runtime type, and _merge joins two
 * configurations.
 */
package pl.torvitec.core.configuration.builders.context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import pl.torvitec.core.configuration.builders.context.instance.ExplicitCfgTransformer;
import pl.torvitec.core.configuration.builders.context.instance.InstanceCfgTransformer;
import pl.torvitec.core.configuration.builders.context.instance.InstanceConfig;
import pl.torvitec.core.configuration.builders.context.instance.ListCfgTransformer;
import pl.torvitec.core.configuration.builders.context.instance.ListConfig;
import pl.torvitec.core.configuration.builders.context.instance.SetCfgTransformer;
import pl.torvitec.core.configuration.builders.context.instance.SetConfig;

public class ContextConfiguration implements Serializable {

    public static ContextConfiguration context() {
        return new ContextConfiguration();
    }

    /**
     * Kept in registration order; register and _merge append to it.
     */
    private List<ContextConfigTransformer> configuration = new ArrayList<>();

    /**
     * Returns the live field, not a copy, so callers see later registrations and can change the
     * list.
     */
    public static List<ContextConfigTransformer> _getConfiguration(ContextConfiguration configuration) {
        return configuration.configuration;
    }

    /**
     * Appends conf2's transformers to conf1 and returns conf1 itself; conf2 keeps its own list, so
     * both then share the same transformer objects.
     */
    public static ContextConfiguration _merge(ContextConfiguration conf1, ContextConfiguration conf2) {
        conf1.configuration.addAll(conf2.configuration);
        return conf1;
    }

    public static InstanceConfig instance() {
        return new InstanceConfig();
    }

    public static InstanceConfig.ExplicitCfg instance(Object instance) {
        return new InstanceConfig.ExplicitCfg(instance);
    }

    public static ListConfig list() {
        return new ListConfig();
    }

    public static SetConfig set() {
        return new SetConfig();
    }

    /**
     * ExplicitCfg is tested first; any other config, including null, fails every instanceof test
     * and adds nothing, while this is still returned for chaining.
     */
    public ContextConfiguration register(final ContextInstanceConfig instanceCfg) {
         if (instanceCfg instanceof InstanceConfig.ExplicitCfg) {
             this.configuration.add(new ExplicitCfgTransformer((InstanceConfig.ExplicitCfg) instanceCfg));
        } else if (instanceCfg instanceof InstanceConfig.InstanceCfg) {
            this.configuration.add(new InstanceCfgTransformer((InstanceConfig.InstanceCfg) instanceCfg));
        } else if (instanceCfg instanceof ListConfig.ListCfg) {
            this.configuration.add(new ListCfgTransformer((ListConfig.ListCfg) instanceCfg));
        } else if (instanceCfg instanceof SetConfig.SetCfg) {
             this.configuration.add(new SetCfgTransformer((SetConfig.SetCfg) instanceCfg));
         }

        return this;
    }
}
