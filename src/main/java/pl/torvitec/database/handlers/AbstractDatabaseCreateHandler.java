package pl.torvitec.database.handlers;

import pl.torvitec.core.handlers.Handler;

/**
 * Handler for creating database.
 */
public abstract class AbstractDatabaseCreateHandler implements Handler<Void> {

}
