package com.velvorix.ddf;

import java.io.IOException;

public class DDFOpModifyNodeSQL extends DDFOperationSQL {

	DDFOpModifyNode op;
	String sqlRdfNodeModify;
	/**
	 * Create from DDF Operation
	 * @param op Child class of DDFOperation
	 */
	public DDFOpModifyNodeSQL( DDFOpModifyNode op ){
		this.op = op;
	}
	
	/**
	 * Create text for {@code out.sql} files for NODE entry
	 * @param outSQL destination File for sql text 
	 */
	public void constructSQL( String outSQL ) {
		// y is written to LAT and x to LON, and the values are inserted unscaled and unquoted.
		sqlRdfNodeModify = "update RDF_NODE " +
							"set LAT = " + op.y + ", " +
							"LON = " + op.x + ", " +
							"ZLEVEL = " + op.z + " " +
							"where NODE_ID = " + op.pvid;
		try {
			if( sqlRdfNodeModify != null ) writeToFile(sqlRdfNodeModify, outSQL);
		} catch (IOException iox ) {
			// An I/O failure is only printed, and constructSQL returns normally without retrying.
			iox.printStackTrace();
		}
	}
}
