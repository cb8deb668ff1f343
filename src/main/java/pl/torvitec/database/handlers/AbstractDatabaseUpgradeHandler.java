package pl.torvitec.database.handlers;

import pl.torvitec.core.handlers.Handler;

/**
 * Handles upgrading the schema, takes old version.
 */
public abstract class AbstractDatabaseUpgradeHandler implements Handler<Integer> {

}
