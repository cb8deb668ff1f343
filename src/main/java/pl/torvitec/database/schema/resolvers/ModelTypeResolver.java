/*
 * Builds schema types for Model subclasses by reflection and registers them with a
 * TypeDependenciesManager. getType returns a type already known to the manager or builds one: it
 * derives the name from @Name or the class name, links a master type found through the class
 * hierarchy and runs class-level enrichers. It then collects attributes from non-static,
 * non-hidden fields and from @Attribute accessor methods, resolving each type through the
 * AttributeTypeResolver chain, validating it and running attribute enrichers, and finally
 * registers the type. Subclasses supply the concrete type and attribute objects and the type
 * validation rule.
 */
package pl.torvitec.database.schema.resolvers;

import android.support.annotation.CallSuper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import pl.torvitec.core.exceptions.InvalidConfigurationException;
import pl.torvitec.core.reflection.ReflectionUtils;
import pl.torvitec.core.utils.StringUtils;
import pl.torvitec.database.annotations.Attribute;
import pl.torvitec.database.annotations.BaseType;
import pl.torvitec.database.annotations.Hidden;
import pl.torvitec.database.annotations.MasterType;
import pl.torvitec.database.annotations.Name;
import pl.torvitec.database.models.Model;
import pl.torvitec.database.schema.TypeDependenciesManager;
import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.attribute.impl.ModelAttributeImpl;
import pl.torvitec.database.schema.enrichers.AnnotationAttributeEnrichersManager;
import pl.torvitec.database.schema.enrichers.AnnotationModelClassEnrichersManager;
import pl.torvitec.database.schema.type.ModelType;
import pl.torvitec.database.schema.type.impl.ModelTypeImpl;

public abstract class ModelTypeResolver<T extends ModelTypeImpl & ModelType, A extends ModelAttributeImpl &
        ModelAttribute> {

    /**
     * Matched case-insensitively at the end of the class name and cut off when deriving a type
     * name.
     */
    private static final String SUFFIX = "MODEL";
    protected TypeDependenciesManager typeDependenciesManager;
    protected AnnotationAttributeEnrichersManager annotationAttributeEnrichersManager;
    protected AnnotationModelClassEnrichersManager annotationModelClassEnrichersManager;
    protected AttributeTypeResolver attributeTypeResolver;
    /**
     * Makes initializeTypes a one-shot call; later calls are ignored even with a different set of
     * classes.
     */
    private boolean initialized = false;

    public ModelTypeResolver() {
    }

    /**
     * Each class goes through getType, which returns known types and may build master types along
     * the way; the flag is set only after the loop, so an exception from getType leaves it false.
     */
    public void initializeTypes(Set<Class<? extends Model>> modelClasses) {
        if (!initialized) {
            for (Class<? extends Model> modelClass : modelClasses) {
                getType(modelClass);
            }
            initialized = true;
        }
    }

    public T getType(Model model) throws InvalidConfigurationException {
        return getType(model.getClass());
    }

    /**
     * A type held by typeDependenciesManager is returned at once; the Model check is still needed
     * at runtime because raw Class calls, as in setupInheritance, bypass the generic bound.
     */
    public T getType(Class<? extends Model> clazz) throws InvalidConfigurationException {
        T modelType = (T) typeDependenciesManager.getType(clazz);
        if (modelType != null) {
            return modelType;
        }
        if (!Model.class.isAssignableFrom(clazz)) {
            throw new InvalidConfigurationException("Class " + clazz.getName() + " should extend Model class");
        }
        // The class is handed to the manager before building, while the finished type is
        // registered only in onTypeCreated, after its attributes exist.
        typeDependenciesManager.addObject(clazz);
        modelType = createTypeInstance();
        modelType.setModelClass(clazz);
        String name = getName(clazz);
        modelType.setName(name);
        modelType.setTypeCode(name);
        // Inheritance is set up before attributes and may call getType recursively for the master
        // class, so the master type is fully built before this subtype gets its attributes.
        setupInheritance(clazz, modelType);
        initType(clazz, modelType);
        initAttributes(clazz, modelType);
        onTypeCreated(modelType);
        return modelType;
    }

    protected void setupInheritance(Class<? extends Model> clazz, T modelType) {
        if (clazz.isAnnotationPresent(MasterType.class)) {
            modelType.markAsMasterType(true);
        } else {
            modelType.markAsMasterType(false);
        }
        Class masterTypeClass = getInheritanceRoot(clazz);
        if (masterTypeClass != null) {
            T masterType = (T) getType(masterTypeClass);
            masterType.markAsMasterType(true);
            modelType.setMasterType(masterType);
        }
    }

    protected void onTypeCreated(T modelType) {
        typeDependenciesManager.registerType(modelType.getModelClass(), modelType.getTypeCode(), modelType);
    }

    protected String getName(Class clazz) throws InvalidConfigurationException {
        if (clazz.isAnnotationPresent(Name.class)) {
            Name nameAnnotation = (Name) clazz.getAnnotation(Name.class);
            String name = nameAnnotation.value();
            if (name.length() > 0) {
                return name;
            }
        } else {
            String className = clazz.getName();
            int posOfDot = className.lastIndexOf(".");
            int pos = className.length();
            if (className.toUpperCase(Locale.ENGLISH).endsWith(SUFFIX)) {
                pos = className.toUpperCase(Locale.ENGLISH).lastIndexOf(SUFFIX);
            }
            String name = className.substring(posOfDot + 1, pos);
            if (name.length() > 0) {
                return name;
            }
        }
        throw new InvalidConfigurationException("Class name is too short");
    }

    @CallSuper
    protected void initType(Class clazz, T modelType) {
        annotationModelClassEnrichersManager.enrich(clazz, modelType);
    }

    @CallSuper
    protected void initAttributes(Class clazz, T modelType) throws InvalidConfigurationException {
        // One name list is shared by fields and accessors, so a lazy attribute may not reuse a
        // field attribute's name; fields are processed first.
        List<String> attributeNames = new ArrayList<>();
        initStandardAttributes(clazz, modelType, attributeNames);
        initLazyAttributes(clazz, modelType, attributeNames);
    }

    @CallSuper
    protected void initStandardAttributes(Class clazz, T modelType, List<String> attributeNames) {
        for (Field field : ReflectionUtils.getAllFields(clazz, Model.class)) {
            A modelAttribute = createAttributeInstance();
            // Only the final name counts, after any @Name override, so a field renamed to id
            // through @Name also becomes the id; the attribute is added to the type before the
            // enrichers see it.
            if (collectData(modelType, modelAttribute, field)) {
                String attrName = modelAttribute.getName();
                if (attrName.equals("id")) {
                    modelAttribute.setId(true);
                }
                if (attributeNames.contains(attrName)) {
                    throw new InvalidConfigurationException("Duplicated attribute name [" + attrName
                            + "] for type " + modelType.getName());
                } else {
                    attributeNames.add(attrName);
                    modelType.addAttribute(modelAttribute);
                    initStandardAttribute(modelAttribute, field);
                }
            }
        }
    }

    @CallSuper
    protected void initStandardAttribute(A modelAttribute, Field field) {
        annotationAttributeEnrichersManager.enrich(field, modelAttribute);
    }

    @CallSuper
    protected void initLazyAttributes(Class clazz, T modelType, List<String> attributeNames) {
        // Every method from getAllMethods is offered, but collectData keeps only non-static ones
        // annotated with @Attribute.
        for (Method method : ReflectionUtils.getAllMethods(clazz, Model.class)) {
            A modelAttribute = createAttributeInstance();
            if (collectData(modelType, modelAttribute, method)) {
                String attrName = modelAttribute.getName();
                if (attributeNames.contains(attrName)) {
                    throw new InvalidConfigurationException("Duplicated attribute name [" + attrName
                            + "] for type " + modelType.getName());
                } else {
                    attributeNames.add(attrName);
                    modelType.addAttribute(modelAttribute);
                    initLazyAttribute(modelAttribute, method);
                }
            }
        }
    }

    @CallSuper
    protected void initLazyAttribute(A modelAttribute, Method method) {
        annotationAttributeEnrichersManager.enrich(method, modelAttribute);
    }

    @CallSuper
    protected boolean collectData(T modelType, A modelAttribute, Field field)
            throws InvalidConfigurationException {
        int modifiers = field.getModifiers();
        // Static variable are ignored
        if (Modifier.isStatic(modifiers)) {
            return false;
        }
        // ignore hidden
        if (field.isAnnotationPresent(Hidden.class)) {
            return false;
        }
        modelAttribute.setName(field.getName());
        modelAttribute.setModelField(field);
        modelAttribute.setOwner(modelType);
        // Inherited means declared in any class other than the model class itself; essential means
        // declared directly on Model.
        modelAttribute.setInherited(!modelType.getModelClass().equals(field.getDeclaringClass()));
        modelAttribute.setEssential(Model.class.equals(field.getDeclaringClass()));

        if (field.isAnnotationPresent(Name.class)) {
            String attrName = field.getAnnotation(Name.class).value();
            // An empty @Name value keeps the Java field name.
            if (attrName.length() > 0) {
                modelAttribute.setName(attrName);
            }
        }
        // Type resolution happens here, before initStandardAttribute runs the enrichers, so values
        // the enrichers set are not visible to it.
        resolveAttributeType(modelType, modelAttribute, field);
        return true;
    }

    @CallSuper
    protected boolean collectData(T modelType, A modelAttribute, Method method)
            throws InvalidConfigurationException {
        int modifiers = method.getModifiers();
        // Static methods are ignored
        if (Modifier.isStatic(modifiers)) {
            return false;
        }
        Attribute annotation = method.getAnnotation(Attribute.class);
        if (annotation != null) {
            String attributeName = annotation.name();
            // A blank name falls back to one derived from the accessor name; an accessor name from
            // which nothing can be derived is a configuration error.
            if (StringUtils.isBlank(attributeName)) {
                String methodName = method.getName();
                attributeName = ReflectionUtils.getAttributeNameForAccessor(methodName);
                if (attributeName == null) {
                    throw new InvalidConfigurationException("Cannot resolve attribute name for "
                            + methodName + " in " + modelType.getName());
                }
            }
            modelAttribute.setName(attributeName);
            modelAttribute.setLazy(true);
            modelAttribute.setModelAttributeAccessor(method);
            modelAttribute.setOwner(modelType);
            modelAttribute.setInherited(!modelType.getModelClass().equals(method.getDeclaringClass()));
            modelAttribute.setEssential(Model.class.equals(method.getDeclaringClass()));
            resolveAttributeType(modelType, modelAttribute, method);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The explicit type is read before the resolver chain runs; validation then prefers the
     * resolved type and checks the explicit one only when the chain returns null.
     */
    protected void resolveAttributeType(T modelType, A modelAttribute, Field field) {
        Class explicitType = modelAttribute.getExplicitType();
        Class resolvedType = attributeTypeResolver.resolveType(modelType, modelAttribute, field);
        validateAttributeType(modelAttribute, explicitType, resolvedType);
    }

    protected void resolveAttributeType(T modelType, A modelAttribute, Method method) {
        Class explicitType = modelAttribute.getExplicitType();
        Class resolvedType = attributeTypeResolver.resolveType(modelType, modelAttribute, method);
        validateAttributeType(modelAttribute, explicitType, resolvedType);
    }

    /**
     * Either branch turns a false answer from the subclass's validateAttributeType into an
     * InvalidConfigurationException.
     */
    protected void validateAttributeType(A modelAttribute, Class<?> explicitType, Class resolvedType) {
        if (resolvedType != null) {
            if (!validateAttributeType(resolvedType, modelAttribute)) {
                throw new InvalidConfigurationException("Type "
                        + resolvedType.getName()
                        + " can not be resolved. "
                        + "Check if referenced object extends Model or if it has custom converter.");
            }
        } else {
            if (!validateAttributeType(explicitType, modelAttribute)) {
                throw new InvalidConfigurationException("Type "
                        + explicitType.getName()
                        + " can not be resolved. "
                        + "Check if referenced object extends Model or if it has custom converter.");
            }
        }
    }

    protected Class getInheritanceRoot(Class clazz) {
        if (clazz.isAnnotationPresent(BaseType.class)
                || clazz.isAnnotationPresent(MasterType.class)) {
            // base or master type can not be subtype
            return null;
        } else {
            Class superCls = clazz.getSuperclass();
            Class previousCls = clazz;
            while (!superCls.isAnnotationPresent(BaseType.class) && !superCls.equals(Object.class)) {
                if (superCls.isAnnotationPresent(MasterType.class)) {
                    return superCls;
                }
                previousCls = superCls;
                superCls = superCls.getSuperclass();
            }
            // the class right below the base type is the inheritance root
            if (superCls.isAnnotationPresent(BaseType.class) && previousCls != clazz) {
                return previousCls;
            }
        }
        return null;
    }


    /**
     * Subclasses supply the concrete attribute and type objects; each field or method gets a fresh
     * attribute even if it is then skipped.
     */
    protected abstract A createAttributeInstance();

    protected abstract T createTypeInstance();

    /**
     * Returning false makes attribute collection fail with InvalidConfigurationException.
     */
    protected abstract boolean validateAttributeType(Class c, A attr);

    /**
     * The four collaborators set here are used without null checks, so all must be set before
     * initializeTypes or getType.
     */
    public void setTypeDependenciesManager(TypeDependenciesManager typeDependenciesManager) {
        this.typeDependenciesManager = typeDependenciesManager;
    }

    public TypeDependenciesManager getTypeDependenciesManager() {
        return typeDependenciesManager;
    }

    public void setAttributeTypeResolver(AttributeTypeResolver attributeTypeResolver) {
        this.attributeTypeResolver = attributeTypeResolver;
    }

    public void setAnnotationAttributeEnrichersManager(AnnotationAttributeEnrichersManager
                                                               annotationAttributeEnrichersManager) {
        this.annotationAttributeEnrichersManager = annotationAttributeEnrichersManager;
    }

    public void setAnnotationModelClassEnrichersManager(AnnotationModelClassEnrichersManager
                                                                annotationModelClassEnrichersManager) {
        this.annotationModelClassEnrichersManager = annotationModelClassEnrichersManager;
    }
}
