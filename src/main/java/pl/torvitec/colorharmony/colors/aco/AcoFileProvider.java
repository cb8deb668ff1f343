/*
 * A FileProvider subclass that adds no behaviour of its own.
 */
package pl.torvitec.colorharmony.colors.aco;

import androidx.core.content.FileProvider;

public class AcoFileProvider extends FileProvider {}
