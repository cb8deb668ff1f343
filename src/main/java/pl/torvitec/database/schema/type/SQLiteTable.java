/*
 * Extends ModelType with what table creation and sync need: create statements, an inheritance
 * strategy, an updated flag and the attributes marked unique.
 */
package pl.torvitec.database.schema.type;

import java.util.List;

import pl.torvitec.database.schema.attribute.ModelAttribute;

public interface SQLiteTable extends ModelType {

    public enum InheritanceType {
        SINGLE_TABLE,
        TABLE_PER_CLASS
    }

    public List<String> getCreateQuery();

    public void setCreateQuery(List<String> queries);

    public InheritanceType getInheritanceType();

    /**
     * SQLiteTableHelper skips tables that report true here.
     */
    public boolean isUpdated();

    public void setUpdated(boolean isUpdated);

    public List<ModelAttribute> getUniqueAttributes();

}
