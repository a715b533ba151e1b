/*
 * Holds the loaded DDF operation collections and clusters and loads the two marker icons at
 * construction. It passes itself, together with the plugin, to QueryDDFGeometry and
 * DDFClusterGenerator.
 */
package com.velvorix.ddf;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class DDFModel {

	ArrayList<DDFOpCollection> ddfData;
	ArrayList<DDFCluster> clusters;

	DDFPlugin controller;

	public ImageIcon greenDot;
	public ImageIcon redDot;

	DDFModel(DDFPlugin controller) {

		this.controller = controller;

		try {

			// Paths are resolved against the working directory; if a file is missing, the
			// exception is printed and that icon, plus any icon after it, stays null.
			InputStream is = new FileInputStream("icons/plugins/greenicon.png");

			greenDot = new ImageIcon(ImageIO.read(is));

			is = new FileInputStream("icons/plugins/redicon.png");

			redDot = new ImageIcon(ImageIO.read(is));

			is.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	ArrayList<DDFOpCollection> getDdfData() {
		return ddfData;
	}

	void setDDFData(ArrayList<DDFOpCollection> ddfData) {
		this.ddfData = ddfData;
	}

	/**
	 * The first call keeps the caller's list itself, so later additions also grow that list.
	 */
	void addDDFData(ArrayList<DDFOpCollection> ddfData) {
		if (this.ddfData == null) {
			setDDFData(ddfData);
			return;
		}

		this.ddfData.addAll(ddfData);
	}

	/**
	 * Null or empty input leaves the current clusters untouched; otherwise the old list is
	 * replaced by a copy.
	 */
	public void addClusters(ArrayList<DDFCluster> clusters) {
		if (clusters == null || clusters.size() <= 0)
			return;

		this.clusters = new ArrayList<DDFCluster>();

		for (DDFCluster cluster : clusters) {
			this.clusters.add(cluster);
		}
	}

	protected void findGeometry(DDFPlugin plug) {
		new QueryDDFGeometry(this, plug);
	}

	protected void clusterOperations(DDFPlugin plug) {
		new DDFClusterGenerator(this, plug);
	}
}
