// Stand-in for the map viewer host: a closed area on the map; a click inside it hits it.
package com.velvorix.rdf_psf_lite.map_object;

public class MapDisplayObjectPolygon extends MapDisplayObject {
    public MapDisplayObjectPolygon(double[] latLonZ, String name) {
        super(latLonZ, name);
    }
}
