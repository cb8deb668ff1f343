/*
 * Describes one context instance by id, class, scope and eager or lazy start, and builds it on
 * demand through an InstanceSupplier, falling back to a default reflective supplier when none was
 * set.
 */
package pl.torvitec.core.internal.context.impl;

import pl.torvitec.core.configuration.Configuration;
import pl.torvitec.core.context.InstanceFactory;
import pl.torvitec.core.context.builder.InstanceSupplier;
import pl.torvitec.core.context.builder.Scope;
import pl.torvitec.core.context.exceptions.InstanceCreationException;
import pl.torvitec.core.internal.context.Instance;
import pl.torvitec.core.internal.context.supplier.impl.DefaultInstanceSupplier;
import pl.torvitec.core.utils.ReflectionUtils;

public class InstanceDefinition implements Instance {

    private InstanceSupplier supplier;
    private Scope scope = Scope.SINGLETON;
    private boolean autoConstruct = false;
    private String id;
    private Class clazz;

    public InstanceDefinition(Class clazz) {
        // Without an explicit id, the id is derived from the class's simple name via
        // ReflectionUtils.camelCase.
        this.id = ReflectionUtils.camelCase(clazz.getSimpleName());
        this.clazz = clazz;
    }

    public InstanceDefinition(String id, Class clazz) {
        this.id = id;
        this.clazz = clazz;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    public void setAutoConstruct(boolean autoConstruct) {
        this.autoConstruct = autoConstruct;
    }

    public void setSupplier(InstanceSupplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Scope getScope() {
        return scope;
    }

    @Override
    public boolean isLazyInit() {
        // Lazy unless setAutoConstruct(true) was called.
        return !autoConstruct;
    }

    @Override
    public Class getInstanceClass() {
        return clazz;
    }

    @Override
    public Object createInstance(InstanceFactory factory, Configuration configuration) throws InstanceCreationException {
        try {
            if (supplier == null) {
                // The default supplier is stored, so later calls reuse it.
                supplier = new DefaultInstanceSupplier(id, clazz);
            }
            return supplier.createInstance(factory);
        } catch (InstanceCreationException e) {
            throw e;
        } catch (Exception e) {
            throw new InstanceCreationException("Exception occurred during creating new instance - " + id, e);
        }
    }
}
