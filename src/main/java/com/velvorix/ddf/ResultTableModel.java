package com.velvorix.ddf;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * An interface for table models used in the context showing result datasets
 * comprising different implementations of {@link ResultTextitem}s.
 */
public interface ResultTableModel extends TableModel {

	/**
	 * Retrieve the result item at a specified row.
	 * @param rowIndex	The index of the row to be queried.
	 * @param table		The table that triggered the request.
	 * @return	The result item at the requested location.
	 */
	public ResultTextitem getValueAtRow(int rowIndex, JTable table);
}
