/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A title with an icon and, when asked, a description under it. */
public class TitlePanel extends JPanel {
	public TitlePanel(String title, String description, Icon icon, boolean showDescription) {
		super(new BorderLayout());
		JLabel titleLabel = new JLabel(title, icon, JLabel.LEFT);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		add(titleLabel, BorderLayout.NORTH);
		if (showDescription) {
			add(new JLabel(description), BorderLayout.CENTER);
		}
		setBackground(Color.white);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}
}
