/*
 * Marks a condition operation as a modify, reusing the condition add operation's data and feature
 * name.
 */
package com.velvorix.ddf;

public class DDFOpModifyCondition  extends DDFOpAddCondition {

	public DDFOpModifyCondition (int lineNumber){
		super(lineNumber);
	}

	public byte getOperationType() {
		return MODIFY;
	}

	public String getOperationName() {
		return "Modify";
	}

	/**
	 * Unlike the other operations, the text includes conditionType, formatted with commas.
	 */
	public String toString(){
		return getOperationName()+" "+getFeatureName()+", Type:"+conditionType+", PVID: "+pvid+", line in file: "+lineNumber;
	}

	public String getContentAsText(String lineFeed) {
		return toString()+lineFeed;
	}
}
