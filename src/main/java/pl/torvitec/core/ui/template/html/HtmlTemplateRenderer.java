package pl.torvitec.core.ui.template.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.RawRes;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.x5.template.Chunk;
import com.x5.template.Theme;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.xml.sax.XMLReader;

import pl.torvitec.core.logger.Log;
import pl.torvitec.core.ui.template.Renderer;
import pl.torvitec.core.utils.Utilities;
import pl.torvitec.media.services.MediaService;

/**
 * Renders Chunk templates, optionally to Spanned text with custom tags and images.
 */
public class HtmlTemplateRenderer implements Renderer
{

	/**
	 * Application context
	 */
	private Context context;
	/**
	 * X5 HTML template provider used to load templates from Android resources
	 */
	private HtmlTemplateProvider htmlTemplateProvider;
	/**
	 * List of handlers for unsupported HTML tags
	 */
	private Map<String, Html.TagHandler> tagHandlerMap;
	/**
	 * Bitmap media service
	 */
	private MediaService bitmapService;

	/**
	 * Protected constructor
	 */
	protected HtmlTemplateRenderer()
	{
	}

	/**
	 * A new Theme is built on every call, from the template's resource URI.
	 */
	@Override
	public String render( @RawRes @StringRes int templateId, Map<String, Object> variables )
	{
		// Get template chunk
		Chunk page = new Theme( htmlTemplateProvider ).makeChunk( Utilities.resourceToUri( context, templateId )
				.toString(), "" );
		// Put variables into chunk to ensure proper parsing
		page.putAll( variables );

		// Return generated and replaced content
		return page.toString();
	}

	/**
	 * Render template and return result as a {@link android.text.Spanned} object
	 *
	 * @param templateId HTML template resource identifier
	 * @param variables List of variables
	 */
	public Spanned renderSpanned( @RawRes @StringRes int templateId, Map<String, Object> variables )
	{
		// tagHandlerMap must be set before this is used; tags without an entry are ignored by this
		// handler.
		return Html.fromHtml( render( templateId, variables ), null, new Html.TagHandler()
		{
			@Override
			public void handleTag( boolean opening, String tag, Editable output, XMLReader xmlReader )
			{
				if( tagHandlerMap.containsKey( tag ) )
					tagHandlerMap.get( tag ).handleTag( opening, tag, output, xmlReader );
			}
		} );
	}

	/**
	 * Render HTML content. Returns null when there is no content to render
	 */
	public Spanned renderSpanned( final HtmlContent content )
	{
		// Literal content wins. The template is rendered only when the content is empty and the
		// template id is non-zero.
		String html;

		if( TextUtils.isEmpty( content.getContent() ) && content.getTemplateId() != 0 )
			html = render( content.getTemplateId(), content.getVariables() );
		else
			html = content.getContent();

		// Returns null when neither content nor template produced text.
		if( !TextUtils.isEmpty( html ) )
			return Html.fromHtml( html, new Html.ImageGetter()
			{
				@Override
				public Drawable getDrawable( String source )
				{
					// Images are looked up by alias in order: URI images, then bitmaps, then the
					// bitmap service.
					try
					{
						// If passed image is in previous added images
						if( content.getImages().containsKey( source ) )
						{
							Uri sourceUri = content.getImages().get( source );
							InputStream stream = context.getContentResolver().openInputStream( sourceUri );
							try
							{
								return Drawable.createFromStream( stream, sourceUri.toString() );
							}
							finally
							{
								if( stream != null )
									stream.close();
							}
						}
						// If passed image is in previous added bitmaps
						if( content.getBitmaps().containsKey( source ) )
						{
							return new BitmapDrawable( context.getResources(), content.getBitmaps().get( source ) );
						}
						// Otherwise look the image up in the bitmap service
						Object mediaObject = bitmapService.getMedia( source );
						// This guards against the service returning something other than a Bitmap.
						if( mediaObject instanceof Bitmap )
							return new BitmapDrawable( context.getResources(), (Bitmap) mediaObject );
					}
					catch( IOException e )
					{
						// The image is only logged as unreadable; null is returned for it.
						Log.e( getClass().getSimpleName(), "Can not access image identified by " + source );
					}
					return null;
				}
			}, new Html.TagHandler()
			{
				@Override
				public void handleTag( boolean opening, String tag, Editable output, XMLReader xmlReader )
				{
					if( tagHandlerMap.containsKey( tag ) )
						tagHandlerMap.get( tag ).handleTag( opening, tag, output, xmlReader );
				}
			} );
		else
			return null;
	}

	/**
	 * Sets rendering context
	 *
	 * @param context Rendering context
	 */
	public void setContext( Context context )
	{
		this.context = context;
	}

	/**
	 * Sets HTML template provider
	 *
	 * @param htmlTemplateProvider HTML template provider
	 */
	public void setHtmlTemplateProvider( HtmlTemplateProvider htmlTemplateProvider )
	{
		this.htmlTemplateProvider = htmlTemplateProvider;
	}

	/**
	 * Sets handler for unsupported HTML tags
	 *
	 * @param tagHandlerMap Unsupported HTML tags handlers map
	 */
	public void setTagHandlerMap( Map<String, Html.TagHandler> tagHandlerMap )
	{
		this.tagHandlerMap = tagHandlerMap;
	}

	/**
	 * Sets bitmap service implementation provider. The generic parameter is left out, so a wrongly specialized
	 * service may lead to a ClassCastException upon usage.
	 *
	 * @param bitmapService Bitmap service
	 */
	public void setBitmapService( MediaService bitmapService )
	{
		this.bitmapService = bitmapService;
	}

}
