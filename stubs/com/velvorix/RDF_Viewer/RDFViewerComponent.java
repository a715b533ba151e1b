// Stand-in for the map viewer host: the viewer window, with the map in its centre and the
// plug-in panels beside it.
package com.velvorix.RDF_Viewer;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.velvorix.rdf_psf_lite.MapDatabase;

public class RDFViewerComponent extends JFrame {
    private static final long serialVersionUID = 1L;

    /** The map database shown in this window. */
    public final MapDatabase map;
    private final MapComponent mapComponent = new MapComponent();

    public RDFViewerComponent(MapDatabase map) {
        super("RDF Viewer");
        this.map = map;
        getContentPane().add(mapComponent, BorderLayout.CENTER);
    }

    /** Puts a plug-in's panel beside the map; the category is not used by this stand-in. */
    public void pluginWindowRegister(Component component, String category) {
        getContentPane().add(component, BorderLayout.EAST);
        getContentPane().validate();
    }

    public MapComponent getMapComponent() {
        return mapComponent;
    }

    public MapDatabase getMap() {
        return map;
    }

    /** Shows the error in a dialog on the Swing event thread, whichever thread reports it. */
    public void showErrorMessageBox(String text, Exception exception) {
        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this, text + "\n" + exception, "Error",
                JOptionPane.ERROR_MESSAGE));
    }
}
