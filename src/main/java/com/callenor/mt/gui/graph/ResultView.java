/*
 * Draws the running balance as two nested squares centred in the component, with the amount in
 * bold to their right. The colour comes from the sum compared with zero and the model's minimum
 * limit. The tooltip shows the balance without a sign.
 */
package com.callenor.mt.gui.graph;

import com.callenor.mt.cmn.ActionsHelper;
import com.callenor.mt.cmn.MTSccUtil;
import com.callenor.mt.gui.graph.model.GraphObjectModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * This class draws two nested squares and the current balance
 * in the current position.
 */
public class ResultView extends GraphView {

    public ResultView(GraphManager mgr, GraphObjectModel model) {
        super(mgr, model);
    }

    @Override
    public void paintMe(Graphics gr, int x, int y) {
        double org = getModel().getSum();
        // Sum ≤ 0 paints red, sum ≤ getMinLimit() paints darker orange, anything else dark grey;
        // for example, sum 50 with a limit of 100 is orange. Double.compare puts NaN above every
        // value, so NaN paints dark grey.
        final double sum = org;
        
        // set a color according to the sum
        if (Double.compare(sum, 0.0) <= 0)
            gr.setColor(Color.red);
        else if (Double.compare(sum, model.getMinLimit()) <= 0)
            gr.setColor(Color.orange.darker());
        else
            gr.setColor(Color.darkGray);
        
        // draw two nested squares
        int half = 2;
        final int middleX = x + getWidth() / 2;
        final int middleY = y + getHeight() / 2;
        // Squares are 4 and 8 px on a side about the centre; a 40×20 component gives rects at
        // (18,8,4,4) and (16,6,8,8).
        gr.drawRect(middleX - half, middleY - half, 2 * half, 2 * half);
        half = 4;
        gr.drawRect(middleX - half, middleY - half, 2 * half, 2 * half);
        
        final Font f = gr.getFont();
        gr.setFont(f.deriveFont(Font.BOLD));
        // With half now 4, the text starts 8 px right of centre, with its baseline 4 px below it.
        gr.drawString(MTSccUtil.getCurrencyString(sum, mgr_.getLocale()), middleX + 2 * half, middleY + half);
        
        // Restores the caller's font after the bold amount.
        gr.setFont(f);
    }
        
    @Override
    protected void refreshTooltip() {
        StringBuilder sb = new StringBuilder("<html>");
        sb.append(ActionsHelper.getString("Balance")).append(": ");
        sb.append("<b>");
        sb.append(MTSccUtil.getCurrencyString(model.getSum(), mgr_.getLocale()));
        sb.append("</b>");
        sb.append("</html>");        
        setToolTipText(sb.toString());
    }

    private static final long serialVersionUID = -4869559214380944165L;
}
