/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.util;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

/** Text with '&' before the mnemonic letter. */
public class ResourceUtils {
	public static void resLabel(JLabel label, Component component, String text) {
		int index = text.indexOf('&');
		label.setText(text.replace("&", ""));
		if (index >= 0 && index + 1 < text.length()) {
			label.setDisplayedMnemonic(text.charAt(index + 1));
		}
		label.setLabelFor(component);
	}

	public static void resButton(AbstractButton button, String text) {
		int index = text.indexOf('&');
		button.setText(text.replace("&", ""));
		if (index >= 0 && index + 1 < text.length()) {
			button.setMnemonic(text.charAt(index + 1));
		}
	}
}
