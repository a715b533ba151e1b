package com.velvorix.ddf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import com.velvorix.RDF_Viewer.MapComponent;
import com.velvorix.RDF_Viewer.RDFViewer;
import com.velvorix.RDF_Viewer.RDFViewerComponent;

/** Drives the plug-in as a user would, in the window that the start makes. */
final class Viewer {
    final DDFPlugin plugin = new DDFPlugin();
    RDFViewerComponent window;

    static Viewer start() throws Exception {
        Viewer viewer = new Viewer();
        viewer.window = onEdt(() -> RDFViewer.start(viewer.plugin));
        return viewer;
    }

    DDFPluginGUI gui() {
        return plugin.gui;
    }

    MapComponent map() {
        return window.getMapComponent();
    }

    void close() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
            return null;
        });
    }

    /**
     * Presses "Open DDF file(s)", chooses the files and waits for the parser and the geometry
     * lookup. Returns the title of the dialog that the parser's failure showed, or null.
     */
    String open(File... files) throws Exception {
        DDFParser10 before = gui().ddfParser;
        SwingUtilities.invokeLater(() -> gui().jButton_browse.doClick());
        JFileChooser chooser = waitFor(() -> find(JFileChooser.class));
        onEdt(() -> {
            chooser.setSelectedFiles(files);
            chooser.approveSelection();
            return null;
        });
        // the field is set before the parser thread starts: wait for the start too
        DDFParser10 parser = waitFor(() -> gui().ddfParser != before && gui().ddfParser.getState() != Thread.State.NEW ? gui().ddfParser : null);
        String failure = null;
        while (parser.isAlive()) {
            Dialog dialog = onEdt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().startsWith("Parsing DDF failed"))
                        return (Dialog) w;
                return null;
            });
            if (dialog != null) {
                failure = dialog.getTitle();
                onEdt(() -> {
                    dialog.dispose();
                    return null;
                });
            }
            parser.join(50);
        }
        awaitThreads("QueryDDFGeometry");
        return failure;
    }

    /** Presses "Cluster operations" and waits for the clustering thread. */
    void cluster() throws Exception {
        onEdt(() -> {
            gui().jButton_cluster.doClick();
            return null;
        });
        awaitThreads("ClusterDDFOperations");
    }

    /** Clicks the map at the position and returns the text of the operation dialog it opened, closing it. */
    String clickMap(double lat, double lon) throws Exception {
        drawnAt(lat, lon); // a paint tells the map what can be clicked
        click(map(), (int) map().xOf(lon), (int) map().yOf(lat));
        return onEdt(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith("DDF published map-operation")) {
                    String text = find(w, JTextArea.class).getText();
                    w.dispose();
                    return text;
                }
            return null;
        });
    }

    /** Waits for the plug-in's threads of that name, then for the Swing work they queued. */
    private static void awaitThreads(String name) throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (name.equals(t.getName()))
                t.join();
        onEdt(() -> null);
    }

    /** A mouse press and release on a component, as a click gives them. */
    static void click(Component c, int x, int y) throws Exception {
        onEdt(() -> {
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
                c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /** Clicks the list entry of the file at the index. */
    void clickFile(int index) throws Exception {
        java.awt.Rectangle cell = onEdt(() -> gui().jList_loadedFiles.getCellBounds(index, index));
        click(gui().jList_loadedFiles, cell.x + 2, cell.y + 2);
    }

    /** Paints the map as the window would and tells whether anything was drawn at the position. */
    boolean drawnAt(double lat, double lon) throws Exception {
        return onEdt(() -> {
            MapComponent map = map();
            BufferedImage image = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB);
            map.paint(image.getGraphics());
            int x = (int) map.xOf(lon), y = (int) map.yOf(lat);
            Color background = map.getBackground();
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    if (image.getRGB(x + dx, y + dy) != background.getRGB())
                        return true;
            return false;
        });
    }

    static <T extends Component> T find(Class<T> type) throws Exception {
        return onEdt(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing()) {
                    T found = find(w, type);
                    if (found != null)
                        return found;
                }
            return null;
        });
    }

    /** Every component of the type inside the container, in layout order. */
    static <T extends Component> java.util.List<T> findAll(Container c, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(findAll((Container) child, type));
        }
        return found;
    }

    private static <T extends Component> T find(Component c, Class<T> type) {
        if (type.isInstance(c))
            return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null)
                    return found;
            }
        return null;
    }

    static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            T value = condition.call();
            if (value != null)
                return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }
}
