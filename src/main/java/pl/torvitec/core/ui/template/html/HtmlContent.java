/*
 * Gathers what is needed to render one piece of HTML: either literal markup or a template resource
 * id with its variables, plus images keyed by alias. The nested Builder fills one instance through
 * chained calls, and build() returns that same instance, not a copy. Images given as drawable
 * resources or files are stored as URIs, while bitmaps go to a separate map. Both image maps keep
 * insertion order.
 */
package pl.torvitec.core.ui.template.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.RawRes;
import android.support.annotation.StringRes;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.torvitec.core.utils.Utilities;

/**
 * Html content wrapper
 */
public class HtmlContent
{
	protected int templateId;
	protected String content;
	protected Map<String, Object> variables;
	protected Map<String, Uri> images = new LinkedHashMap<>();
	protected Map<String, Bitmap> bitmaps = new LinkedHashMap<>();

	/**
	 * Protected constructor to ensure using {@link pl.torvitec.core.ui.template.html.HtmlContent.Builder}
	 */
	protected HtmlContent()
	{
	}

	public String getContent()
	{
		return content;
	}

	public int getTemplateId()
	{
		return templateId;
	}

	public Map<String, Object> getVariables()
	{
		return variables;
	}

	public Map<String, Uri> getImages()
	{
		return images;
	}

	public Map<String, Bitmap> getBitmaps()
	{
		return bitmaps;
	}

	/**
	 * Builder to ensure proper HtmlContent wrapper initializing
	 */
	public static class Builder
	{
		protected HtmlContent htmlContent;
		protected Context context;

		public Builder( Context context )
		{
			this.context = context;
			htmlContent = new HtmlContent();
		}

		public Builder withContent( String content )
		{
			htmlContent.content = content;
			return this;
		}

		public Builder withContent( @RawRes @StringRes int templateId )
		{
			htmlContent.templateId = templateId;
			return this;
		}

		public Builder withVariable( String variable, Object value )
		{
			// The variables map is created on the first call, so it stays null if no variable or
			// map is ever given.
			if( htmlContent.variables == null )
				htmlContent.variables = new LinkedHashMap<>();
			htmlContent.variables.put( variable, value );

			return this;
		}

		public Builder withContent( @RawRes @StringRes int templateId, Map<String, Object> variables )
		{
			htmlContent.templateId = templateId;
			// Replaces the whole variables map, dropping any added earlier by withVariable; later
			// withVariable calls put into the passed map itself.
			htmlContent.variables = variables;
			return this;
		}

		public Builder withImage( String alias, @DrawableRes int resId )
		{
			htmlContent.images.put( alias, Utilities.resourceToUri( context, resId ) );
			return this;
		}

		public Builder withImage( String alias, File file )
		{
			htmlContent.images.put( alias, Uri.fromFile( file ) );
			return this;
		}

		public Builder withImage( String alias, Bitmap bitmap )
		{
			htmlContent.bitmaps.put( alias, bitmap );
			return this;
		}

		public HtmlContent build()
		{
			return htmlContent;
		}
	}

}
