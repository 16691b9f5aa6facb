/*
 * Builds a popup panel listing five font sizes. A single click on one stores it as the chat room
 * font size preference, applies it to the room's input area and transcript, and closes the popup.
 * The click listener captures the popup and chat room passed to the constructor, so the panel acts
 * only on that one room.
 */
package org.jivesoftware.sparkimpl.plugin.emoticons;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.TextArea;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;

import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.sparkimpl.settings.local.LocalPreferences;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * Panel to select the chat room font size
 *
 */
public class MyFont extends JPanel {

    private JList fontSizeList;

    public MyFont(final JPopupMenu popup, final ChatRoom chatRoom) {
        setLayout(new GridLayout(1, 1));
        
        setBackground(Color.white);

        final String[] sizes = {"12", "14", "15", "16", "18"};
        fontSizeList = new JList(sizes);

        fontSizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fontSizeList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
        fontSizeList.setVisibleRowCount(6);

        final MouseListener mouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only a click count of one acts; for a double click, the first event already
                // applied the size and the second is ignored.
                if (e.getClickCount() == 1) {
                    LocalPreferences pref = SettingsManager.getLocalPreferences();
                    // Every entry is a numeric string, so parsing succeeds; clicking "16" stores
                    // 16 and sets both fonts to Dialog, plain, 16 points.
                    int size = Integer.parseInt((String)fontSizeList.getSelectedValue());
                    pref.setChatRoomFontSize(size);

                    // Change Font
                    final TextArea textArea = chatRoom.getChatInputTextAreaEditor();
                    textArea.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, size));
                    // validate and repaint make the input area lay out and draw with the new font
                    // at once.
                    textArea.validate();
                    textArea.repaint();

                    chatRoom.getTranscriptWindow().setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, size));

                    popup.setVisible(false);
                }
            }
        };

        fontSizeList.addMouseListener(mouseListener);
        this.add(fontSizeList);
    }
}
