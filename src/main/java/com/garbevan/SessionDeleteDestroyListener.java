package com.garbevan;

import com.garbevan.api.manager.NullSessionManagerListener;

import java.util.Collection;

/**
 * Notifies all core listeners that the session was destroyed.
 */
final class SessionDeleteDestroyListener extends NullSessionManagerListener {
	final SessionCreatedListener parent;

	SessionDeleteDestroyListener(SessionCreatedListener parent) {
		this.parent = parent;
	}

    @Override
    public void onSessionDeleteSuccess() {
        // Every registered core listener is told, and the cast assumes the map holds only
        // GarbevanCoreListener values.
        for (GarbevanCoreListener listener : (Collection<GarbevanCoreListener>) GarbevanCore.getInstance().getGarbevanCoreListener().values()) {
            listener.onSessionDestroyed();
        }
    }
}
