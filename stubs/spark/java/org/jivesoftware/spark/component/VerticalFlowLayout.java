/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/** Lays the visible components out one under the other, from the top. */
public class VerticalFlowLayout implements LayoutManager {
	public static final int TOP = 0;

	private final int hgap;
	private final int vgap;
	private final boolean hfill;
	private final boolean vfill;

	public VerticalFlowLayout() {
		this(TOP, 5, 5, true, false);
	}

	/**
	 * The align argument is ignored here, so components always start at the top, unlike Spark's
	 * own layout, which also offers middle and bottom alignment.
	 */
	public VerticalFlowLayout(int align, int hgap, int vgap, boolean hfill, boolean vfill) {
		this.hgap = hgap;
		this.vgap = vgap;
		this.hfill = hfill;
		this.vfill = vfill;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container target) {
		Dimension size = new Dimension(0, 0);
		for (Component c : target.getComponents()) {
			if (c.isVisible()) {
				Dimension d = c.getPreferredSize();
				size.width = Math.max(size.width, d.width);
				size.height += d.height + vgap;
			}
		}
		Insets insets = target.getInsets();
		size.width += insets.left + insets.right + hgap * 2;
		size.height += insets.top + insets.bottom + vgap;
		return size;
	}

	public Dimension minimumLayoutSize(Container target) {
		return preferredLayoutSize(target);
	}

	public void layoutContainer(Container target) {
		Insets insets = target.getInsets();
		int width = target.getWidth() - insets.left - insets.right - hgap * 2;
		int height = target.getHeight() - insets.top - insets.bottom;
		int used = preferredLayoutSize(target).height - insets.top - insets.bottom;
		int count = 0;
		for (Component c : target.getComponents()) {
			if (c.isVisible()) {
				count++;
			}
		}
		int extra = vfill && count > 0 ? (height - used) / count : 0;
		int y = insets.top + vgap;
		for (Component c : target.getComponents()) {
			if (c.isVisible()) {
				Dimension d = c.getPreferredSize();
				int w = hfill ? width : Math.min(d.width, width);
				c.setBounds(insets.left + hgap, y, w, d.height + extra);
				y += d.height + extra + vgap;
			}
		}
	}
}
