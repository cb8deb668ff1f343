/*
 * Binds a CalendarView's selected date as epoch milliseconds. On request it converts that value to
 * a primitive long or a Date. The binding is read-only, because both editability checks return
 * false.
 */
package pl.torvitec.core.ui.views.decorators.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import pl.torvitec.core.ui.views.AbstractTorvitecView;
import pl.torvitec.core.ui.views.MultiTypeBindableView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CalendarViewDecorator extends AbstractTorvitecView<Long, CalendarView> implements MultiTypeBindableView<Long> {

    public CalendarViewDecorator(CalendarView view, String bindName, Context context) {
        super(view, bindName, Long.class, context);
    }

    @Override
    public boolean isCompatible(Class type) {
        // Matching uses equality on the list below, so only the exact classes long, Long and Date
        // count as compatible.
        return getCompatibleBindTypes().contains(type);
    }

    @Override
    public Collection<Class> getCompatibleBindTypes() {
        // A new list is built on every call, so no list is shared between callers.
        final List<Class> types = new ArrayList<Class>();
        types.add(long.class);
        types.add(Long.class);
        types.add(Date.class);
        return types;
    }

    @Override
    public <C> C getCompatibleData(Class<C> type) {
        // Any Date type, subclasses included, gets a Date built from the view's milliseconds
        // through a Calendar.
        if (Date.class.isAssignableFrom(type)) {
            final Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(getData());
            return (C) cal.getTime();
        }
        if (type == Long.class) {
            return (C) getData();
        }
        // For primitive long, a null from getData becomes 0 so the caller can unbox it. Any type
        // not handled above yields null.
        if (type == long.class) {
            final Long data = getData();
            if (data != null) {
                return (C) data;
            }
            return (C) Long.valueOf(0);
        }
        return null;
    }

    @Override
    public <C> void setCompatibleData(Class<C> type, C data) {
        // The type argument is ignored and dispatch is on the runtime class of data. Null or any
        // other class leaves the view unchanged.
        if (data instanceof Date) {
            setData(((Date) data).getTime());
        } else if (data instanceof Long) {
            setData((Long) data);
        }
    }

    @Override
    public Long getData() {
        // CalendarView.getDate returns milliseconds since the epoch, which are boxed here as Long.
        return getView().getDate();
    }

    @Override
    public void setData(Long data) {
        // setDate takes a primitive long, so a null argument throws NullPointerException when it
        // is unboxed.
        getView().setDate(data);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isEditable(Class type) {
        return false;
    }

}
