/*
 * Shows result rows in a Swing table whose tooltips and cell colors come from a ResultTableModel.
 * A tooltip looks up the row's item through the model and renders its text as HTML, with line
 * breaks between parts. Rendering marks non-applicable items in red unless the row is selected.
 * Without a model, tooltips report that no data is available.
 */
package com.velvorix.ddf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

public class ResultJTable extends JTable {
	private static final long serialVersionUID = -1129059378850359330L;
	private ResultTableModel resModel;
	private boolean showGeo = true;
	private Color noGeomBackground = UIManager.getColor("TextField.inactiveBackground");
	private Color noGeomForeground = UIManager.getColor("TextField.inactiveForeground");
	private Color notApplicableForeGround = Color.RED;
	private Color defaultBackground = UIManager.getColor("Table.background");
	private Color defaultForeground = UIManager.getColor("Table.foreground");
	private Color selBackground = UIManager.getColor("Table.selectionBackground");
	private Color selForeground = UIManager.getColor("Table.selectionForeground");

	/**
	 * the tooltip separator to insert at newlines
	 */
	private static final String BR = "<br />";
	
	/**
	 * html opener
	 */
	private static final String OPN = "<html>";

	/**
	 * html closer
	 */
	private static final String CLOS = "</html>";
	
	public ResultJTable() {
		super();
		showGeo = false;
	}
	/**
	 * The model serves both as the table's data model and as the item lookup source; showGeo is
	 * true only when a model was given.
	 */
	public ResultJTable(final ResultTableModel model) {
		super(model);
		resModel = model;
		showGeo = resModel != null;
	}
	
	public void setResultTableModel(final ResultTableModel model) {
		resModel = model;
		
		showGeo = resModel != null;
	}
	/**
	 * Describes the row under the pointer; if the sorter rejects it, the tooltip is empty. The view
	 * index is passed on, since getValueAtRow converts it to the model index itself.
	 */
	@Override
	public String getToolTipText(final MouseEvent event) {
		final Point p = event.getPoint();
		final int rowIndex = rowAtPoint(p);
		try {
			// The result is discarded: the call only checks the row against the sorter, and a
			// thrown IndexOutOfBoundsException ends in an empty tooltip.
			convertRowIndexToModel(rowIndex);
		} catch (final IndexOutOfBoundsException e) {
			if (Logger.getLogger(this.getClass()).isTraceEnabled()) {
				Logger.getLogger(this.getClass()).trace(e);
			}
			return "";
		}

		return getToolTipForRow(rowIndex);

	}
	@Override
	public String getToolTipText() {
		final int rowIndex = getSelectedRow();
		if (rowIndex == -1){
			return "Nothing selected";
		}
		
		return getToolTipForRow(rowIndex);
	}
	private String getToolTipForRow(final int row) {
		if (resModel != null) {
			ResultTextitem item = null;
			try {
				// A failing lookup is logged and then treated like a missing item, giving the same
				// fallback text.
				item = resModel.getValueAtRow(row, this);
			} catch (final Exception e) {
				Logger.getLogger(getClass()).error(e);
			}
			
			
			// The builder is static and shared by every table, so it is cleared before each
			// tooltip is built.
			sbuf.setLength(0);
			

			return item == null ? "No data available yet" : sbuf.append(OPN).append(item.getContentAsText(BR)).append(CLOS).toString();
		} else {
			return "No data available yet";
		}
	}
	
	private volatile static StringBuilder sbuf = new StringBuilder();
	
	
	public void showGeometry(final boolean show) {
		
		showGeo = show && resModel != null;
		
		repaint();
	}
	@Override
	public Component prepareRenderer(final TableCellRenderer renderer,
			final int rowIndex, final int colIndex) {
		Component comp = super.prepareRenderer(renderer, rowIndex, colIndex);
		
		// Selected rows keep the selection colors set by the superclass renderer.
		if (isRowSelected(rowIndex)) {
			return comp;
		}
		
		// The item is looked up twice per cell. Non-applicable rows only get a red foreground and
		// keep the background the renderer set, while all other rows are reset to the table
		// defaults.
		if (resModel != null && (resModel.getValueAtRow(rowIndex, this) != null) && !resModel.getValueAtRow(rowIndex, this).isApplicable()) {
			comp.setForeground(notApplicableForeGround);
		} else {
			comp.setBackground(defaultBackground);
			comp.setForeground(defaultForeground);
		}
		
		return comp;
	}
}
