package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

/**
 * Modifies attributes of existing Node
 * 
 * @see Node
 */
public class DDFOpModifyNode extends DDFOpAddNode {
	/**
	 * These op flags start at 0 for every new operation.
	 */
	byte opx = 0;
	byte opy = 0;
	byte opz = 0;
	byte opIsAligned = 0;
	
	/**
	 * @param lineNumber Line number in DDF input file for this operation
	 */
	public DDFOpModifyNode(int lineNumber) {
		super(lineNumber);
	}
	
	@Override
	public byte getOperationType() {
		return MODIFY;
	}
	
	
	@Override
	public String getOperationName() {
		return "Modify";
	}
	
	
	@Override
	public String toString() {
		return getOperationName()+" "+getFeatureName()+" Id: " +pvid+" line in file: "+lineNumber;
	}
	
	
	@Override
	public String getContentAsText(String lineFeed) {
		return toString()+lineFeed;
	}
	
	/**
	 * The position comes from the parsed x, y and z, which DDFOpModifyNodeSQL writes to RDF_NODE.
	 */
	@Override
	protected void addGeometry( MapDisplayObject mapObj ) {
		// map geometry is ignored for a modified node
	}
}
