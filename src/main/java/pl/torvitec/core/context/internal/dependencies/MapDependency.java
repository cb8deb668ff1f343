/*
 * Builds a map from an XML element whose item children each give a key plus a ref, a literal value
 * or a nested definition. setup collects the items into a table keyed by the raw key text, and
 * createInstance resolves them into a new map on each call. A non-REPLACE mode lets a later
 * definition with the same name reuse the earlier definition's table and add or remove items
 * instead of starting over. Keys and literal values are converted to keyType and valueType, which
 * default to String.
 */
package pl.torvitec.core.context.internal.dependencies;

import android.text.TextUtils;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.torvitec.core.context.internal.enhancers.ContextEnhancers;
import pl.torvitec.core.context.internal.helpers.DependenciesHelper;
import pl.torvitec.core.exceptions.TorvitecContextException;

/**
 * Map object definition
 */
public class MapDependency extends AbstractDependency {
    private Mode mode;
    /**
     * In the merge case this is the same table object as the earlier definition's, so edits made
     * here show in both.
     */
    private Map<String,Attribute> items;
    private Class keyType;
    private Class valueType;

    public MapDependency(DependenciesContainer dependencies, DependenciesHelper dependenciesHelper) {
        super(dependencies, dependenciesHelper);
    }

    @Override
    public void setup(Element element) {
        super.setup(element);
        String modeName = element.getAttribute("mode");
        if(!TextUtils.isEmpty(modeName)) {
            // Upper-casing with the English locale lets "remove" match REMOVE whatever the device
            // locale is. An unknown mode name makes valueOf throw.
            mode = Mode.valueOf(modeName.toUpperCase(Locale.ENGLISH));
        } else {
            mode = Mode.REPLACE;
        }

        String keyTypeValue = element.getAttribute("keyType");
        if(!TextUtils.isEmpty(keyTypeValue)) {
            try {
                keyType = Class.forName(keyTypeValue);
            } catch (ClassNotFoundException e) {
                throw new TorvitecContextException("Can not find key type "+keyTypeValue,e);
            }
        } else {
            keyType = String.class;
        }
        String valueTypeValue = element.getAttribute("valueType");
        if(!TextUtils.isEmpty(valueTypeValue)) {
            try {
                valueType = Class.forName(valueTypeValue);
            } catch (ClassNotFoundException e) {
                throw new TorvitecContextException("Can not find value type "+valueTypeValue,e);
            }
        } else {
            valueType = String.class;
        }


        // Merging needs a non-REPLACE mode, a name, and an existing definition under that name,
        // which must also be a map. Attributes left unset here take the earlier definition's
        // values.
        if(mode != Mode.REPLACE && !TextUtils.isEmpty(name) && dependenciesContainer.containsDependency(name)) {
            Dependency existing = dependenciesContainer.getDependency(name);
            if(existing instanceof  MapDependency) {
                items = ((MapDependency)existing).items;
                if(TextUtils.isEmpty(modeName)) {
                    mode = ((MapDependency)existing).mode;
                }
                if(TextUtils.isEmpty(keyTypeValue)) {
                    keyType = ((MapDependency)existing).keyType;
                }
                if(TextUtils.isEmpty(valueTypeValue)) {
                    valueType = ((MapDependency)existing).valueType;
                }
            } else {
                throw new TorvitecContextException(getTypeMismatchErrorMessage(existing));
            }
        } else {
            // REPLACE, an unnamed definition or a new name starts with an empty table.
            items = new ConcurrentHashMap<String,Attribute>();
        }

        // Unlike getElementsByTagName, getChildNodes yields only direct children, so items of
        // nested maps are not picked up.
        NodeList itemList = element.getChildNodes();
        if(itemList.getLength() > 0 ) {
            for(int i=0; i<itemList.getLength(); i++) {
                Node i1 = itemList.item(i);
                if(i1.getNodeType() == Node.ELEMENT_NODE && "item".equals(i1.getNodeName())) {
                    Element e = (Element) i1;
                    Attribute item = new Attribute();
                    if(e.hasAttribute("ref")) { // reference
                        item.setReference(e.getAttribute("ref"));
                    } else if(e.hasAttribute("value")) {
                        item.setValue(e.getAttribute("value"));
                    } else {
                        Collection<Dependency> dependencies = ContextEnhancers.getInstance().enhanceInstance(e);
                        if(dependencies.size() > 1) throw new TorvitecContextException("Attribute cannot contain multiple dependencies");
                        if(dependencies.iterator().hasNext()) {
                            item.setNestedDependency(dependencies.iterator().next());
                        }
                    }
                    // REMOVE deletes by key text and ignores the parsed body. Other modes put the
                    // item, so a repeated key overwrites the earlier one.
                    if(mode == Mode.REMOVE) {
                        items.remove(e.getAttribute("key"));
                    } else {
                        items.put(e.getAttribute("key"),item);
                    }
                }
            }
        }
    }

    @Override
    public void postCreate(String name,Object instance) {
        // nothing to do here
    }

    //region Implementation
    @Override
    public Class getInstanceClass() {
        return Map.class;
    }

    @Override
    public Object createInstance(String name) {
        // ConcurrentHashMap rejects null keys and values, so a reference or conversion that yields
        // null fails here.
        Map result = new ConcurrentHashMap();
        for(Map.Entry<String,Attribute> e : items.entrySet()) {
            Attribute attr = e.getValue();
            Object object;
            if(attr.isReference()) {
                object = dependenciesContainer.getInstance(attr.getReferenceName());
            } else if(attr.isValue()) {
                // "item" is the attribute name the helper receives for every value.
                object = dependenciesHelper.getInstanceFromValue(name,"item",valueType,attr.getValue());
            } else if(attr.isNestedDependency()) {
                object = attr.getNestedDependency().createInstance(name+"."+e.getKey());
            } else {
                throw new TorvitecContextException("Dependency for attribute of "+name+"."+e.getKey()+" cannot be resolved");
            }
            // The key text is converted to keyType on every creation, not once during setup.
            Object key = dependenciesHelper.getInstanceFromValue(name,"key",keyType,e.getKey());
            result.put(key,object);
        }

        return result;
    }
    //endregion

    //region Inner logic
    private String getTypeMismatchErrorMessage(Dependency d) {
        return "Type mismatch. Can not change definition of ["+d.getDependencyTypeName()+"] ("+name+") with definition of ["+getDependencyTypeName()+"]";
    }
    //endregion

    //region Setter/Getters
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setItems(Map<String,Attribute> items) {
        this.items = items;
    }

    public Class getKeyType() {
        return keyType;
    }

    public void setKeyType(Class keyType) {
        this.keyType = keyType;
    }

    public Class getValueType() {
        return valueType;
    }

    public void setValueType(Class valueType) {
        this.valueType = valueType;
    }
    //endregion

    @Override
    public String getDependencyTypeName() {
        return "map";
    }
}
