/*
 * Tree label that, when it has text, fills a box behind the text in the tree's selection or text
 * background colour and outlines the box when focused. It then paints the label normally on top.
 */
package org.zalmelor.spark.component;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * 树节点的标签：选中时画选中背景，有焦点时画焦点框。
 */
public class TreeLabel extends JLabel {
	private boolean isSelected;
	private boolean hasFocus;

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setFocus(boolean hasFocus) {
		this.hasFocus = hasFocus;
	}

	public void paint(Graphics g) {
		String str = getText();
		if (str != null && str.length() > 0) {
			g.setColor(UIManager.getColor(isSelected ? "Tree.selectionBackground" : "Tree.textBackground"));
			Dimension d = getPreferredSize();
			int imageOffset = 0;
			Icon currentI = getIcon();
			if (currentI != null) {
				// The box starts right of the icon: a 16-pixel icon with an icon-text gap of 4
				// gives an offset of 19.
				imageOffset = currentI.getIconWidth() + Math.max(0, getIconTextGap() - 1);
			}
			g.fillRect(imageOffset, 0, d.width - 1 - imageOffset, d.height);
			if (hasFocus) {
				g.setColor(UIManager.getColor("Tree.selectionBorderColor"));
				g.drawRect(imageOffset, 0, d.width - 1 - imageOffset, d.height - 1);
			}
		}
		super.paint(g);
	}
}
