/*
 * Link reference tagged with an operation and location type; the id stays -1 until assigned, and
 * toString joins id and side with a slash.
 */
package com.velvorix.ddf;

public class DDFLinkReference {

	byte operation = 0;
	int locationType = 0;
	long linkID = -1;
	String side = "";

	public DDFLinkReference( byte operation, int locationType ) {
		this.operation = operation;
		this.locationType = locationType;
	}
	
	public String toString(){
		return linkID+" / "+side;
	}
	


}
