// Stand-in for the map viewer host: one row of a map object query with its geometry.
package com.velvorix.rdf_psf_lite.compiler;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

public class CompilableMapObject {
    private final String[] attributes;
    private final MapDisplayObject geometry;

    public CompilableMapObject(String[] attributes, MapDisplayObject geometry) {
        this.attributes = attributes;
        this.geometry = geometry;
    }

    public String[] getAttributes() {
        return attributes;
    }

    public MapDisplayObject getGeometry() {
        return geometry;
    }
}
