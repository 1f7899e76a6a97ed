package com.callenor.mt.gui.event;

import java.util.ArrayList;

/**
 * It is a view or a set of views (like tables) which should have some listeners
 * when the view state changes (or means it should be repainted).
 */
public interface IRefreshableEntity {

	public void addRefreshListener(IRefreshListener ll);

	public void fireRefresh();

	public void removeRefreshListener(IRefreshListener ll);

	static class GenericImpl implements IRefreshableEntity {

		public void addRefreshListener(IRefreshListener ll) {
			// Duplicate registrations are ignored, so one listener is notified at most once per
			// fire.
			if (!listeners.contains(ll))
				listeners.add(ll);
		}

		public void fireRefresh() {
			fireRefresh(this);
		}

		public void fireRefresh(Object source) {
			RefreshEvent event = new RefreshEvent(source);
			for (IRefreshListener l : listeners) {
				l.requestRefresh(event);
				// Delivery follows registration order and stops at the first listener that marks
				// the event consumed.
				if (event.isConsumed())
					break;
			}
		}

		public void removeRefreshListener(IRefreshListener ll) {
			listeners.remove(ll);
		}

		private final ArrayList<IRefreshListener> listeners = new ArrayList<IRefreshListener>();
	}
}
