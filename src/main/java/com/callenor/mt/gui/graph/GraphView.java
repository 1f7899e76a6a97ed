/*
 * Abstract Swing component that binds one GraphObjectModel to a view on the graph. It registers
 * itself as the model's update listener so each change rebuilds the subclass tooltip via
 * refreshTooltip. It tracks hover and selection, draws the matching border rings in paint and then
 * hands the content to the subclass's paintMe. Refresh listeners are kept by an internal
 * GenericImpl, and key presses are passed on to the parent container.
 */
package com.callenor.mt.gui.graph;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.gui.event.IModelUpdateListener;
import com.callenor.mt.gui.event.IRefreshListener;
import com.callenor.mt.gui.event.IRefreshableEntity;
import com.callenor.mt.gui.event.ModelUpdateEvent;
import com.callenor.mt.gui.graph.model.GraphObjectModel;
import com.callenor.widgets.SccColorsMap;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;

public abstract class GraphView extends JComponent implements IRefreshableEntity,
        IModelUpdateListener {

    /**
     * mgr_ is for internationalization stuff.
     * A null model is rejected with an IllegalArgumentException.
     */
    public GraphView(GraphManager mgr, GraphObjectModel model) {
        // Must be set before setModel, because subclass refreshTooltip implementations read
        // mgr_.getLocale().
        mgr_ = mgr;
        if (model == null)
            throw new IllegalArgumentException(ActionsHelper
                    .getString("Cannot_accept_<null>_model."));

        // Runs while the subclass is still being constructed, so refreshTooltip sees only
        // GraphView's fields, not any the subclass declares.
        setModel(model);

        refreshFiring = new GenericImpl();

        // forward key events to the parent
        KeyListener kl = new KeyAdapter() {
            // Only keyPressed is forwarded; released and typed events stay with this component.
            public void keyPressed(KeyEvent e) {
                Container c = getParent();
                if (c != null)
                    c.dispatchEvent(e);
            }
        };
        addKeyListener(kl);
    }
    
    public void addRefreshListener(IRefreshListener ll) {
        refreshFiring.addRefreshListener(ll);
    }

    public void fireRefresh() {
        // Passes this view as the event source; a listener that consumes the event stops later
        // listeners from hearing it.
        refreshFiring.fireRefresh(this);
    }

    public Color getColor() {
        return color_;
    }

    public GraphObjectModel getModel() {
        return model;
    }

    /** Whether this view lies below the mouse cursor */
    public boolean isFocused() {
        return mouseHovered_;
    }

    /** Whether this view is currently selected */
    public boolean isSelected() {
        return selected_;
    }

    /** Called from Model */
    public void modelUpdated(final ModelUpdateEvent event) {
        // Rebuilds the tooltip and any subclass colour but requests no repaint itself.
        refreshTooltip();
    }

    public void paint(Graphics gr) {
        super.paint(gr);

        // When both selected and hovered, paintSelected then paintFocused both call paintMe, so
        // the content is drawn twice and the orange ring covers the middle blue ring.
        if (isFocused() || isSelected()) {
            if (isSelected()) // all selected components
                paintSelected(gr);

            if (isFocused()) // the focused one overrides others
                paintFocused(gr);
        } else
            paintMe(gr, 0, 0);
    }

    public void paintFocused(Graphics gr) {
        gr.setColor(SccColorsMap.darker(Color.orange, 1));
        // The orange rectangle is inset 1 px, on the same path as the middle selection ring.
        gr.drawRect(1, 1, getWidth() - 3, getHeight() - 3);

        paintMe(gr, 0, 0);
    }

    public abstract void paintMe(Graphics gr, int x, int y);

    public void paintSelected(Graphics gr) {
        gr.setColor(SccColorsMap.brighter(Color.blue, 55));
        // Three nested rings at insets 0, 1 and 2; for a width of 100 they are 99, 97 and 95 px
        // wide.
        gr.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        gr.setColor(SccColorsMap.brighter(Color.blue, 35));
        gr.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
        gr.setColor(SccColorsMap.brighter(Color.blue, 55));
        gr.drawRect(2, 2, getWidth() - 5, getHeight() - 5);

        paintMe(gr, 0, 0);
    }

    public void removeRefreshListener(IRefreshListener ll) {
        refreshFiring.removeRefreshListener(ll);
    }

    public void setColor(Color color) {
        color_ = color;
    }

    /** Called from the constructor */
    public void setModel(GraphObjectModel model) {
        // Detaches from the previous model so its updates stop reaching this view; on the first
        // call from the constructor the field is still null.
        if (this.model != null)
            this.model.removeModelUpdateListener(this);
        this.model = model;
        refreshTooltip();
        // setModel has no null check of its own; a null model fails here with a
        // NullPointerException.
        this.model.addModelUpdateListener(this);
    }

    public void setMouseHovered(boolean mouseHovered) {
        // XOR is true only on a real change, so repeated calls with the same value do not repaint.
        boolean changed = this.mouseHovered_ ^ mouseHovered;
        this.mouseHovered_ = mouseHovered;
        if (changed)
            repaint();
    }

    public void setSelected(boolean sel) {
        boolean changed = selected_ ^ sel;
        selected_ = sel;
        // Focus is requested on every call with true, even if the view was already selected.
        if (selected_)
            requestFocusInWindow();
        
        if (changed)
            repaint();
    }
    
    /** Called by setModel() and modelUpdated() */
    protected abstract void refreshTooltip();

    private final IRefreshableEntity.GenericImpl refreshFiring;

    /**
     * Protected so subclasses read the model directly in refreshTooltip.
     */
    protected GraphObjectModel model;
    private boolean mouseHovered_;
    private boolean selected_;
    protected final GraphManager mgr_;
    protected Color color_;

    private static final long serialVersionUID = 5396887569494485863L;
}
