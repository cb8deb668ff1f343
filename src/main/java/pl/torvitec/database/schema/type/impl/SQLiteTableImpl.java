/*
 * Adds table state to ModelTypeImpl: create statements, an inheritance type, an updated flag that
 * starts false, and a cached list of unique attributes.
 */
package pl.torvitec.database.schema.type.impl;

import java.util.ArrayList;
import java.util.List;

import pl.torvitec.database.schema.attribute.ModelAttribute;
import pl.torvitec.database.schema.type.SQLiteTable;

public class SQLiteTableImpl extends ModelTypeImpl implements SQLiteTable {

    private List<String> createQuery;
    private InheritanceType inheritanceType;
    private List<ModelAttribute> uniqueColumns;
    private boolean updated = false;

    @Override
    public List<String> getCreateQuery() {
        return createQuery;
    }

    @Override
    public void setCreateQuery(List<String> createQuery) {
        this.createQuery = createQuery;
    }

    public InheritanceType getInheritanceType() {
        return inheritanceType;
    }

    public void setInheritanceType(InheritanceType inheritanceType) {
        this.inheritanceType = inheritanceType;
    }

    @Override
    public boolean isUpdated() {
        return updated;
    }

    @Override
    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    @Override
    public List<ModelAttribute> getUniqueAttributes() {
        // Built on first call and cached. For example, if id and email are unique at that point, a
        // unique code attribute added later is not returned.
        if (uniqueColumns == null) {
            uniqueColumns = new ArrayList<>();
            for (ModelAttribute column : getAttributes()) {
                if (column.isPropertyTrue("unique")) {
                    uniqueColumns.add(column);
                }
            }
        }
        return uniqueColumns;
    }

}
