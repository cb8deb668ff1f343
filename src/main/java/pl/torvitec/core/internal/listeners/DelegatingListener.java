/*
 * Keeps a set of listeners to notify and stages register and unregister requests in two pending
 * sets. These requests change the notified set only when updateListenersList runs. Each request
 * removes the listener from the opposite pending set, so the latest request for a listener wins.
 * The one-argument constructor shares the caller's set instead of creating one.
 */
package pl.torvitec.core.internal.listeners;

import java.util.HashSet;
import java.util.Set;

public abstract class DelegatingListener<T> {

    protected final Set<T> listenersToAdd = new HashSet<>();
    protected final Set<T> listenersToRemove = new HashSet<>();

	protected final Set<T> otherListeners;

    public DelegatingListener() {
		this.otherListeners = new HashSet<>();
    }

	public DelegatingListener(Set<T> otherListeners) {
		this.otherListeners = otherListeners;
    }

	protected Set<T> getListenersToNotify() {
		return otherListeners;
    }

    protected void updateListenersList() {
        if (!listenersToAdd.isEmpty()) {
			otherListeners.addAll(listenersToAdd);
			listenersToAdd.clear();
        }
        if (!listenersToRemove.isEmpty()) {
			otherListeners.removeAll(listenersToRemove);
			listenersToRemove.clear();
        }
    }

    public void registerListener(T listener) {
        listenersToRemove.remove(listener);
        listenersToAdd.add(listener);
    }

    public void unregisterListener(T listener) {
        listenersToAdd.remove(listener);
        listenersToRemove.add(listener);
    }
}
