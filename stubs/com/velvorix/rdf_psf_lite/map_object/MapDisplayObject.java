// Stand-in for the map viewer host: a named geometry on the map, as flat lat, lon, z triples in
// WGS84 degrees; a single triple is a point.
package com.velvorix.rdf_psf_lite.map_object;

import com.velvorix.rdf_psf_lite.MapObjectClickListener;

public class MapDisplayObject {
    public String name;
    public double[] latLonZ;
    private MapObjectClickListener clickListener;

    public MapDisplayObject(double[] latLonZ, String name) {
        this.latLonZ = latLonZ;
        this.name = name;
    }

    public void setObjectSpecificClickListener(MapObjectClickListener listener) {
        clickListener = listener;
    }

    public MapObjectClickListener getObjectSpecificClickListener() {
        return clickListener;
    }
}
