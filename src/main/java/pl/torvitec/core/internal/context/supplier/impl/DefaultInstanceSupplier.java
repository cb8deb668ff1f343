/*
 * Builds an instance of a class by reflection: picks a constructor whose every parameter carries
 * @Inject, fetches each argument from the InstanceFactory, invokes it, then hands the new object
 * to injectDependencies. findConstructor chooses the constructor and buildConstructorParams
 * resolves its arguments in parameter order.
 */
package pl.torvitec.core.internal.context.supplier.impl;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import pl.torvitec.core.annotations.Inject;
import pl.torvitec.core.context.InstanceFactory;
import pl.torvitec.core.context.builder.InstanceSupplier;
import pl.torvitec.core.context.exceptions.InstanceCreationException;

public class DefaultInstanceSupplier implements InstanceSupplier {

    private String id;
    private Class clazz;

    public DefaultInstanceSupplier(String id, Class clazz) {
        this.id = id;
        this.clazz = clazz;
    }

    @Override
    public Object createInstance(InstanceFactory instanceFactory) {
        try {
            Object instance = null;
            // A null result means the class declared no constructors at all, so Class.newInstance
            // is used instead.
            InjectableConstructor ic = findConstructor();
            if (ic != null) {
                Object[] params = buildConstructorParams(instanceFactory, ic);
                // setAccessible lets private or package-private injectable constructors be
                // invoked.
                ic.constructor.setAccessible(true);
                instance = ic.constructor.newInstance(params);
            } else {
                instance = clazz.newInstance();
            }

            instanceFactory.injectDependencies(instance);
            return instance;

        } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
            throw new InstanceCreationException(
                    "Cannot create instance " + id + " of " + clazz.getSimpleName(),
                    e
            );
        }
    }

    protected InjectableConstructor findConstructor() {
        boolean error = false;
        Constructor[] constructors = clazz.getDeclaredConstructors();
        InjectableConstructor constructor = null;
        // find constructor with all injectable args
        for (Constructor c : constructors) {
            constructor = new InjectableConstructor();
            constructor.constructor = c;
            Annotation[][] allAnnotations = c.getParameterAnnotations();
            Class[] parametersClass = c.getParameterTypes();
            for (int i = 0; i < parametersClass.length; i++) {
                Annotation[] annotations = allAnnotations[i];
                for (Annotation a : annotations) {
                    if (a instanceof Inject) {
                        InjectableParam param = new InjectableParam();
                        param.annotation = (Inject) a;
                        param.type = parametersClass[i];
                        constructor.params.add(param);
                        // Only the first @Inject per parameter is used.
                        break;
                    }
                }
            }
            if (constructor.params.size() == parametersClass.length) {
                break;
            }
            constructor = null;
            // Marks that at least one constructor was rejected; a later match still avoids the
            // exception because constructor is then non-null.
            error = true;
        }

        if (constructor == null && error) {
            throw new InstanceCreationException("Cannot find constructor with all injectable arguments");
        }

        return constructor;
    }

    protected Object[] buildConstructorParams(InstanceFactory instanceFactory, InjectableConstructor ic) {
        Object[] args = new Object[ic.params.size()];
        for(int i=0; i< ic.params.size(); i++) {
            InjectableParam ip = ic.params.get(i);
            Inject injectable = ip.annotation;
            // A non-blank @Inject value selects the instance by id; otherwise it is looked up by
            // the parameter's declared type.
            if (StringUtils.isNotBlank(injectable.value())) {
                args[i] = instanceFactory.getInstance(injectable.value());
            } else {
                args[i] = instanceFactory.getInstance(ip.type);
            }
        }
        return args;
    }

    protected class InjectableConstructor {
        public Constructor constructor;
        public List<InjectableParam> params = new ArrayList<>();
    }

    protected class InjectableParam {
        public Inject annotation;
        public Class type;
    }
}
