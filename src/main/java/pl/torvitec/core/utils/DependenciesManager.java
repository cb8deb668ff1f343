/*
 * Keeps a graph of objects in which each object can require others, and lists them in requirement
 * order. Every object gets a DependencyNode, kept in a set of all nodes and attached under a root
 * node whose object is null. addDependency moves a child from the root to its named parent, which
 * joins the root itself if it is new. getAllObjects walks down from the root so that required
 * objects come before the objects that need them, and getAllObjectsReversed gives the opposite
 * order.
 */
package pl.torvitec.core.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DependenciesManager<T> {
    /**
     * Holds a null object and is never added to the dependencies set; objects with no parent hang
     * from it, and it has no required nodes of its own.
     */
    protected DependencyNode hierarchyRoot = new DependencyNode(null);

    /**
     * The insertion-ordered set of all nodes except the root, searched in order by
     * findDependencyClass.
     */
    protected Set<DependencyNode> dependencies = new LinkedHashSet<>();

    /**
     * Scans the nodes one by one and returns the first whose object matches through isEquals, or
     * null when none does.
     */
    public DependencyNode findDependencyClass(T object) {
        for (DependencyNode node : dependencies) {
            if (isEquals(object, node.getObject())) {
                return node;
            }
        }
        return null;
    }

    protected boolean isEquals(T object, T nodeObject) {
        return nodeObject.equals(object);
    }

    /**
     * Returns the existing node for the object, or creates one, registers it and links it both
     * ways to the root, so a new object starts out with no parent.
     */
    public DependencyNode getDependency(T object) {
        DependencyNode node = findDependencyClass(object);
        if (node != null) {
            return node;
        }

        node = new DependencyNode(object);
        hierarchyRoot.getDependentObjects().add(node);
        node.getRequiredObjects().add(hierarchyRoot);
        dependencies.add(node);
        return node;
    }

    public void addObject(T object) {
        addDependency(null, object);
    }

    /**
     * A child can get more than one parent by repeated calls, because only its link to the root is
     * removed. For example, addDependency(A, B) on an empty manager creates B under the root, then
     * A under the root, then moves B under A.
     */
    public void addDependency(T parent, T child) {
        DependencyNode node = getDependency(child);
        DependencyNode parentNode;
        if (parent != null) {
            parentNode = getDependency(parent);
            // Cuts the child's two-way link to the root so it is reached only through its parent
            // and not twice from the top.
            hierarchyRoot.getDependentObjects().remove(node);
            node.getRequiredObjects().remove(hierarchyRoot);
        } else {
            parentNode = hierarchyRoot;
        }
        parentNode.getDependentObjects().add(node);
        node.getRequiredObjects().add(parentNode);
    }

    public Set<T> getAllDependencies(T object) {
        return getAllDependencies(getDependency(object));
    }

    /**
     * Collects every ancestor, the farthest first. With A under the root, B under A and C under B,
     * a call for C recurses through B to A and returns {A, B}.
     */
    public Set<T> getAllDependencies(DependencyNode node) {
        Set<T> set = new LinkedHashSet<>();
        for (DependencyNode requiredNode : node.getRequiredObjects()) {
            // Only the root has an empty required set, so this skips the root and leaves its null
            // object out of the result.
            if (!requiredNode.getRequiredObjects().isEmpty()) {
                // Goes through the object-taking overload, which looks the node up again through
                // getDependency.
                set.addAll(getAllDependencies(requiredNode.getObject()));
                set.add(requiredNode.getObject());
            }
        }
        return set;
    }

    /**
     * Adds all direct children first and then each child's descendants, so a node's objects come
     * before those of the next level down, and the set removes repeats.
     */
    public Set<T> getAllDependentObjects(DependencyNode node) {
        Set<T> set = new LinkedHashSet<>();
        for (DependencyNode dependentNode : node.getDependentObjects()) {
            if (dependentNode.getObject() != null) {
                set.add(dependentNode.getObject());
            }
        }
        for (DependencyNode dependentNode : node.getDependentObjects()) {
            set.addAll(getAllDependentObjects(dependentNode));
        }
        return set;
    }

    public Set<T> getAllObjects() {
        return getAllDependentObjects(hierarchyRoot);
    }

    /**
     * Gives objects that depend on others before the objects they require.
     */
    public Set<T> getAllObjectsReversed() {
        Set<T> allObjects = getAllObjects();
        List<T> list = new ArrayList<>(allObjects);
        Collections.reverse(list);
        return new LinkedHashSet<>(list);
    }

    /**
     * An inner class, so each node shares the manager's T type.
     */
    public class DependencyNode {
        private T object;
        private Set<DependencyNode> dependentObjects;
        private Set<DependencyNode> requiredObjects;

        public DependencyNode(T object) {
            this.object = object;
        }

        public T getObject() {
            return object;
        }

        /**
         * Both sets are created on first access, so a node that is never linked allocates no
         * collections.
         */
        public Set<DependencyNode> getDependentObjects() {
            if (dependentObjects == null) {
                dependentObjects = new LinkedHashSet<>();
            }
            return dependentObjects;
        }

        public Set<DependencyNode> getRequiredObjects() {
            if (requiredObjects == null) {
                requiredObjects = new LinkedHashSet<>();
            }
            return requiredObjects;
        }
    }
}
