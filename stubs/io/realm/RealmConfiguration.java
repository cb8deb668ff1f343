/* Stand-in for Realm's io.realm API: an in-memory object store for running the app on a desktop JVM (Robolectric). Only the members the app calls. */
package io.realm;

/** Names a store (data is kept per name, process-wide) and its schema version and migration. */
public class RealmConfiguration {
    final String name;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder b) {
        name = b.name;
        schemaVersion = b.schemaVersion;
        migration = b.migration;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        public Builder name(String name) {
            if (name == null || name.isEmpty()) throw new IllegalArgumentException("A non-empty filename must be provided");
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) throw new IllegalArgumentException("A non-null migration must be provided");
            this.migration = migration;
            return this;
        }

        /** Accepted; this stand-in does not police the UI thread. */
        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        /** Accepted; this stand-in does not police the UI thread. */
        public Builder allowQueriesOnUiThread(boolean allow) {
            return this;
        }

        /** No-op: there is no file to compact. */
        public Builder compactOnLaunch() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
