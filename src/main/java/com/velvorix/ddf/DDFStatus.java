/*
 * Holds a group of independent yes/no status flags. Every flag starts false and is public, so
 * callers may change it through a setter or by assigning it directly.
 */
package com.velvorix.ddf;

public class DDFStatus {

    /**
     * A flag stays false until a caller changes it, and setting one flag never changes any other.
     */
    public boolean isAligned = false;
    public boolean stubLink = false;
    public boolean longHaulNav = false;
    public boolean fullGeometry = false;
    public boolean inProcessData = false;
    public boolean urban = false;
    public boolean transportVerified = false;
    public boolean enhancedGeometry = false;
    public boolean detailedCity = false;

    /**
     * Each setter only overwrites its own field, so calling it again keeps the last value passed.
     */
    public void setIsAligned(boolean _isAligned) {
        this.isAligned = _isAligned;
    }

    public void setFullGeometry(boolean _fullGeometry) {
        this.fullGeometry = _fullGeometry;
    }

	public void setInProcessData(boolean _inProcessData) {
		this.inProcessData = _inProcessData;
	}

	public void setUrban(boolean _urban) {
		this.urban = _urban;
	}

	public void setTransportVerified(boolean _transportVerified) {
		this.transportVerified = _transportVerified;
	}

	public void setEnhancedGeometry(boolean _enhancedGeometry) {
		this.enhancedGeometry = _enhancedGeometry;
	}

	public void setDetailedCity(boolean _detailedCity) {
		this.detailedCity = _detailedCity;
	}

}
