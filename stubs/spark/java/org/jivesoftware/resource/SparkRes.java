/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.resource;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/** Every key gives a blank placeholder icon. */
public class SparkRes {
	public static final String DOWNLOAD_16x16 = "DOWNLOAD_16x16";
	public static final String SEND_FILE_ICON = "SEND_FILE_ICON";

	public static ImageIcon getImageIcon(String key) {
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), key);
	}
}
