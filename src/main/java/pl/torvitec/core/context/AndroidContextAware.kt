package pl.torvitec.core.context

import android.content.Context

/**
 * 
 * Result of this object can be cast to Activity, Application or other allowed
 * Android SDK Context implementations
 * 
 * 
 */
interface AndroidContextAware {

	/**
	 * @return current [Context] for which this instance was created
	 */
	val context: Context
	
}
