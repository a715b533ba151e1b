/*
 * Adapts a list of DDF clusters to a Swing table with fixed column headers and one row of string
 * cells per cluster, and maps a view row back to its cluster object for callers such as tooltips.
 */
package com.velvorix.ddf;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class DDFTableModel extends DefaultTableModel implements ResultTableModel{

	private static final long serialVersionUID = -7422402928275362415L;
	
	private ArrayList<DDFCluster> clusters;


	public DDFTableModel(ArrayList<DDFCluster> clusters){
		
		this.clusters = clusters;
		init();
	}

	private synchronized void init() {
		
		columnIdentifiers = new Vector<>();
		columnIdentifiers.add("DDF#");
		columnIdentifiers.add("Cluster#");
		columnIdentifiers.add("Number of operations");
		columnIdentifiers.add("Meta-data");
		columnIdentifiers.add("Admin level 1");
		columnIdentifiers.add("Admin level 2");
		columnIdentifiers.add("Admin level 3");
		columnIdentifiers.add("Admin level 4");
		columnIdentifiers.add("Admin level 5");

		// A null cluster list yields an empty table; otherwise the row vector is sized to the list
		// up front, and column 4 holds the same placeholder text in every row.
		dataVector = new Vector<>(clusters == null ? 0 : clusters.size());
		if(clusters != null){
			Vector<String> row;
			for(DDFCluster c: clusters){
				row = new Vector<>();
				row.add(c.collectionRefs);
				row.add(Integer.toString(c.clusterId));
				row.add(Integer.toString(c.getNumOperations()));
				row.add("meta-data not available");
				row.add(c.AdminRefNameLevel1);
				row.add(c.AdminRefNameLevel2);
				row.add(c.AdminRefNameLevel3);
				row.add(c.AdminRefNameLevel4);
				row.add(c.AdminRefNameLevel5);
				dataVector.add(row);
			}
		}
	}

	@Override
	public DDFCluster getValueAtRow(int row, JTable tab) {

		if(row == -1 || clusters == null )
			return null;
		else{
			if(clusters.size() == 0 || clusters.size() < row)
				return null;

			// Converting to the model index lets a sorted or filtered view still return the
			// matching cluster from the list.
			row = tab.convertRowIndexToModel(row);

			return clusters.get(row);
		}
	}
}
