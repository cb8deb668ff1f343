/*
 * A named marker that can only be made through forName, because the constructor is private;
 * getName and toString both return that name.
 */
package pl.torvitec.database.queries;

/**
 * Used for binding values to {@link CompiledQuery}.
 */

public final class Placeholder {
    private String name;

    private Placeholder(String name) {
        this.name = name;
    }

    public static Placeholder forName(String name) {
        return new Placeholder(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
