/* Stand-in for Realm's io.realm API: an in-memory object store for running the app on a desktop JVM (Robolectric). Only the members the app calls. */
package io.realm;

public interface ObjectChangeSet {
    /** True when the notification reports that the object was deleted. */
    boolean isDeleted();
}
