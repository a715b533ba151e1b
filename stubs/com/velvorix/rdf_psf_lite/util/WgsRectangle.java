// Stand-in for the map viewer host: a rectangle in WGS84 degrees.
package com.velvorix.rdf_psf_lite.util;

public class WgsRectangle {
    public double left, right, top, bottom;

    public WgsRectangle(double left, double right, double top, double bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }
}
