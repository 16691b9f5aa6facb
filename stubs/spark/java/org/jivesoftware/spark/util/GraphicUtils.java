/* Stand-in for the Spark client (host program): only what the project calls. */
package org.jivesoftware.spark.util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;

public class GraphicUtils {
	public static final Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
	public static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);

	public static void centerWindowOnScreen(Window window) {
		window.setLocationRelativeTo(null);
	}

	public static void centerWindowOnComponent(Window window, Component component) {
		window.setLocationRelativeTo(component);
	}
}
