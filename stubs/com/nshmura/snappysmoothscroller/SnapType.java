/* Stand-in for SnappySmoothScroller's SnapType (com.nshmura.snappysmoothscroller, a library the registry
 * does not serve): a plain stand-in with the one snap position the app uses. */
package com.nshmura.snappysmoothscroller;

public enum SnapType {
    CENTER
}
