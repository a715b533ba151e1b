// Stand-in for the map viewer host: a polyline on the map.
package com.velvorix.rdf_psf_lite.map_object;

public class MapDisplayObjectPolyline extends MapDisplayObject {
    public MapDisplayObjectPolyline(double[] latLonZ, String name) {
        super(latLonZ, name);
    }
}
