/*
 * Shows the user's address book entries in a read-only, seven-column table with create, update and
 * delete buttons and a name search field. addModel fetches the entries over the session
 * connection, numbers them from 1 in column 0, and rebuilds the static mapID from those numbers to
 * entry ids. Update and delete turn the selected rows back into ids by reading column 0 through
 * mapID. After a delete succeeds, the table is cleared and reloaded from the server. Each key
 * release in the search field reloads every entry, then drops the rows whose name does not contain
 * the typed text, ignoring case.
 */
package org.zalmelor.sparkimpl.plugin.addressbooks;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;

/**
 * addressbooks UI component
 */

public class AddressBooksUIComponent extends JPanel implements ActionListener, KeyListener, FocusListener{
	/**
	 * addressBooksManager 
	 */
	private AddressBooksManager addressBooksManager;
	/**
	 *  table 
	 */
	private JTable table = null;
	/**
	 * This is model of table
	 */
	private DefaultTableModel defaultModel = null;
	/**
	 *  search field
	 */
	private TextField serachNameField = new TextField();
	/**
	 * search name label
	 */
	private JLabel serachLabel = new JLabel(Res.getString("addressbooks.serach.name"));
	/**
	 * create new addressbook button 
	 */
	private final JButton createAddressBookButton = new JButton(Res.getString("addressbooks.create"));
	/**
	 * update button
	 */
	private final JButton updateAddressBookButton = new JButton(Res.getString("addressbooks.update"));
	/**
	 * delete addressbooks button
	 */
	private final JButton deleteAddressBookButton = new JButton(Res.getString("addressbooks.delete"));
     
	/**
	 * titleVector holds the column headers, in the same order as the values that addModel puts in
	 * each row. mainVector collects those rows and becomes the model's row store.
	 */
	private Vector titleVector = new Vector();
    private Vector mainVector = new Vector();
    /**
     * Static, so every instance of this class shares it. Keys are the order numbers shown in
     * column 0, such as "1" and "2"; values are entry ids. It is rebuilt on every addModel call.
     */
    public static final Map<String, String> mapID = new HashMap<String, String>(); 
	public AddressBooksUIComponent(){
		
		setLayout(new BorderLayout());
		//add title 
		titleVector.add(Res.getString("addressbooks.ordernumber"));
		titleVector.add(Res.getString("addressbooks.own.name"));
		titleVector.add(Res.getString("addressbooks.company.name"));
		titleVector.add(Res.getString("addressbooks.department.name"));
		titleVector.add(Res.getString("addressbooks.tell"));
		titleVector.add(Res.getString("addressbooks.phone.tell"));
		titleVector.add(Res.getString("addressbooks.email"));
		addressBooksManager = new AddressBooksManager();
		//read-only table model
		defaultModel = new DefaultTableModel(titleVector,0){
			
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			};
		};
		//add to table
		table = new JTable(defaultModel);
		
		table.setPreferredScrollableViewportSize(new Dimension(600, 450));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
				
		// Must come after the table is built, because addModel sets column widths through the
		// table's column model.
		addModel();
		
		JScrollPane scrollPane = new JScrollPane(table);
		JPanel panel = new JPanel();

//		Button panel
		JPanel buttonPanel = new JPanel(new GridLayout());
		buttonPanel.add(createAddressBookButton,new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets( 2,2,2,2),0,0));
		buttonPanel.add(updateAddressBookButton,new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets( 2,2,2,2),0,0));
		buttonPanel.add(deleteAddressBookButton,new GridBagConstraints(2,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets( 2,2,2,2),0,0));
		buttonPanel.add(serachLabel,new GridBagConstraints(3,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NORTH,new Insets( 0,0,0,0),0,0));
		buttonPanel.add(serachNameField,new GridBagConstraints(4,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets( 0,0,0,0),0,0));
		
		panel.add(buttonPanel,BorderLayout.CENTER);
		createAddressBookButton.addActionListener(this);
		updateAddressBookButton.addActionListener(this);
		deleteAddressBookButton.addActionListener(this);
		serachNameField.addKeyListener(this);
		serachNameField.setFont(new Font("default", Font.PLAIN, 12));
		serachNameField.addFocusListener(this);
        
		
		this.add(panel,BorderLayout.NORTH);
		this.add(scrollPane,BorderLayout.CENTER);
	}	
    
	/**
	 * handle button clicks
	 */
	public void actionPerformed(ActionEvent e) {
		// Chooses the action by comparing the event source with each button reference.
		if(e.getSource() == createAddressBookButton){
			createAddressBookDialog();
		}else if(e.getSource() == updateAddressBookButton){
			updateAddressBookDialog();
		}else if(e.getSource() == deleteAddressBookButton){
			deleteAddressBooks();
		}
		
	}
	
	/**
	 * load the addressbooks into the table
	 */
	private void addModel(){
		try {
			// Cleared first so numbers from an earlier load do not survive, and count starts again
			// at 1.
			mapID.clear();
			int count = 1;
			AddressBookInfo info = addressBooksManager.getAddressBookInfo(SparkManager.getSessionManager().getConnection());
			List<AddressBookInfo.AddressbookItem> addressBooksItems = info.getAddressbookItems();
			
				for(AddressBookInfo.AddressbookItem item:addressBooksItems){
					Vector rowData = new Vector();							
					// The order number is both the visible column 0 value and the mapID key; for
					// example, the third item gets "3", and mapID maps "3" to that item's id.
					rowData.add(String.valueOf(count));
					rowData.add(item.getName());
					rowData.add(item.getCompanyName());
					rowData.add(item.getDepartmentName());
					rowData.add(item.getTell());
					rowData.add(item.getPhoneTell());
					rowData.add(item.getEmail());
				
					// mainVector is not emptied here. Callers that reload first clear the model's
					// data vector, which is this same vector once setDataVector has stored it, so
					// rows are not duplicated.
					mainVector.add(rowData);
					mapID.put(String.valueOf(count), item.getAddressbookId());
					count++;
				}
				// setDataVector rebuilds the columns, so the widths below must be set again after
				// every load. The loop assumes exactly the seven columns in titleVector.
				defaultModel.setDataVector(mainVector, titleVector);
								
			    TableColumn column = null;
				for(int i = 0 ; i < 7 ; i++){
					 column = table.getColumnModel().getColumn(i);
					 if(i == 0)
						 column.setMaxWidth(40);
					 else if(i==1)
						 column.setMaxWidth(60);
					 else if(i==2)
						 column.setPreferredWidth(50);
					 else if(i==3)
						 column.setMaxWidth(60);
					 else if(i==4)
						 column.setPreferredWidth(16);
					 else if(i==5)
						 column.setPreferredWidth(16);
					 else if(i==6){
						 column.setPreferredWidth(100);
					 }
				}
				
		} catch (XMPPException e) {
			e.printStackTrace();
			// A load failure shows an error dialog, and the table keeps whatever rows it already
			// had.
			JOptionPane.showMessageDialog(this, Res.getString("addressbooks.load.error.info"),Res.getString("title.error"),JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * create dialog 
	 */
	private void createAddressBookDialog(){
		
		AddressBooksCreateDialog addressbookDialog = new AddressBooksCreateDialog(table,defaultModel);
		addressbookDialog.invoke(this,Res.getString("addressbooks.create"));
		
	}
	
	/**
	 * update dialog 
	 */
	private void updateAddressBookDialog(){
		
		// Refuses to open the editor when no row is selected.
		if(table.getSelectedRows().length == 0){
			JOptionPane.showMessageDialog(this, Res.getString("addressbooks.alert.unselection"),Res.getString("title.error"),JOptionPane.ERROR_MESSAGE);
            return;
		}
		
		// With several rows selected, getSelectedRow gives the lowest selected index, so only that
		// row is loaded into the dialog.
		int row = table.getSelectedRow();
		AddressBooksCreateDialog addressbookDialog = new AddressBooksCreateDialog(table,defaultModel);
		// Column 0 still holds the number given at load time, even after search filtering, so
		// mapID returns the right id.
		addressbookDialog.setID(mapID.get(table.getValueAt(row, 0)));
		addressbookDialog.setNcikName((String)table.getValueAt(row, 1));
		addressbookDialog.setCompanyName((String)table.getValueAt(row, 2));
		addressbookDialog.setDepartmentName((String)table.getValueAt(row, 3));
		addressbookDialog.setTell((String)table.getValueAt(row, 4));
		addressbookDialog.setPhonTell((String)table.getValueAt(row, 5));
		addressbookDialog.setEmail((String)table.getValueAt(row, 6));
		
		addressbookDialog.invoke(this,Res.getString("addressbooks.update"));
			
	}
	
	/**
	 * delete addressbook
	 */
	private void deleteAddressBooks(){
		int[] rows;
		if(table.getSelectedRows().length == 0){
			JOptionPane.showMessageDialog(this, Res.getString("addressbooks.delete.error.alert"),Res.getString("title.error"),JOptionPane.ERROR_MESSAGE);
            return;
		}
	
		int isYes = JOptionPane.showConfirmDialog(this,Res.getString("addressbooks.delete.cofirm.info"), Res.getString("addressbooks.create.alert"),
				JOptionPane.YES_NO_OPTION);
		// OK_OPTION and YES_OPTION have the same value, so this branch runs only when the user
		// answers Yes.
		if(isYes == JOptionPane.OK_OPTION){
			rows = table.getSelectedRows();
			
			// All ids are collected before any row is removed, so the selected view indexes still
			// point at the intended rows.
			AddressBookInfo info = new AddressBookInfo();
			info.getToDel().clear();
			for(int i = 0 ; i < rows.length ; i++){
				info.addToDel(mapID.get(table.getValueAt(rows[i], 0)));
			}
			
			try {
				// Any exception from the server call skips the removal and reload below and shows
				// the error dialog instead.
				addressBooksManager.deleteBookInfo(SparkManager.getSessionManager().getConnection(), info);
				// j++ and j-- cancel out, so j stays 0 and the loop removes the first selected row
				// on each pass until nothing is selected.
				for(int j = 0 ; j  < table.getSelectedRows().length ; j++,j--){	
						defaultModel.removeRow(table.getSelectedRow());
				}
				// Empties mainVector, then reloads from the server so the numbering and mapID
				// match the remaining entries.
				defaultModel.getDataVector().clear();
				addModel();
				JOptionPane.showMessageDialog(this, Res.getString("addressbooks.delete.ok.alert"),Res.getString("addressbooks.create.alert"),JOptionPane.INFORMATION_MESSAGE);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, Res.getString("addressbooks.delete.error.alert"),Res.getString("title.error"),JOptionPane.ERROR_MESSAGE);
			}
			
		}
	}

	
	
	
	/**
	 * The focus and key handlers left empty here are required by the implemented listener
	 * interfaces; only keyReleased does work.
	 */
	public void focusGained(FocusEvent e) {
		
	}

	public void focusLost(FocusEvent e) {
		
	}

	public void keyPressed(KeyEvent e) {
		
	}

	/**
	 * Example: typing "an" reloads everything, keeps a row named "Anna" and removes one named
	 * "Bob". Because each search starts from a full reload, deleting characters brings rows back.
	 */
	public void keyReleased(KeyEvent e) {
	    //get the string from the serach field
	    String name = serachNameField.getText().trim();
	    
	    if(name != null){
	    	name = name.toLowerCase();
	    }
	    
	    defaultModel.getDataVector().clear();
	    addModel();
	   
	    for(int i = 0 ; i < table.getRowCount();i++){
	    	// Reads the name column of the rows still present, converting it to lowercase to match
	    	// the lowercased search text.
	    	String rowName = (String)table.getValueAt(i, 1);
	    	rowName = rowName.toLowerCase();
	    	if(rowName.indexOf(name) == -1){
	    		// Removing a row moves the later rows up one index, so i is stepped back to check
	    		// the row that now fills this slot.
	    		defaultModel.removeRow(i);
	    		i--;
	    	}
	    }
	    table.revalidate();
	}

	public void keyTyped(KeyEvent e) {
		
	}

}
