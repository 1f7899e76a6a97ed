/*
 * Draws one income or expense entry as a horizontal line with a filled arrowhead, the signed
 * amount, the date and the description. Entries whose model reports added point right, with text
 * anchored at the left. All others point left, with text mirrored to the right. refreshTooltip
 * builds an HTML tooltip and also chooses color_, which paintMe then draws with. GraphView calls
 * refreshTooltip from setModel and on every model update, so the colour is ready before the first
 * paint.
 */
package com.callenor.mt.gui.graph;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.mt.gui.MainFrame;
import com.callenor.mt.gui.graph.model.GraphObjectModel;
import com.callenor.widgets.SccColorsMap;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Polygon;

/**
 * It represents an activity (income or expense).
 */
public class ActivityView extends GraphView {

    public ActivityView(GraphManager mgr, GraphObjectModel actView) {
        super(mgr, actView);
    }

    /** Called from paint */
    public void paintMe(Graphics gr, int x, int y) {
        // Vertical middle of the component, shifted by y; the line, arrow and text baselines all
        // hang off it.
        final int height = y + getHeight() / 2;
        gr.setColor(color_);
        gr.drawLine(x, height, x + getWidth(), height);
        String sum;
        // getAdded() is a Boolean checked for null first, so a null or false value takes the
        // left-pointing, minus-sign branch.
        if (getModel().getAdded() != null && getModel().getAdded()) {
            drawArrow(gr, true, x, y);

            final Font f = gr.getFont();
            gr.setFont(f.deriveFont(Font.BOLD | Font.ITALIC));

            sum = "+" + MTSccUtil.getCurrencyString(getModel().getSum(), mgr_.getLocale());
            final int fh = gr.getFontMetrics().getHeight();
            // Baseline sits fh/3 above the line, so the amount rests on it; with fh = 15 the text
            // baseline is 5 px above.
            gr.drawString(sum, x + 4, height - fh / 3);

            // Restores the caller's font so the date and description are drawn plain, not bold
            // italic.
            gr.setFont(f);

            final String date = MTSccUtil.formatDate(getModel().getDate(), MainFrame.THIS.getGuiLocale());
            final int dateLen = gr.getFontMetrics().stringWidth(date);
            // Date is right-aligned 20 px short of the right end, clearing the 9 px arrowhead
            // drawn there.
            gr.drawString(date, x + getWidth() - 20 - dateLen, height - fh / 3);

            String desc = " " + getModel().getDescription();
            // Baseline one font height below the line, less 1 px, puts the description just under
            // it.
            gr.drawString(desc, x + 4, height + fh - 1/* descent */);
        } else {
            drawArrow(gr, false, x, y);

            final Font f = gr.getFont();
            gr.setFont(f.deriveFont(Font.BOLD | Font.ITALIC));

            sum = "-" + MTSccUtil.getCurrencyString(getModel().getSum(), mgr_.getLocale());
            final int sumLen = gr.getFontMetrics().stringWidth(sum);
            final int fh = gr.getFontMetrics().getHeight();
            // Amount is right-aligned 4 px from the right edge, mirroring the left-aligned case.
            gr.drawString(sum, x + getWidth() - sumLen - 4, height - fh / 3);

            gr.setFont(f);
            final String date = MTSccUtil.formatDate(getModel().getDate(), MainFrame.THIS.getGuiLocale());
            final int dateLen = gr.getFontMetrics().stringWidth(date);
            // Date starts 20 px in from the left, clear of the left-pointing arrowhead.
            gr.drawString(date, x + 20, height - fh / 3);

            String desc = getModel().getDescription() + " ";
            final int descLen = gr.getFontMetrics().stringWidth(desc);
            gr.drawString(desc, x + getWidth() - descLen - 4, height + fh - 1/* descent */);
        }
    }

    private void drawArrow(Graphics gr, boolean right, int x, int y) {
        final int height = y + getHeight() / 2;
        Polygon p;
        if (right) {
            // Triangle tip at the right end with a base 9 px back and 8 px tall (middle ±4).
            int xs[] = { x + getWidth(), x + getWidth() - 9, x + getWidth() - 9 };
            int ys[] = { height, height - 4, height + 4 };
            p = new Polygon(xs, ys, xs.length);
        } else {
            int xs[] = { x, x + 9, x + 9 };
            int ys[] = { height, height - 4, height + 4 };
            p = new Polygon(xs, ys, xs.length);
        }
        // Fills with the current colour, which paintMe set to color_ before calling here.
        gr.fillPolygon(p);
    }

    /** Called by setModel() and modelUpdated() */
    protected void refreshTooltip() {
        StringBuilder sb = new StringBuilder("<html>");
        // The tooltip sign follows the model type (isExpense), while painting and colour follow
        // getAdded().
        if (model.getType().isExpense())
            sb.append(ActionsHelper.getString("Expense")).append(":<b> -");
        else
            sb.append(ActionsHelper.getString("Income")).append(":<b> +");

        sb.append(MTSccUtil.getCurrencyString(model.getSum(), mgr_.getLocale()));
        sb.append("</b><br/><i>");
        sb.append(model.getDescription());
        sb.append("</i><br/>");
        sb.append(MTSccUtil.formatDate(model.getDate(), MainFrame.THIS.getGuiLocale()));
        sb.append("</html>");

        setToolTipText(sb.toString());

        // Added entries get green darkened by 40, all others magenta darkened by 30.
        if (getModel().getAdded() != null && getModel().getAdded())
            color_ = SccColorsMap.darker(Color.green, 40);
        else
            color_ = SccColorsMap.darker(Color.magenta, 30);
    }

    private static final long serialVersionUID = 7372359313043450210L;
}
