// Stand-in for the map viewer host: draws on the map during one paint, from WGS84 degrees, and
// records the objects that a click can hit. Labels and levels are not drawn by this stand-in.
package com.velvorix.rdf_psf_lite.renderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

import com.velvorix.RDF_Viewer.MapComponent;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObjectPolygon;

public class MDContext {
    private final MapComponent map;
    private final Graphics2D g;
    private final List<MapDisplayObject> clickables = new ArrayList<>();

    public MDContext(MapComponent map, Graphics2D g) {
        this.map = map;
        this.g = g;
    }

    public void renderPoint(double lat, double lon, Color color, Color fontColor, Stroke stroke, String label,
            int level, Image icon) {
        double x = map.xOf(lon), y = map.yOf(lat);
        g.setColor(color);
        g.fill(new Ellipse2D.Double(x - 4, y - 4, 8, 8));
    }

    public void renderLine(double lat1, double lon1, double z1, double lat2, double lon2, double z2, Color color,
            Color fontColor, Stroke stroke, String label, int level) {
        g.setColor(color);
        g.setStroke(stroke);
        g.draw(new Line2D.Double(map.xOf(lon1), map.yOf(lat1), map.xOf(lon2), map.yOf(lat2)));
    }

    public void renderPolyLine(double[] latLonZ, Color color, Color fontColor, Stroke stroke, String label, int level,
            boolean showLabel, double opacity) {
        if (latLonZ == null || latLonZ.length < 3)
            return;
        g.setColor(color);
        g.setStroke(stroke);
        if (latLonZ.length < 6)
            renderPoint(latLonZ[0], latLonZ[1], color, fontColor, stroke, label, level, null);
        else
            g.draw(path(latLonZ));
    }

    public void addClickableMapDisplayObject(MapDisplayObject obj) {
        clickables.add(obj);
    }

    public List<MapDisplayObject> getClickableMapDisplayObjects() {
        return clickables;
    }

    /** Whether a click at the screen position hits the object: inside an area, near a line. */
    public boolean contains(MapDisplayObject obj, int x, int y) {
        if (obj.latLonZ == null || obj.latLonZ.length < 3)
            return false;
        Path2D shape = path(obj.latLonZ);
        if (obj instanceof MapDisplayObjectPolygon && shape.contains(x, y))
            return true;
        return shape.intersects(x - 3, y - 3, 6, 6);
    }

    private Path2D path(double[] latLonZ) {
        Path2D.Double path = new Path2D.Double();
        path.moveTo(map.xOf(latLonZ[1]), map.yOf(latLonZ[0]));
        for (int i = 3; i + 1 < latLonZ.length; i += 3)
            path.lineTo(map.xOf(latLonZ[i + 1]), map.yOf(latLonZ[i]));
        return path;
    }
}
