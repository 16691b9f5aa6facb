/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.component;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;

/** A flat button whose border shows while the mouse is over it. */
public class RolloverButton extends JButton {
	public RolloverButton() {
		decorate();
	}

	public RolloverButton(String text) {
		super(text);
		decorate();
	}

	public RolloverButton(String text, Icon icon) {
		super(text, icon);
		decorate();
	}

	private void decorate() {
		setBorderPainted(false);
		setOpaque(true);
		setContentAreaFilled(false);
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				setBorderPainted(isEnabled());
			}

			public void mouseExited(MouseEvent e) {
				setBorderPainted(false);
			}
		});
	}
}
