/*
 * An empty panel with a light gray line border and a GridBagLayout, for callers to add components
 * to.
 */
package org.jivesoftware.sparkimpl.plugin.user.tab;

import java.awt.Color;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class UserTab extends JPanel
{

	public UserTab()
	{
		setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		setLayout(new GridBagLayout());
	}
	

}
