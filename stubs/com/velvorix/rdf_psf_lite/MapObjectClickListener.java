// Stand-in for the map viewer host: receives a click on a map display object.
package com.velvorix.rdf_psf_lite;

import java.awt.event.MouseEvent;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

public interface MapObjectClickListener {
    void mouseClicked(MapDisplayObject obj, double latitude, double longitude, MouseEvent mouseEvent);
}
