package com.callenor.mt.gui.event;

/**
 * Something changed its view and it should be repainted
 */
public interface IRefreshListener {
	/**
	 * In GenericImpl, consuming the event stops delivery to the remaining listeners.
	 */
	public void requestRefresh(RefreshEvent event);
}
