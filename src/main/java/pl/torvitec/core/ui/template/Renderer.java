/*
 * Turns a template resource plus named variables into rendered text.
 */
package pl.torvitec.core.ui.template;

import android.support.annotation.RawRes;

import java.util.Map;

public interface Renderer
{
	String render( @RawRes int templateId, Map<String, Object> variables );
}
