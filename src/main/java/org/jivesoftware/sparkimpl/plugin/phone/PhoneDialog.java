/*
 * Builds, shows and returns a frame with a telephone icon that holds the given component in its
 * centre under the given title, centred on screen.
 */
package org.jivesoftware.sparkimpl.plugin.phone;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;

import org.jivesoftware.resource.SparkRes;
import org.jivesoftware.spark.util.GraphicUtils;

public class PhoneDialog {
	public static JFrame invoke(JComponent comp,String title,String description,ImageIcon icon){
		
		JFrame frame=new JFrame();
		frame.setIconImage(SparkRes.getImageIcon("TELEPHONE_24x24").getImage());
		frame.setTitle(title);
		System.out.println(frame.getTitle());
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(comp,BorderLayout.CENTER);
		frame.pack();
		// Called after pack, so the frame is always 300 by 200, whatever the component's preferred
		// size.
		frame.setSize(300, 200);
		GraphicUtils.centerWindowOnScreen(frame);
		frame.setVisible(true);
		return frame;
		
	}

}
