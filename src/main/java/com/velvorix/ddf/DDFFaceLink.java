/*
 * Mutable record of one link's id, sequence number, outer-ring flag and fill side.
 */
package com.velvorix.ddf;

public class DDFFaceLink {

	public int sequenceNumber;
	public boolean outerRing;
	public String fillSide;
	public long linkId;

	public DDFFaceLink()
	{
		
	}

}
