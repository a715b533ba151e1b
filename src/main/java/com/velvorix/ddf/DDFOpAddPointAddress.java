/*
 * Holds one add operation for a point address. Callers fill it through the add methods, and it
 * then answers location and bounding-box queries from the first stored coordinate. Coordinates are
 * integers in hundred-thousandths of a degree, with x as longitude and y as latitude. Every
 * coordinate-based method reads element 0, so at least one coordinate must be added before any of
 * them is called. Street name, address and building name each keep only the last value set, while
 * link references and coordinates collect in lists created on first use.
 */
package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.util.ArrayList;

/**
 * Feature Operations applicable: <BR>
 * Operation Add:
 * <UL>
 * <LI>Point address
 * </UL>
 */
public class DDFOpAddPointAddress extends DDFOperation {
	boolean enhanced;
	long pointAddressPVID;
	ArrayList<DDFLinkReference> linkReferences;
	/**
	 * Kept in insertion order; only element 0 is read by the location and bounding-box methods of
	 * this class.
	 */
	ArrayList<PointAddressCoordinate> pointAddressCoordinates;
	PointAddressStreetName pointAddressStreetName;
	PointAddressAddress pointAddressAddress;
	PointAddressBuildingName pointAddressBuildingName;

	/**
	 * One coordinate sub-record carrying its own operation code; x and y are later divided by 1e5,
	 * so they hold fixed-point degrees.
	 */
	class PointAddressCoordinate {
		byte operation;
		int locationType;
		int x;
		int y;
		int z;

		private PointAddressCoordinate(byte operation, int locationType, int x, int y, int z) {
			this.operation = operation;
			this.locationType = locationType;
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	class PointAddressStreetName {
		byte operation;
		String streetName;
		String languageCcode;

		private PointAddressStreetName(byte operation, String streetName, String languageCode) {
			this.operation = operation;
			this.streetName = streetName;
			this.languageCcode = languageCode;
		}
	}

	class PointAddressAddress {
		byte operation;
		int addressType;
		String address;
		String languageCcode;

		private PointAddressAddress(byte operation, int addressType, String address, String languageCode) {
			this.operation = operation;
			this.addressType = addressType;
			this.address = address;
			this.languageCcode = languageCode;
		}
	}

	class PointAddressBuildingName {
		byte operation;
		String buildingName;
		String languageCcode;

		private PointAddressBuildingName(byte operation, String buildingName, String languageCode) {
			this.operation = operation;
			this.buildingName = buildingName;
			this.languageCcode = languageCode;
		}
	}

	/**
	 * The list is created on the first call, so linkReferences stays null until a reference is
	 * added; duplicates are kept.
	 */
	public void addLinkReference(DDFLinkReference lr) {
		if (this.linkReferences == null) {
			this.linkReferences = new ArrayList<DDFLinkReference>();
		}
		this.linkReferences.add(lr);
	}

	public void addPointAddressCoordinate(byte operation, int locationType, int x, int y, int z) {
		addPointAddressCoordinate(new PointAddressCoordinate(operation, locationType, x, y, z));
	}

	/**
	 * Creates the list with room for one entry; it grows as further coordinates are added.
	 */
	private void addPointAddressCoordinate(PointAddressCoordinate pac) {
		if (pointAddressCoordinates == null) {
			pointAddressCoordinates = new ArrayList<PointAddressCoordinate>(1);
		}
		pointAddressCoordinates.add(pac);
	}

	/**
	 * Replaces any earlier street name, since only one is held; the address and building name
	 * setters below behave the same way.
	 */
	public void addPointAddressStreetName(byte operation, String streetName, String languageCode) {
		pointAddressStreetName = new PointAddressStreetName(operation, streetName, languageCode);
	}

	public void addPointAddressAddress(byte operation, int addressType, String address, String languageCode) {
		pointAddressAddress = new PointAddressAddress(operation, addressType, address, languageCode);
	}

	public void addPointAddressBuildingName(byte operation, String buildingName, String languageCode) {
		pointAddressBuildingName = new PointAddressBuildingName(operation, buildingName, languageCode);
	}

	public DDFOpAddPointAddress(int lineNumber) {
		super(lineNumber);
		this.setRealm(REALM_POINT_ADDRESS);
	}

	@Override
	public String getFeatureName() {
		return "Point address";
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
		return getOperationName() + " " + getFeatureName() + " Point address PVID : " + pvid;
	}

	@Override
    public String getContentAsText(String lineFeed) {
		StringBuffer sb = new StringBuffer(300);

		sb.append(this.toString()).append(lineFeed);

		return sb.toString();
	}

	@Override
	public boolean hasGeometry() {
		return true;
	}

	@Override
    public double getLatWgs() {
		// Converts fixed-point to degrees, for example y = 5212345 gives 52.12345; throws if no
		// coordinate has been added yet.
		return this.pointAddressCoordinates.get(0).y / 1e5;
	}

	@Override
    public double getLonWgs() {
		return this.pointAddressCoordinates.get(0).x / 1e5;
	}

	@Override
	protected void addGeometry(MapDisplayObject mapDisplayObject) {
		// This operation takes its geometry only from its own coordinates, so a call from the map
		// side is rejected with an exception.
		throw new IllegalArgumentException("AddPointAddress operation should not receive geometry from the map.");
	}

	@Override
	public int getType() {
		return TYPE_POINT;
	}

	@Override
	public double getMinLatWgs() {
		// The box is computed on the first getter call and then reused through boundingBoxSet; the
		// other three getters work the same way.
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
		// Pads the first coordinate by one unit (1e-5 degree) on each side so the box has non-zero
		// size, for example x = 412345 gives minX 4.12344 and maxX 4.12346.
		boundingBox.minX = (pointAddressCoordinates.get(0).x - 1) / 1e5;
		boundingBox.maxX = (pointAddressCoordinates.get(0).x + 1) / 1e5;
		boundingBox.minY = (pointAddressCoordinates.get(0).y - 1) / 1e5;
		boundingBox.maxY = (pointAddressCoordinates.get(0).y + 1) / 1e5;

		// Set before the geometry is built, so later getters reuse these values instead of
		// recomputing them.
		boundingBoxSet = true;

		boundingBox.createGeometry();
		boundingBox.computeSize();
		return true;

	}
	
}
