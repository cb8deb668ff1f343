/*
 * Builds a collection instance from a definition whose item children are values, references or
 * nested dependencies. In REPLACE mode, which is the default, each definition starts a new item
 * list. In APPEND or REMOVE mode a definition of the same name that is already registered lends
 * its item collection, and new items are added to it or removed from it. createInstance(String)
 * resolves the stored items in order into a new collection; subclasses choose the collection kind
 * and which other dependencies count as compatible.
 */
package pl.torvitec.core.context.internal.dependencies;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.torvitec.core.context.internal.enhancers.ContextEnhancers;
import pl.torvitec.core.context.internal.helpers.DependenciesHelper;
import pl.torvitec.core.exceptions.TorvitecContextException;

/**
 * Dependency builder for collections.
 * It is able to handle xml-based definition as well annotation-based
 * It is able to create collection in following modes:
 * <ul>
 * <li>Replace - collection instance will be replaced in every definition</li>
 * <li>Append - older collection instances will be appended with new one items</li>
 * <li>Remove - items will be removed from original list</li>
 * </ul>
 *
 * @see Dependency
 * @see DependenciesContainer
 * @see AbstractDependency
 */
public abstract class CollectionDependency extends AbstractDependency {
    /**
     * In APPEND and REMOVE modes this may be the same collection object as an earlier
     * definition's, so changing it also changes that definition.
     */
    private Collection<Attribute> items;
    private Mode mode;
    /**
     * The element type used to convert literal item values; String when the type attribute is
     * absent.
     */
    private Class collectionType;

    public CollectionDependency(DependenciesContainer dependenciesContainer,
            DependenciesHelper dependenciesHelper) {
        super(dependenciesContainer, dependenciesHelper);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setup(Element definition) {
        super.setup(definition);
        String modeStr = definition.getAttribute("mode");
        if (!TextUtils.isEmpty(modeStr)) {
            mode = Mode.valueOf(modeStr.toUpperCase(Locale.ENGLISH));
        } else {
            mode = Mode.REPLACE;
        }

        String type = definition.getAttribute("type");
        if (!TextUtils.isEmpty(type)) {
            try {
                collectionType = Class.forName(type);
            } catch (ClassNotFoundException e) {
                throw new TorvitecContextException("Can not find type " + type, e);
            }
        } else {
            collectionType = String.class;
        }

        // Reuse happens only in a non-REPLACE mode, with a non-empty name that the container
        // already holds. Otherwise a new empty collection is used.
        if (mode != Mode.REPLACE && !TextUtils.isEmpty(name) &&
                dependenciesContainer.containsDependency(name)) {
            Dependency existing = dependenciesContainer.getDependency(name);
            if (existing instanceof CollectionDependency && checkInstance(existing)) {
                CollectionDependency existingC = (CollectionDependency) existing;
                items = existingC.items;
                // Mode, type and scope that this definition leaves unset are taken from the
                // existing definition.
                if (TextUtils.isEmpty(modeStr)) {
                    mode = existingC.mode;
                }

                if (TextUtils.isEmpty(type)) {
                    collectionType = existingC.collectionType;
                }

                if (scope == null) {
                    scope = existingC.scope;
                }
            } else {
                // An existing dependency of the same name that is not a compatible collection is
                // rejected.
                throw new TorvitecContextException(getTypeMismatchErrorMessage(existing));
            }
        } else {
            items = createInstance();
        }
        // Collects the item elements directly below the definition, in document order.
        NodeList itemsElements = definition.getChildNodes();
        if (itemsElements.getLength() > 0) {
            for (int i = 0; i < itemsElements.getLength(); i++) {
                Node itemNode = itemsElements.item(i);
                // Only element children named "item" count; text, whitespace and other elements
                // are skipped.
                if (itemNode.getNodeType() == Node.ELEMENT_NODE &&
                        "item".equals(itemNode.getNodeName())) {
                    Element itemElement = (Element) itemNode;
                    Attribute item = new Attribute();
                    // "ref" takes precedence over "value". Only an item with neither is turned
                    // into a nested dependency. If that produces no dependency, the item stays a
                    // value item holding null.
                    if (itemElement.hasAttribute("ref")) {
                        item.setReference(itemElement.getAttribute("ref"));
                    } else if (itemElement.hasAttribute("value")) {
                        item.setValue(itemElement.getAttribute("value"));
                    } else {
                        Collection<Dependency> dependencies =
                                ContextEnhancers.getInstance().enhanceInstance(itemElement);
                        if (dependencies.size() > 1) {
                            throw new TorvitecContextException(
                                    "Attribute cannot contain multiple dependencies");
                        } else if (dependencies.iterator().hasNext()) {
                            item.setNestedDependency(dependencies.iterator().next());
                        }
                    }

                    if (mode == Mode.REMOVE) {
                        // Removal goes through a copy, so removing from items does not break the
                        // iteration. Each copy entry equal to the item removes one match, so
                        // removing value "a" from [a, b, a] leaves [b].
                        Collection<Attribute> targetItems = createInstance();
                        targetItems.addAll(items);
                        for (Attribute targetItem : targetItems) {
                            if (targetItem.equals(item)) {
                                items.remove(targetItem);
                            }
                        }
                    } else {
                        items.add(item);
                    }
                }
            }
        }
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setItems(Collection<Attribute> items) {
        this.items = items;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object createInstance(String name) {
        // A new collection is built on every call, with items resolved in stored order. idx names
        // nested instances, so the third nested item of "list" is created as "list[2]".
        Collection instances = createInstance();
        int idx = 0;
        for (Attribute item : items) {
            Object instance;
            if (item.isReference()) {
                instance = dependenciesContainer.getInstance(item.getReferenceName());
            } else if (item.isValue()) {
                instance = dependenciesHelper.
                        getInstanceFromValue(name, "item", collectionType, item.getValue());
            } else if (item.isNestedDependency()) {
                instance = item.getNestedDependency().createInstance(name + "[" + idx + "]");
            } else {
                // Reached only when an attribute matches none of the three kinds.
                throw new TorvitecContextException(
                        "Dependency for attribute of " + name + "[" + idx + "] cannot be resolved");
            }
            instances.add(instance);
            idx++;
        }
        return instances;
    }

    @SuppressWarnings("unchecked")
    public CollectionDependency mergeDependencies(Dependency dependency) {
        if (dependency != null && mode != Mode.REPLACE) {
            if (dependency instanceof CollectionDependency && checkInstance(dependency)) {
                CollectionDependency collectionDependency = (CollectionDependency) dependency;
                Collection<Attribute> targetItems = collectionDependency.items;
                if (mode == Mode.APPEND) {
                    targetItems.addAll(items);
                } else if (mode == Mode.REMOVE) {
                    targetItems.removeAll(items);
                }

                return collectionDependency;
            } else {
                throw new TorvitecContextException(getTypeMismatchErrorMessage(dependency));
            }
        }

        return this;
    }

    private String getTypeMismatchErrorMessage(Dependency dependency) {
        return "Type mismatch. Can not change definition of [" +
                dependency.getDependencyTypeName() + "] (" + name + ") with definition of [" +
                getDependencyTypeName() + "]";
    }

    public Class getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(Class collectionType) {
        this.collectionType = collectionType;
    }

    public Mode getMode() {
        return mode;
    }

    public Collection<Attribute> getItems() {
        return items;
    }

    /**
     * Decides whether another dependency's collection is of a kind compatible with this one's.
     */
    protected abstract boolean checkInstance(Dependency dependency);

    /**
     * Returns an empty collection of the subclass's kind. It is used for item storage, for the
     * removal copy and for each built instance.
     */
    protected abstract Collection createInstance();

    /**
     * Collections need no post-creation step.
     */
    @SuppressWarnings("unused")
    public void postCreate(String name, Object instance) {

    }
}
