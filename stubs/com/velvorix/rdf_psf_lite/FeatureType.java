// Stand-in for the map viewer host: a feature type of the map's display configuration. The
// plug-in only constructs one; the stand-in keeps nothing of it.
package com.velvorix.rdf_psf_lite;

import java.awt.Color;
import java.awt.Stroke;

public class FeatureType {
    public FeatureType(int id, boolean visible, int minZoom, int maxZoom, String table, int level, String name,
            Color fontColor, Color lineColor, Color fillColor, Stroke stroke) {
    }
}
