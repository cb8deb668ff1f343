package pl.torvitec.database.enhancers;

import pl.torvitec.core.enhancers.Enhancer;
import pl.torvitec.database.schema.type.ModelType;

/**
 * Enhancer called when SQL tables are created.
 */
public abstract class AbstractTableCreatedEnhancer implements Enhancer<String[], ModelType> {

}
