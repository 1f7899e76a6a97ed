package com.callenor.mt.gui.event;

/**
 * This listener means a change in data or a try to update it or smth like that.
 */
public interface IModelUpdateListener {

	/**
	 * Have anything changed?
	 */
	public void modelUpdated(ModelUpdateEvent event);
}
