package pl.torvitec.core.ui.services;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.torvitec.core.reflection.ReflectionUtils;
import pl.torvitec.core.ui.exceptions.InvalidViewBindException;
import pl.torvitec.core.ui.views.BindableView;
import pl.torvitec.core.ui.views.MultiTypeBindableView;
import pl.torvitec.core.ui.views.factories.LegacyBindableViewFactory;

/**
 * Binds views to values on an owner object through paths such as "address.city", using a getter
 * and setter pair when both exist and the field otherwise.
 */
public class DataBindingService {

	/**
	 * Field paths pattern
	 */
	private Pattern pathPattern = Pattern.compile( "[^.]+" );

	/**
	 * Protected constructor
	 */
	protected DataBindingService()
	{
	}

	/**
	 * Load data from specified <tt>path</tt>. When path <tt>path</tt> is not specified, will try to get path from {@link
	 * BindableView} name. Load operation is executed on general {@link View} object, so it able to use legacy {@link
	 * BindableView} implementations by using {@link LegacyBindableViewFactory}. Remember that if service does not have
	 * found any {@link BindableView} compatible with actually return view, nothing happen
	 *
	 * @param owner Owner bind object
	 * @param view Actual bind view
	 * @param path Field bind path
	 * @throws java.lang.IllegalAccessException Thrown when some exception accessing given bind object
	 * @throws pl.torvitec.core.ui.exceptions.InvalidViewBindException Thrown when some exception occurs accessing
	 * object fields or actual <tt>BindableView</tt> is not compatible with found field type
	 */
	public void loadData( @NonNull final Object owner, final View view, final String path ) throws IllegalAccessException
	{
		// If view is in fact BindableView
		if( view instanceof BindableView )
		{
			// Delegate call to proper loadData() method
			loadData( owner, (BindableView) view, path );
		}
		else
		{
			// Search for factory for given view and delegate to proper loadData() method only if compatible factory was
			// found
			BindableView bindableView = legacyBindableViewFactory.getBindableView( view, path );
			// A null result means the factory knows no bindable wrapper for this view, so the call
			// does nothing. setLegacyBindableViewFactory must have been called before any plain
			// View reaches this branch.
			if( bindableView != null )
				loadData( owner, bindableView, path );
		}
	}

	/**
	 * Load data from specified <tt>path</tt>. When path <tt>path</tt> is not specified, will try to get path from {@link
	 * BindableView} name
	 *
	 * @param owner Owner bind object
	 * @param view Actual bind view
	 * @param path Field bind path
	 * @throws java.lang.IllegalAccessException Thrown when some exception accessing given bind object
	 * @throws pl.torvitec.core.ui.exceptions.InvalidViewBindException Thrown when some exception occurs accessing
	 * object fields or actual <tt>BindableView</tt> is not compatible with found field type
	 */
	public void loadData( @NonNull final Object owner, final BindableView view, String path ) throws IllegalAccessException
	{
		// A non-empty path wins over the view's bind name. If both are empty, the bind cannot be
		// resolved and an exception is thrown.
		if( TextUtils.isEmpty( path ) )
		{
			if( TextUtils.isEmpty( view.getBindName() ) )
				throw new InvalidViewBindException( "View bind name is not defined" );
			path = view.getBindName();
		}
		// Find bind data
		BindData bindData = findBindData( path, owner );

		// Null means the path had no element or some intermediate value in it was null; the view
		// is then left untouched.
		if( bindData != null )
		{
			// The value is read before the compatibility check, so a getter runs even when the
			// view is then rejected.
			Object value = getValue( bindData );
			// This is the declared type of the field or accessor pair, not the runtime class of
			// the value, so a null value is still type-checked.
			Class valueType = bindData.type;

			// If we deal with multi type view
			if( view instanceof MultiTypeBindableView )
			{
				// Cast view to MultiTypeBindableView
				MultiTypeBindableView multiTypeBindableView = (MultiTypeBindableView) view;

				// If found view is not compatible with found data throw exception
				if( !multiTypeBindableView.isCompatible( valueType ) )
				{
					// The view decides per type through isCompatible, instead of through a single
					// bind type.
					throw new InvalidViewBindException( "View is incompatible with field type - " + path );
				}

				// Delegate loading to the view
				multiTypeBindableView.setCompatibleData( valueType, value );
			}
			// In case of simple view
			else
			{
				// Check if view is compatible with bind field
				if( !view.getBindType().isAssignableFrom( valueType ) )
				{
					// The view's bind type must equal the field type or be a supertype of it. A
					// view bound to Object accepts any field, while a view bound to String rejects
					// an Object field.
					throw new InvalidViewBindException( "View is incompatible with field type - " + path );
				}
				// Delegate loading to the view
				view.setData( value );
			}
		}
	}

	/**
	 * Load data from specified view data path defined by view bind name. This will work for Group Views that handles
	 * bound data from its owned children
	 *
	 * @param owner Owner bind object
	 * @param view Actual bind view
	 * @throws java.lang.IllegalAccessException Thrown when some exception accessing given bind object
	 * @throws pl.torvitec.core.ui.exceptions.InvalidViewBindException Thrown when some exception occurs accessing
	 * object fields or actual <tt>BindableView</tt> is not compatible with found field type
	 */
	public void loadData( @NonNull final Object owner, final BindableView view ) throws IllegalAccessException
	{
		// A null path makes the three-argument overload fall back to the view's bind name.
		loadData( owner, view, null );
	}

	/**
	 * Store data from specified <tt>path</tt>. When path <tt>path</tt> is not specified, will try to get path from {@link
	 * BindableView} name. Store operation is executed on general {@link View} object, so it able to use legacy {@link
	 * BindableView} implementations by using {@link LegacyBindableViewFactory}. Remember that if service does not have
	 * found any {@link BindableView} compatible with actually return view, nothing happen
	 *
	 * @param owner Owner bind object
	 * @param view Actual bind view
	 * @param path Field bind path
	 * @throws java.lang.IllegalAccessException Thrown when some exception accessing given bind object
	 * @throws pl.torvitec.core.ui.exceptions.InvalidViewBindException Thrown when some exception occurs accessing
	 * object fields or actual <tt>BindableView</tt> is not compatible with found field type
	 */
	public void storeData( @NonNull final Object owner, final View view, final String path ) throws IllegalAccessException
	{
		// If view is in fact BindableView
		if( view instanceof BindableView )
		{
			// Delegate call to proper storeData() method
			storeData( owner, (BindableView) view, path );
		}
		else
		{
			// Search for factory for given view and delegate to proper storeData() method only if compatible factory
			// was found
			BindableView bindableView = legacyBindableViewFactory.getBindableView( view, path );
			// A null result means no wrapper matches this view, so nothing is stored.
			if( bindableView != null )
				storeData( owner, bindableView, path );
		}
	}

	/**
	 * Store data from specified view data path defined by passed <tt>path</tt> string. If path <tt>path</tt> is not
	 * specified, will try to get path defined by view bind name
	 *
	 * @param owner Owner bind object
	 * @param view Actual bind view
	 * @param path Field bind path
	 * @throws java.lang.IllegalAccessException Thrown when some exception accessing given bind object
	 * @throws pl.torvitec.core.ui.exceptions.InvalidViewBindException Thrown when some exception occurs accessing
	 * object fields or actual <tt>BindableView</tt> is not compatible with found field type
	 */
	public void storeData( @NonNull final Object owner, final BindableView view, String path ) throws IllegalAccessException
	{
		// If view is editable
		if( view.isEditable() )
		{
			// If the path is not specified
			if( TextUtils.isEmpty( path ) )
			{
				// If view name is not specified
				if( TextUtils.isEmpty( view.getBindName() ) )
					// Throw exception with information
					throw new InvalidViewBindException( "View bind name is not defined" );

				// Same path rule as loading: an explicit path first, then the bind name, otherwise
				// an exception.
				path = view.getBindName();
			}

			// Find bind data
			BindData bindData = findBindData( path, owner );

			// Null means an intermediate value on the path is null, so there is no object to write
			// into and nothing is stored.
			if( bindData != null )
			{
				// The view's value is written as-is, so it must fit the setter parameter or field
				// type that reflection expects.
				Class valueType = bindData.type;
				Object value;

				// In case of multi type compatible view
				if( view instanceof MultiTypeBindableView )
				{
					// Cast view to MultiTypeBindableView
					MultiTypeBindableView multiTypeBindableView = (MultiTypeBindableView) view;

					// A multi-type view can be editable overall yet read-only for this type. It
					// then returns quietly, before the compatibility check, so no exception is
					// thrown even for an incompatible type.
					if( !multiTypeBindableView.isEditable( valueType ) )
						return;

					// If found field type is not compatible with the view
					if( !multiTypeBindableView.isCompatible( valueType ) )
						// Throw exception with information
						throw new InvalidViewBindException( "View is incompatible with field type - " + path );

					// Get data for the field type
					value = multiTypeBindableView.getCompatibleData( valueType );
				}
				else
				{
					// If class is not compatible throw exception
					if( !view.getBindType().isAssignableFrom( valueType ) )
						throw new InvalidViewBindException( "View is incompatible with field type - " + path );
					// Get view data
					value = view.getData();
				}

				// Store view data into bind object
				setValue( bindData, value );
			}
		}
	}

	/**
	 * Store data from specified view data path defined by view bind name. This will work for Group Views that handles
	 * bound data from its owned children
	 *
	 * @param owner Owner bind object
	 * @param view Actual bind view
	 * @throws java.lang.IllegalAccessException Thrown when some exception accessing given bind object
	 * @throws pl.torvitec.core.ui.exceptions.InvalidViewBindException Thrown when some exception occurs accessing
	 * object fields or actual <tt>BindableView</tt> is not compatible with found field type
	 */
	public void storeData( @NonNull final Object owner, final BindableView view ) throws IllegalAccessException
	{
		// A null path resolves to the view's bind name.
		storeData( owner, view, null );
	}

	/**
	 * Find bind data for specified path
	 *
	 * @param path Bind path
	 * @param owner Bind object owner
	 * @return Found bind data
	 * @throws java.lang.IllegalAccessException Thrown when some exception accessing given bind object
	 */
	private BindData findBindData( String path, @NonNull Object owner ) throws IllegalAccessException
	{
		// Each path element except the last is read to get the owner of the next one; the last
		// element is resolved but not read here.
		BindData result;
		// Each match of pathPattern counts as one path element. The first is looked up on the
		// owner, and each later one on the value of the previous element.
		Matcher pathMatcher = pathPattern.matcher( path );

		// If there is any root path element
		if( pathMatcher.find() )
		{
			// Get bind data from the matcher root element
			result = getBindData( owner, pathMatcher.group() );

			// Go through all inner path elements
			while( pathMatcher.find() )
			{
				// Get inner element name
				String field = pathMatcher.group();
				// Get its value from parent element
				Object nextOwner = getValue( result );

				// If any of the elements in the path is null, return
				if( nextOwner == null )
					return null;

				// Set parent to this element and get the bind data
				result = getBindData( nextOwner, field );

			}
		}
		// Else return null
		else
			result = null;

		// The BindData of the last element, or null when no element matched.
		return result;
	}

	/**
	 * Get value from object by using bind data
	 *
	 * @param bindData Bind data
	 * @return Found value
	 * @throws java.lang.IllegalAccessException Thrown when some exception accessing given bind object
	 */
	protected Object getValue( BindData bindData ) throws IllegalAccessException
	{
		Object result;
		// useMethods is true only when both a getter and a setter were found for the name.
		if( bindData.useMethods )
		{
			try
			{
				// Only an exception thrown inside the getter is wrapped; IllegalAccessException
				// goes to the caller unchanged.
				result = bindData.getter.invoke( bindData.owner );
			}
			catch( InvocationTargetException e )
			{
				throw new InvalidViewBindException( "Can not invoke getter " + bindData.getter.getName(), e );
			}
		}
		else
		{
			// Set accessible true to get not public field values
			bindData.ownerField.setAccessible( true );

			// Get field value
			result = bindData.ownerField.get( bindData.owner );
		}
		// This may be null, which findBindData treats as a broken path.
		return result;
	}

	/**
	 * Set value to object by using bind data
	 *
	 * @param bindData Bind data
	 * @param value Value to set
	 * @throws java.lang.IllegalAccessException Thrown when some exception accessing given bind object
	 */
	protected void setValue( BindData bindData, Object value ) throws IllegalAccessException
	{
		// The same method-or-field choice made by getBindData.
		if( bindData.useMethods )
		{
			try
			{
				// An exception thrown inside the setter is wrapped into InvalidViewBindException.
				bindData.setter.invoke( bindData.owner, value );
			}
			catch( InvocationTargetException e )
			{
				throw new InvalidViewBindException( "Can not invoke setter " + bindData.setter.getName(), e );
			}
		}
		else
		{
			// Set accessible true to set not public field values
			bindData.ownerField.setAccessible( true );

			// Set field value
			bindData.ownerField.set( bindData.owner, value );
		}
	}

	/**
	 * Get bind data of object for given name
	 *
	 * @param owner Owner object
	 * @param name Object variable name
	 * @return Found bind data
	 * @throws pl.torvitec.core.ui.exceptions.InvalidViewBindException Thrown when some exception occur
	 */
	protected BindData getBindData( @NonNull Object owner, String name )
	{
		// This builds a fresh BindData on every call; nothing is cached between lookups.
		BindData bindData = new BindData();
		bindData.owner = owner;

		// Try to find getter and setter methods for the name
		bindData.getter = ReflectionUtils.findGetterMethod( bindData.owner.getClass(), name );
		// An accessor pair takes precedence over a field of the same name. The chosen type is
		// whichever of the two accessor types is assignable from the other, so the wider type
		// wins. When neither is assignable from the other, an exception is thrown.
		bindData.setter = ReflectionUtils.findSetterMethod( bindData.owner.getClass(), name );

		// If both getter and setter methods are found
		if( bindData.getter != null && bindData.setter != null )
		{
			// Set marker to get data using methods
			bindData.useMethods = true;

			// Get getter argument class
			Class getterType = ReflectionUtils.getGetterArgumentType( bindData.getter );
			// Get setter argument class
			Class setterType = ReflectionUtils.getSetterArgumentType( bindData.setter );

			// If the getter argument is compatible with setter argument get getter argument as the class
			if( getterType.isAssignableFrom( setterType ) )
				bindData.type = getterType;
				// Else if setter argument is compatible with getter argument get setter argument as the class
			else if( setterType.isAssignableFrom( getterType ) )
				bindData.type = setterType;
				// If neither is compatible throw exception
			else
				throw new InvalidViewBindException( "Setter and getter methods for " + name + " has incompatible types" );
		}
		// Else try to find field for the name
		else
		{
			// A lone getter or a lone setter is ignored and the field is used instead. If the
			// field is also missing, the message names the getter as missing first, then the
			// setter.
			bindData.ownerField = ReflectionUtils.findField( bindData.owner.getClass(), name );

			// If field does not exist throw exception
			if( bindData.ownerField == null )
			{
				// Pick exception message dependent on not finding method
				if( bindData.getter == null )
					throw new InvalidViewBindException( "Can not find getter method for " + name + " field" );
				else if( bindData.setter == null )
					throw new InvalidViewBindException( "Can not find setter method for " + name + " field" );
				else
					throw new InvalidViewBindException( "Field " + name + " does not exist" );
			}

			// Set marker to get data using fields
			bindData.useMethods = false;
			// Set field class as bind data class
			bindData.type = bindData.ownerField.getType();
		}

		// Exactly one of the accessor pair or ownerField is usable, as useMethods records.
		return bindData;
	}

	/**
	 * Legacy bindable views factory
	 */
	private LegacyBindableViewFactory legacyBindableViewFactory;

	/**
	 * Sets {@link LegacyBindableViewFactory} to use while operating on default views
	 *
	 * @param legacyBindableViewFactory View factory to set
	 */
	public void setLegacyBindableViewFactory( LegacyBindableViewFactory legacyBindableViewFactory )
	{
		// This is required before any plain, non-bindable View is loaded or stored.
		this.legacyBindableViewFactory = legacyBindableViewFactory;
	}

	/**
	 * Data bind information, holds actual bind object field or methods, and its data class
	 */
	private static class BindData
	{
		/**
		 * This is the object that the accessors or the field are applied to, and may be an
		 * intermediate value on the path.
		 */
		public Object owner;
		/**
		 * The declared type of the bound member, used for view compatibility checks.
		 */
		public Class type;
		/**
		 * The getter and setter are used only when useMethods is true.
		 */
		public Method getter;
		public Method setter;
		/**
		 * This is set only when useMethods is false.
		 */
		public Field ownerField;
		public boolean useMethods;
	}
}
