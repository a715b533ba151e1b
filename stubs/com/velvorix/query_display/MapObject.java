// Stand-in for the map viewer host: a query row ready for display, with its columns as strings
// and its map geometry.
package com.velvorix.query_display;

import java.awt.Color;
import java.awt.Stroke;

import com.velvorix.rdf_psf_lite.compiler.CompilableMapObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

public class MapObject {
    public final String[] attributes;
    public final MapDisplayObject mo;

    public MapObject(CompilableMapObject compiled, String owner, Color[] colors, Stroke stroke) {
        attributes = compiled.getAttributes();
        mo = compiled.getGeometry();
    }
}
