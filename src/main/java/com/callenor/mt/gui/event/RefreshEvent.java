/*
 * Carries the object that asked for a refresh plus a consumed flag; once set,
 * GenericImpl.fireRefresh stops notifying the remaining listeners.
 */
package com.callenor.mt.gui.event;

public class RefreshEvent {

    public RefreshEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    private final Object source;
    private boolean consumed;
}
