/*
 * Carries the object that raised a model update plus a consumed flag that a listener may set.
 */
package com.callenor.mt.gui.event;

public class ModelUpdateEvent {

    public ModelUpdateEvent(Object source) {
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
