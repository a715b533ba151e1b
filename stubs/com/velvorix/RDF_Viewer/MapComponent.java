// Stand-in for the map viewer host: the map panel. It shows a WGS84 rectangle at one scale for both
// axes, lets each workflow element render on every paint, and hands clicks to the clickable objects
// of the last paint.
package com.velvorix.RDF_Viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;
import com.velvorix.rdf_psf_lite.renderer.MDContext;
import com.velvorix.rdf_psf_lite.renderer.MDWorkflowElement;
import com.velvorix.rdf_psf_lite.util.WgsRectangle;

public class MapComponent extends JPanel {
    private static final long serialVersionUID = 1L;

    /** Workflow elements by level; lower levels render first. */
    private final Map<Integer, List<MDWorkflowElement>> elements = new TreeMap<>();
    private volatile WgsRectangle shown = new WgsRectangle(-180, 180, 90, -90);
    /** The last paint's context, which knows the objects that a click can hit. */
    private volatile MDContext lastPaint;

    public MapComponent() {
        setPreferredSize(new Dimension(800, 600));
        setBackground(new Color(235, 235, 225));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                MDContext painted = lastPaint;
                if (painted == null)
                    return;
                for (MapDisplayObject obj : painted.getClickableMapDisplayObjects()) {
                    if (obj.getObjectSpecificClickListener() != null && painted.contains(obj, e.getX(), e.getY())) {
                        obj.getObjectSpecificClickListener().mouseClicked(obj, latAt(e.getY()), lonAt(e.getX()), e);
                        return;
                    }
                }
            }
        });
    }

    public synchronized void addWorkflowElement(MDWorkflowElement element, int level) {
        elements.computeIfAbsent(level, l -> new ArrayList<>()).add(element);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        MDContext context = new MDContext(this, g2);
        List<MDWorkflowElement> all = new ArrayList<>();
        synchronized (this) {
            elements.values().forEach(all::addAll);
        }
        for (MDWorkflowElement element : all)
            element.render(context);
        lastPaint = context;
        g2.dispose();
    }

    /** Shows the given area, west to east and south to north, and repaints. */
    public void setMapRectangle(double minLon, double maxLon, double minLat, double maxLat) {
        shown = new WgsRectangle(minLon, maxLon, maxLat, minLat);
        repaint();
    }

    public WgsRectangle getCurrentMapRectangle() {
        WgsRectangle r = shown;
        return new WgsRectangle(r.left, r.right, r.top, r.bottom);
    }

    public double getMapCenterLonWgs() {
        return (shown.left + shown.right) / 2;
    }

    public double getMapCenterLatWgs() {
        return (shown.top + shown.bottom) / 2;
    }

    /** Moves the centre of the shown area to the position, keeping its size. */
    public void centerMap(double lonWgs, double latWgs, boolean repaint, boolean animate) {
        double halfWidth = (shown.right - shown.left) / 2, halfHeight = (shown.top - shown.bottom) / 2;
        shown = new WgsRectangle(lonWgs - halfWidth, lonWgs + halfWidth, latWgs + halfHeight, latWgs - halfHeight);
        if (repaint)
            repaint();
    }

    public void showMessageBox(String text, Exception exception) {
        JOptionPane.showMessageDialog(this, text + "\n" + exception, "Message", JOptionPane.INFORMATION_MESSAGE);
    }

    /** Screen x of a longitude: the shown area's centre is the panel's centre. */
    public double xOf(double lon) {
        return getWidth() / 2.0 + (lon - getMapCenterLonWgs()) * scale();
    }

    /** Screen y of a latitude: the shown area's centre is the panel's centre. */
    public double yOf(double lat) {
        return getHeight() / 2.0 - (lat - getMapCenterLatWgs()) * scale();
    }

    double lonAt(int x) {
        return getMapCenterLonWgs() + (x - getWidth() / 2.0) / scale();
    }

    double latAt(int y) {
        return getMapCenterLatWgs() - (y - getHeight() / 2.0) / scale();
    }

    /**
     * Pixels per degree, one scale for both axes: the wider side of the shown area fills the
     * panel, so all of it is in view. A zero-sized area (a single point) is shown as a tiny one.
     */
    private double scale() {
        WgsRectangle r = shown;
        return Math.min(Math.max(getWidth(), 1) / span(r.right - r.left), Math.max(getHeight(), 1) / span(r.top - r.bottom));
    }

    private static double span(double extent) {
        return Math.max(Math.abs(extent), 1e-9);
    }
}
