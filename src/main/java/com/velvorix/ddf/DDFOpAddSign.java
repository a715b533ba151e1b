/*
 * Holds an add operation for a sign, identified by the inherited pvid and reported as a polyline
 * type. It keeps the link ids around the sign and a list of text entries, and its bounding-box
 * getters compute the box lazily on first call.
 */
package com.velvorix.ddf;

import java.util.ArrayList;

public class DDFOpAddSign extends DDFOperation {
	/**
	 * Both link ids start at -1 until the code that fills this operation sets them.
	 */
	long destinationLinkId = -1;
	long orgiginLinkId = -1;
	boolean isStraightOnSign = false;

	/**
	 * One text entry of the sign; operation defaults to ADD, so an entry whose code is never set
	 * counts as an addition.
	 */
	class Entry {
		byte operation = ADD;
		String language;
		int entryNumber;
		String entryType;
		String directionCode;
		int textNumber;
		String textType;
		int sequenceNumber;
		String text;
	}

	/**
	 * Created eagerly with room for three entries, so it is non-null right after construction.
	 */
	ArrayList<Entry> signText = new ArrayList<Entry>(3);

	public DDFOpAddSign(int lineNumber) {
		super(lineNumber);
		this.setRealm(REALM_SIGN);
	}

	@Override
	public String getFeatureName() {
		return "Sign";
	}

	@Override
    public byte getOperationType() {
		return ADD;
	}

	@Override
    public String getOperationName() {
		return "Add";
	}

	@Override
    public String toString() {
		return getOperationName() + " " + getFeatureName() + " Id: " + pvid + " line in file: "
				+ lineNumber;
	}

	@Override
    public String getContentAsText(String lineFeed) {
		return this.toString() + lineFeed;
	}

	@Override
	public int getType() {
		return TYPE_POLYLINE;
	}

	@Override
	public double getMinLatWgs() {
		if (!boundingBoxSet)
			determineBoundingBox();

		return boundingBox.minY;
	}

	@Override
	public double getMaxLatWgs() {
		if (!boundingBoxSet)
			determineBoundingBox();

		return boundingBox.maxY;
	}

	@Override
	public double getMinLonWgs() {
		if (!boundingBoxSet)
			determineBoundingBox();

		return boundingBox.minX;
	}

	@Override
	public double getMaxLonWgs() {
		if (!boundingBoxSet)
			determineBoundingBox();

		return boundingBox.maxX;
	}

	@Override
	boolean determineBoundingBox() {

		return true;
	}

}
