package com.callenor.widgets;

import java.awt.Graphics;
import java.awt.LayoutManager;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A panel that can paint a picture behind its children, at one of the compass positions of
 * SwingConstants.
 */
public class SccPanel extends JPanel {
	private static final long serialVersionUID = -1519541360254213497L;

	/**
	 * Looks the name up on the class path first, then as a file path.
	 * 
	 * @return the picture, or null when it is found in neither place
	 */
	public static ImageIcon getImgFromFile(String fileNm) {
		try {
			URL url = SccPanel.class.getClassLoader().getResource(fileNm);
			if (url != null) {
				return new ImageIcon(url);
			}
			if (new File(fileNm).isFile()) {
				return new ImageIcon(fileNm);
			}
		} catch (Exception e) {
			System.out.println("Cannot load the image " + fileNm + ": " + e);
		}
		return null;
	}

	private ImageIcon image_;
	private short imagePosition_ = SwingConstants.CENTER;

	public SccPanel() {
		super();
	}

	public SccPanel(LayoutManager layout) {
		super(layout);
	}

	/**
	 * @param image the picture painted behind the children; null paints none
	 */
	public void setImage(ImageIcon image) {
		image_ = image;
		repaint();
	}

	/**
	 * @param position a SwingConstants compass value, e.g. SOUTH_WEST
	 */
	public void setImagePosition(short position) {
		imagePosition_ = position;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image_ == null) {
			return;
		}
		int freeX = getWidth() - image_.getIconWidth();
		int freeY = getHeight() - image_.getIconHeight();
		int x = freeX / 2, y = freeY / 2;
		switch (imagePosition_) {
		case SwingConstants.NORTH_WEST:
		case SwingConstants.WEST:
		case SwingConstants.SOUTH_WEST:
			x = 0;
			break;
		case SwingConstants.NORTH_EAST:
		case SwingConstants.EAST:
		case SwingConstants.SOUTH_EAST:
			x = freeX;
			break;
		}
		switch (imagePosition_) {
		case SwingConstants.NORTH_WEST:
		case SwingConstants.NORTH:
		case SwingConstants.NORTH_EAST:
			y = 0;
			break;
		case SwingConstants.SOUTH_WEST:
		case SwingConstants.SOUTH:
		case SwingConstants.SOUTH_EAST:
			y = freeY;
			break;
		}
		image_.paintIcon(this, g, x, y);
	}
}
