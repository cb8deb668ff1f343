package pl.torvitec.core.context.internal.dependencies;

/**
 * Describes one collection item as a literal value, a reference to another instance by name, or a
 * nested dependency. The kind comes from the reference flag together with whether a nested
 * dependency is present: setNestedDependency also sets the flag, so a nested item is "flag set and
 * dependency present". A new Attribute with nothing set counts as a value whose content is null.
 */
public class Attribute {
    private boolean reference;
    private String value;
    private Dependency nestedDependency;

    public String getReferenceName() {
        if (isReference()) {
            return value;
        }
        return null;
    }

    public String getValue() {
        if (isValue()) {
            return value;
        }
        return null;
    }

    public Dependency getNestedDependency() {
        if (isNestedDependency()) {
            return nestedDependency;
        }
        return null;
    }

    /**
     * A set flag only means a name reference while no nested dependency is attached.
     */
    public boolean isReference() {
        return nestedDependency == null && reference;
    }

    public boolean isValue() {
        return nestedDependency == null && !reference;
    }

    public boolean isNestedDependency() {
        return nestedDependency != null && reference;
    }

    public void setValue(String value) {
        this.value = value;
        this.reference = false;
    }

    public void setReference(String value) {
        this.value = value;
        this.reference = true;
    }

    public void setNestedDependency(Dependency dependency) {
        this.nestedDependency = dependency;
        this.reference = true;
    }

    @Override
    public boolean equals(Object obj) {
        // The argument's kind decides the comparison, and both sides must be of that kind. Values
        // compare by string, references by name, and nested dependencies by dependency name. A
        // null value or name is never equal to anything, not even to itself.
        if (obj instanceof Attribute) {
            Attribute attr = (Attribute) obj;
            if (attr.isValue()) {
                return isValue() && getValue() != null && getValue().equals(attr.getValue());
            } else if (attr.isReference()) {
                return isReference() && getReferenceName() != null &&
                        getReferenceName().equals(attr.getReferenceName());
            } else if (attr.isNestedDependency()) {
                return isNestedDependency() && getNestedDependency() != null &&
                        attr.getNestedDependency() != null &&
                        getNestedDependency().getName() != null &&
                        getNestedDependency().getName().equals(attr.getNestedDependency().getName());
            }
        }

        return false;
    }
}
