/*
 * Common contract for class scanners: scan returns the set of classes found.
 */
package pl.torvitec.core.reflection.scanners;

import java.util.Set;

public interface Scanner
{
    Set<Class> scan();
}
