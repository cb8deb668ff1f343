package pl.torvitec.core.ui.template.html;

import android.content.Context;

import com.x5.template.providers.AndroidTemplates;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Loads Chunk templates from Android raw or string resources addressed by resource URI.
 */
public class HtmlTemplateProvider extends AndroidTemplates
{
	/**
	 * Expected template URI prefix
	 */
	private static final String ANDROID_RESOURCE_PREFIX = "android.resource://";

	/**
	 * Application context
	 */
	private Context context;

	public HtmlTemplateProvider( Context context )
	{
		super( context, null );
		this.context = context;
	}

	@Override
	public String loadContainerDoc( String resourceUri ) throws IOException
	{
		// Find resource URI string start
		String uriString = resourceUri.substring( ANDROID_RESOURCE_PREFIX.length() );
		// Find package name in URI
		int prefixEnd = uriString.indexOf( "/" );
		String packageName = uriString.substring( 0, prefixEnd );

		// Find resource type in URI
		uriString = uriString.substring( prefixEnd + 1 );
		prefixEnd = uriString.indexOf( "/" );
		String typeString = uriString.substring( 0, prefixEnd );

		// Find resource name in URI
		uriString = uriString.substring( prefixEnd + 1 );
		// Everything after the type is taken as the resource name.
		String transResName = uriString.substring( 0 );

		InputStream templateStream = null;

		// Use passed resource name to get its identifier
		int resId = context.getResources().getIdentifier( transResName, typeString, packageName );

		// In case of raw file resource
		if( typeString.equals( "raw" ) )
		{
			// Open template stream using obtained resource type
			templateStream = context.getResources().openRawResource( resId );
		}
		// In case of string resource
		else if( typeString.equals( "string" ) )
		{
			// Open template stream from found string
			templateStream = new ByteArrayInputStream( context.getString( resId ).getBytes() );
		}
		else
		{
			// This also covers types whose identifier was looked up above.
			throw new IllegalArgumentException( "Only raw and string resources are allowed" );
		}

		// Read string from stream
		Scanner scan = new Scanner( templateStream ).useDelimiter( "\\A" );

		// The "\\A" delimiter makes the whole stream a single token; an empty resource gives "".
		try
		{
			return scan.hasNext() ? scan.next() : "";
		}
		finally
		{
			// Closing the scanner also closes the underlying template stream
			scan.close();
		}
	}
}
