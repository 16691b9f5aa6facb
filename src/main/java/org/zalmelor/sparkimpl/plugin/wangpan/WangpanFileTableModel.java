/*
 * Table model showing a file list as three columns: icon, name and size. Folders get the directory
 * icon and a blank size, and a null list shows no rows.
 */
package org.zalmelor.sparkimpl.plugin.wangpan;

import com.kuaipan.client.model.KuaipanFile;

import java.text.DecimalFormat;
import java.util.List;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

/**
 * 网盘目录的文件列表：图标、名称、大小。
 */
public class WangpanFileTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private static final String[] COLUMNS = { "", "名称", "大小" };
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	private List<KuaipanFile> files;

	public WangpanFileTableModel(List<KuaipanFile> files) {
		this.files = files;
	}

	/**
	 * 文件大小的易读写法，按 1024 进位，保留一位小数，如 "1.5 KB"、"300 MB"。
	 */
	public static String HumanReadableFilesize(long size) {
		double value = size;
		int unit = 0;
		// Divides by 1024 until the value is below 1024 or the unit reaches TB. For example, 1536
		// gives "1.5 KB", 1023 stays "1023 B", and sizes beyond TB keep counting in TB.
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("0.#").format(value) + " " + UNITS[unit];
	}

	public int getRowCount() {
		return files == null ? 0 : files.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		// Declaring column 0 as Icon lets JTable draw the icon instead of its text.
		return column == 0 ? Icon.class : String.class;
	}

	public Object getValueAt(int row, int column) {
		KuaipanFile file = files.get(row);
		// Only a type equal to "folder" counts as a folder; anything else, including null, is
		// treated as a file.
		boolean folder = "folder".equals(file.type);
		switch (column) {
		case 0:
			return UIManager.getIcon(folder ? "FileView.directoryIcon" : "FileView.fileIcon");
		case 1:
			return file.name;
		default:
			return folder ? "" : HumanReadableFilesize(file.size);
		}
	}
}
