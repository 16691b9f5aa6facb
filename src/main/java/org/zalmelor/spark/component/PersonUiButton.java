/*
 * Icon button that draws only its icon and text: no border, fill, focus ring or opaque background,
 * and a 4-pixel left margin.
 */
package org.zalmelor.spark.component;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * 树节点中显示电话、电子邮件的扁平按钮：无边框、无背景，只有图标和文字。
 */
public class PersonUiButton extends JButton {

	public PersonUiButton(Icon icon) {
		super(icon);
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setOpaque(false);
		setMargin(new Insets(0, 4, 0, 0));
	}
}
