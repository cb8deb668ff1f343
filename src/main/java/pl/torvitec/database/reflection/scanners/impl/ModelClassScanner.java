/*
 * Specialises the package subclass scanner by fixing the two key strings it passes up, so callers
 * supply only the context, package, superclass, version and cache flag.
 */
package pl.torvitec.database.reflection.scanners.impl;

import android.content.Context;

import pl.torvitec.core.reflection.scanners.impl.SubclassesInPackageScannerWithCache;

public class ModelClassScanner extends SubclassesInPackageScannerWithCache {

	/**
	 * These keys go to the superclass constructor in this order, the classes key before the
	 * version key.
	 */
	private static final String PREFS_MODEL_SCAN_CLASSES = "_database_model_scan_classes";
	private static final String PREFS_MODEL_SCAN_VERSION = "_database_model_scan_version";

	public ModelClassScanner(Context context, String packageName, Class superclass, int version, boolean useCache) {
		super(context, packageName, superclass, PREFS_MODEL_SCAN_CLASSES, PREFS_MODEL_SCAN_VERSION, version, useCache);
	}
}
