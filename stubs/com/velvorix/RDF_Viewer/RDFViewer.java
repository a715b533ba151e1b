// Stand-in for the map viewer host: the start. Opens the map database, makes the viewer window
// with its map, loads the DDF plug-in through init1/init2 and shows the window.
package com.velvorix.RDF_Viewer;

import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.velvorix.ddf.DDFPlugin;
import com.velvorix.rdf_psf_lite.MapDatabase;

public final class RDFViewer {
    private RDFViewer() {
    }

    /** Does the host's part for one plug-in; call on the Swing event thread. */
    public static RDFViewerComponent start(Plugin plugin) throws Exception {
        RDFViewerComponent viewer = new RDFViewerComponent(MapDatabase.open());
        plugin.init1("DDF", null, new Properties());
        plugin.init2(viewer);
        viewer.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        viewer.pack();
        viewer.setVisible(true);
        return viewer;
    }

    public static void main(String[] args) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                start(new DDFPlugin()).setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
