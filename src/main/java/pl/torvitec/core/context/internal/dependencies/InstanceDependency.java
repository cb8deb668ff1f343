/*
 * Builds one object from an XML element that names a class, an optional parent definition,
 * constructor arguments and named attributes, and then fills the object through setters. setup
 * parses the element once and turns each argument or attribute into an Attribute that holds a
 * reference name, a literal value or a nested dependency. createInstance takes the constructor
 * arguments from this definition or from the nearest ancestor that has them, and calls the
 * matching declared constructor. postCreate walks the parent chain from the top ancestor down, so
 * each ancestor's attributes are set before this definition's own. Parents are looked up by name
 * in the shared container only when they are needed.
 */
package pl.torvitec.core.context.internal.dependencies;

import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.torvitec.core.context.internal.enhancers.ContextEnhancers;
import pl.torvitec.core.context.internal.helpers.DependenciesHelper;
import pl.torvitec.core.exceptions.TorvitecContextException;
import pl.torvitec.core.reflection.ReflectionUtils;
import pl.torvitec.core.utils.StringUtils;

/**
 * Object definition
 */
public class InstanceDependency extends AbstractDependency {
    /**
     * Null when the element gives only a parent; getInstanceClass then falls back to the parent's
     * class.
     */
    private Class aClass;
    private String parent;
    /**
     * Kept in declaration order. Null means there was no direct constructor child, which makes
     * createInstance search the parent chain. An empty list ends that search and selects the
     * no-argument constructor.
     */
    private List<ConstructorAttribute> constructorArguments;
    /**
     * Keyed by each attribute's "name". A repeated name keeps the last element. Stays null when
     * the element has no attribute descendants at all.
     */
    private Map<String, Attribute> references;

    public InstanceDependency(DependenciesContainer dependencies, DependenciesHelper dependenciesHelper) {
        super(dependencies, dependenciesHelper);
    }

    @Override
    public void setup(Element element) {
        super.setup(element);

        String className = element.getAttribute("class");
        String parent = element.getAttribute("parent");

        // DOM getAttribute gives an empty string for a missing attribute, so an absent parent
        // leaves the field as it was.
        if(!TextUtils.isEmpty(parent)) this.parent = parent;

        // A class named here is loaded at once and wins over the parent's class. With no class, a
        // parent is required, or setup fails.
        if(StringUtils.isNotBlank(className)) {
            try {
                aClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new TorvitecContextException("Can not find class "+className,e);
            }
        } else if(this.parent == null) {
            throw new TorvitecContextException("Instance is missing class: "+element);
        }
        getConstructorDefinition(element);
        getAttributesDefinition(element);
    }

    //region Setter/Getter
    public void setClass(Class aClass) {
        this.aClass = aClass;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
    //endregion

    //region Implementation
    @Override
    public String getName() {
        // An explicit name wins. Otherwise the camel-cased simple class name is used, unless the
        // container already holds a dependency under that name, in which case the base class
        // decides.
        if(StringUtils.isNotEmpty(name)) {
            return name;
        } else {
            String tmp = ReflectionUtils.camelCase(getInstanceClass().getSimpleName());
            if(!dependenciesContainer.containsDependency(tmp)) {
                return tmp;
            }
        }
        return super.getName();
    }

    @Override
    public Object createInstance(String name) {
        try {
            Object instance;
            List<ConstructorAttribute> constructorAttributes = null;
            // Walks up the parents until one has its own constructor arguments. The walk stops
            // without arguments at a missing parent (null fails instanceof) or at a non-instance
            // parent. Example: for C → B → A where only A has a constructor element, C uses A's
            // arguments.
            if(constructorArguments == null) {
                String p = parent;
                while(p != null) {
                    Dependency parentDependency = dependenciesContainer.getDependency(p);
                    if(parentDependency instanceof InstanceDependency) {
                        if(((InstanceDependency) parentDependency).constructorArguments != null) {
                            constructorAttributes = ((InstanceDependency) parentDependency).constructorArguments;
                            break;
                        }
                        p = ((InstanceDependency) parentDependency).parent;
                    } else {
                        break;
                    }
                }

            } else {
                constructorAttributes = constructorArguments;
            }
            if(constructorAttributes != null) {
                List<Class> classes = new ArrayList<>(constructorAttributes.size());
                List<Object> values = new ArrayList<>(constructorAttributes.size());
                // Each argument is resolved by kind: a reference is fetched from the container, a
                // value is converted to the declared type, and a nested definition is created
                // under a derived name. Anything else is an error.
                for (ConstructorAttribute ca : constructorAttributes) {
                    Object value;
                    if(ca.attribute.isReference()) {
                        value = dependenciesContainer.getInstance(ca.attribute.getReferenceName());
                    } else if(ca.attribute.isValue()) {
                        value = dependenciesHelper.convertValue(ca.type, ca.attribute.getValue(), null);
                    } else if(ca.attribute.isNestedDependency()) {
                        value = ca.attribute.getNestedDependency().createInstance(name+"_constructor_"+ca);
                    } else {
                        throw new TorvitecContextException("Dependency for constructor of "+name+" cannot be resolved");
                    }
                    classes.add(ca.type);
                    values.add(value);

                }
                // getDeclaredConstructor matches parameter types exactly and in order, so a
                // declared java.lang.Integer will not match an int parameter.
                Constructor constructor = getInstanceClass().getDeclaredConstructor(classes.toArray(new Class[classes.size()]));
                // Needed so that private or protected constructors can be called.
                constructor.setAccessible(true);
                instance = constructor.newInstance(values.toArray(new Object[values.size()]));
            } else {
                // With no arguments anywhere in the chain, a no-argument constructor must exist.
                Constructor constructor = getInstanceClass().getDeclaredConstructor();
                constructor.setAccessible(true);
                instance = constructor.newInstance();
            }

            return instance;
        } catch (NoSuchMethodException e) {
            throw new TorvitecContextException("Can not find constructor of instance "+name+" using given types of arguments, check arguments order",e);
        } catch (Exception e) {
            throw new TorvitecContextException("Can not create instance of "+name+" - "+e.getMessage(),e);
        }
    }

    @Override
    public void postCreate(String name, Object instance) {
        // Starts the recursive injection with this definition as both the starting point and the
        // current level.
        injectDependencies(name,this,instance);
    }

    @Override
    public Class getInstanceClass() {
        // Delegates to the parent's getInstanceClass, which may delegate further. The result is
        // null when neither this definition nor a found parent supplies a class.
        if(aClass == null && parent!=null) {
            Dependency parentDependency = dependenciesContainer.getDependency(parent);
            if(parentDependency != null) return parentDependency.getInstanceClass();
        }
        return aClass;
    }
    //endregion

    //region Inner logic
    /**
     * Creates constructor definition
     * @param element
     */
    protected void getConstructorDefinition(Element element) {
        // getElementsByTagName returns all descendants, so only the first constructor that is a
        // direct child counts. Constructors of nested definitions are skipped.
        NodeList constructors = element.getElementsByTagName("constructor");
        if(constructors.getLength() > 0 ) {
            Node node = null;
            for(int i=0; i<constructors.getLength() && node == null; i++) {
                if(constructors.item(i).getParentNode() == element) node = constructors.item(i);
            }
            if(node != null && node.getNodeType() == Node.ELEMENT_NODE) {
                Element constructor = (Element)node;

                NodeList arguments = constructor.getElementsByTagName("argument");
                constructorArguments = new ArrayList<>(arguments.getLength());
                for(int i=0; i<arguments.getLength(); i++) {
                    Node arg = arguments.item(i);
                    // The same direct-child check keeps the arguments of nested definitions out of
                    // this list.
                    if(arg.getNodeType() == Node.ELEMENT_NODE && arg.getParentNode() == constructor) {
                        Element e = (Element) arg;
                        // Every argument must name a loadable type. That type, not the value's
                        // runtime class, is used to look up the constructor.
                        String type = e.getAttribute("type");
                        Class aClass;
                        try {
                            aClass = Class.forName(type);
                        } catch (ClassNotFoundException e1) {
                            throw new TorvitecContextException("Can not find type "+type,e1);
                        }
                        ConstructorAttribute ca = new ConstructorAttribute();
                        Attribute attribute = new Attribute();
                        ca.attribute = attribute;
                        ca.type = aClass;
                        parseAttribute(e,attribute);
                        constructorArguments.add(ca);
                    }
                }
            }
        }
    }

    /**
     * Precedence is ref, then value, then one nested definition built by the context enhancers
     * from the element. When no enhancer yields anything, the Attribute stays with no kind and
     * fails only when the object is created.
     */
    private void parseAttribute(Element arg, Attribute ca) {
        if(arg.hasAttribute("ref")) {
            ca.setReference(arg.getAttribute("ref"));
        } else if(arg.hasAttribute("value")) {
            ca.setValue(arg.getAttribute("value"));
        } else {
            Collection<Dependency> dependencies = ContextEnhancers.getInstance().enhanceInstance(arg);
            if(dependencies.size() > 1) throw new TorvitecContextException("Attribute cannot contain multiple dependencies");
            if(dependencies.iterator().hasNext()) {
                ca.setNestedDependency(dependencies.iterator().next());
            }
        }
    }


    /**
     * Creates attributes definition
     * @param element
     */
    protected void getAttributesDefinition(Element element) {
        NodeList attributes = element.getElementsByTagName("attribute");
        if(attributes.getLength() > 0 ) {
            references = new ConcurrentHashMap<String,Attribute>();
            for(int i=0; i<attributes.getLength(); i++) {
                Node node = attributes.item(i);
                // Only direct children are taken, for the same reason as the constructor
                // arguments.
                if(node.getNodeType() == Node.ELEMENT_NODE && node.getParentNode() == element) {
                    Element attr = (Element)node;
                    Attribute attribute = new Attribute();
                    parseAttribute(attr, attribute);
                    // ConcurrentHashMap iteration has no fixed order, so setters are not called in
                    // XML order.
                    references.put(attr.getAttribute("name"),attribute);
                }
            }
        }
    }

    /**
     * Add dependencies to instance creation
     * @param name
     * @param def
     * @param instance
     */
    protected void injectDependencies(String name, InstanceDependency def, Object instance) {
        // The parent's attributes are injected first, so this level's setter for the same name
        // runs later and its value wins. The recursion passes the parent's name, so error messages
        // name the ancestor being processed.
        if(def.parent != null) {
            Dependency parentD = dependenciesContainer.getDependency(def.parent);
            if(parentD==null || !(parentD instanceof InstanceDependency)) throw new TorvitecContextException("Can not find parent for "+name+" as "+def.parent);
            this.injectDependencies(def.parent, (InstanceDependency)parentD, instance);
        }
        // isAnnotationDriven is read on the object that started the injection, not on def, so the
        // starting definition's mode applies at every level of the chain.
        if(isAnnotationDriven()) {
            // inject annotated stuff
            dependenciesContainer.injectDependencies(instance,def.getInstanceClass());
        } else {
            // inject attribute stuff
            if(def.references != null && def.references.size() > 0) {
                for(Map.Entry<String,Attribute> e : def.references.entrySet()) {
                    String attrName = e.getKey();
                    Attribute attrValue = e.getValue();
                    // For references and nested dependencies, a missing setter is reported only
                    // after the value has been resolved, in injectDependency.
                    Method setterMethod = ReflectionUtils.findSetterMethod(def.getInstanceClass(),attrName);
                    Object instanceValue;
                    if(attrValue.isReference()) {
                        instanceValue = dependenciesContainer.getInstance(attrValue.getReferenceName());
                    } else if(attrValue.isValue()) {
                        // A literal value needs the setter up front, because the setter's
                        // parameter type decides what the text is converted to.
                        if(setterMethod == null) throw new TorvitecContextException("Can not find setter of "+attrName+" for "+name);
                        final Class valueType = getValueType(setterMethod);
                        instanceValue = dependenciesHelper.getInstanceFromValue(name,attrName,valueType,attrValue.getValue());
                    } else if(attrValue.isNestedDependency()){
                        instanceValue = attrValue.getNestedDependency().createInstance(name+"."+attrName);
                    } else {
                        throw new TorvitecContextException("Dependency for attribute of "+attrName+" cannot be resolved");
                    }
                    injectDependency(setterMethod, name, instance, attrName, instanceValue);
                }
            }
        }
    }

    /**
     * Gives the target type for converting a literal. For a List parameter it returns the element
     * type, for a Map parameter the value type (argument index 1), and otherwise the parameter's
     * class. Examples: setIds(List<Long>) gives Long, and setLimits(Map<String,Integer>) gives
     * Integer.
     */
    private Class getValueType(Method setterMethod) {
        Type methodType = setterMethod.getGenericParameterTypes()[0];

        Class methodClass = ReflectionUtils.getSetterArgumentType(setterMethod);

        Class valueType = String.class;

        if(List.class.isAssignableFrom(methodClass)) {
            Type type = methodType;
            if(!List.class.equals(methodClass)) {
                // For a subclass such as IdList extends ArrayList<Long>, the generic superclass
                // ArrayList<Long> supplies Long.
                type = methodClass.getGenericSuperclass();
                // getGenericSuperclass is null for an interface, so an interface extending List<X>
                // is read from its generic interfaces. If several match, the last one wins.
                if(type == null) {
                    final Type[] types = methodClass.getGenericInterfaces();
                    final int length = types.length;
                    for(int i = 0; i<length; i++) {
                        if(types[i] instanceof ParameterizedType && List.class.equals(((ParameterizedType)types[i]).getRawType())) {
                            type = types[i];
                        }
                    }
                }
            }
            if(type instanceof ParameterizedType) {
                ParameterizedType listType = (ParameterizedType)type;
                Type[] types = listType.getActualTypeArguments();
                // The type argument is cast to Class, so it has to be a plain class rather than a
                // wildcard or a type variable.
                valueType = (Class)types[0];
            } else {
                // A raw List parameter carries no element type and ends here.
                throw new TorvitecContextException("Can not find generic type of "+setterMethod.getName()+" parameter");
            }
        } else if(Map.class.isAssignableFrom(methodClass)) {
            Type type = methodType;
            if(!Map.class.equals(methodClass)) {
                type = methodClass.getGenericSuperclass();
                if(type == null) {
                    final Type[] types = methodClass.getGenericInterfaces();
                    final int length = types.length;
                    for(int i = 0; i<length; i++) {
                        if(types[i] instanceof ParameterizedType && Map.class.equals(((ParameterizedType)types[i]).getRawType())) {
                            type = types[i];
                        }
                    }
                }
            }
            if(type instanceof ParameterizedType) {
                ParameterizedType mapType = (ParameterizedType)type;
                Type[] types = mapType.getActualTypeArguments();
                valueType = (Class)types[1];
            } else {
                throw new TorvitecContextException("Can not find generic type of "+setterMethod.getName()+" parameter");
            }
        } else {
            valueType = methodClass;
        }
        return valueType;
    }

    /**
     * A null setter is reported here, after the value has been resolved. IllegalArgumentException
     * means the value does not fit the parameter type. InvocationTargetException wraps an
     * exception thrown by the setter itself.
     */
    private void injectDependency(Method setterMethod, String name, Object instance, String attrName, Object instanceValue) {
        if(setterMethod!=null) {
            try {
                setterMethod.invoke(instance,instanceValue);
            } catch (IllegalAccessException e) {
                throw new TorvitecContextException("Can not use setter of "+attrName+" for "+name,e);
            } catch (InvocationTargetException e) {
                throw new TorvitecContextException("Can not find setter of "+attrName+" for "+name,e);
            } catch(IllegalArgumentException e) {
                throw new TorvitecContextException("Incompatible type of "+attrName+" for "+name,e);
            }
        } else {
            throw new TorvitecContextException("Can not find setter of "+attrName+" for "+name);
        }
    }
    //endregion

    //region Getters
    public String getParent() {
        return parent;
    }

    /**
     * Returns the field itself, so changes made by the caller affect later creation.
     */
    public List<ConstructorAttribute> getConstructorArguments() {
        return constructorArguments;
    }

    public Map<String, Attribute> getReferences() {
        return references;
    }

    @Override
    public String getDependencyTypeName() {
        return "instance";
    }

    //endregion

    protected class ConstructorAttribute {
        private Class type;
        private Attribute attribute;

        public Class getType() {
            return type;
        }

        public void setType(Class type) {
            this.type = type;
        }

        public Attribute getAttribute() {
            return attribute;
        }

        public void setAttribute(Attribute attribute) {
            this.attribute = attribute;
        }
    }
}
