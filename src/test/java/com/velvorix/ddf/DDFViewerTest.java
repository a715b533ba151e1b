/*
 * Starts a fresh viewer window before each test and closes every window after it. Tests open files
 * through the file chooser, click list entries, and check drawing by painting the map into an
 * image through Viewer.drawnAt. operation() and listed() read the plug-in's model and file list
 * for the assertions.
 */
package com.velvorix.ddf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.velvorix.rdf_psf_lite.util.WgsRectangle;

/** The jobs of the started viewer with the plug-in, on the example map. */
public class DDFViewerTest {

    /**
     * A relative path, resolved against the project root as the working directory.
     */
    static final File EXAMPLE = new File("examples/example.xml");
    Viewer viewer;

    @Before
    public void start() throws Exception {
        viewer = Viewer.start();
    }

    @After
    public void close() throws Exception {
        viewer.close();
    }

    /**
     * Returns the first operation of any loaded collection whose toString starts with the text.
     * When none matches, it throws an AssertionError naming the text, so the test fails at once.
     */
    DDFOperation operation(String text) {
        for (DDFOpCollection collection : viewer.gui().ddfModel.ddfData)
            for (DDFOperation op : collection)
                if (op.toString().startsWith(text))
                    return op;
        throw new AssertionError(text);
    }

    List<String> listed() throws Exception {
        // The list model is read on the event thread and copied into a plain list.
        return Viewer.onEdt(() -> {
            List<String> names = new ArrayList<>();
            JList<String> list = viewer.gui().jList_loadedFiles;
            for (int i = 0; i < list.getModel().getSize(); i++)
                names.add(list.getModel().getElementAt(i));
            return names;
        });
    }

    @Test
    public void windowShowsTheMapAndThePluginPanel() throws Exception {
        assertTrue(viewer.window.isShowing());
        assertTrue(SwingUtilities.isDescendingFrom(viewer.map(), viewer.window));
        assertTrue(SwingUtilities.isDescendingFrom(viewer.gui(), viewer.window));
        assertTrue(viewer.gui().jButton_browse.isShowing());
        assertTrue(viewer.gui().jButton_cluster.isShowing());
        assertTrue(viewer.gui().jButton_sql.isShowing());
        assertTrue(viewer.gui().jList_loadedFiles.isShowing());
        assertTrue(viewer.gui().jTable_clusters.isShowing());
        // The panel must contain exactly 39 check boxes at any depth, so adding or removing one
        // changes this count.
        assertEquals(39, Viewer.findAll(viewer.gui(), JCheckBox.class).size());
    }

    @Test
    public void openedFilesAreListedAndGetTheirGeometryFromTheMap() throws Exception {
        File second = new File(Files.createTempDirectory("ddf").toFile(), "second.xml");
        Files.copy(EXAMPLE.toPath(), second.toPath());
        // The result is the failure dialog title, so null means both files parsed without a
        // failure.
        assertEquals(null, viewer.open(EXAMPLE, second));
        assertEquals(List.of("example.xml ( not clustered )", "second.xml ( not clustered )"), listed());

        // Link 2001 runs along latitude 52.500 from longitude 13.400 to 13.410. The 1e-9 tolerance
        // allows for floating-point error.
        assertArrayEquals(new double[] { 52.500, 52.500 }, operation("Modify Link Id: 2001").getLats(), 1e-9);
        assertArrayEquals(new double[] { 13.400, 13.410 }, operation("Modify Link Id: 2001").getLons(), 1e-9);
        assertArrayEquals(new double[] { 52.505, 52.510 }, operation("Delete Link Id: 2005").getLats(), 1e-9);
        assertEquals(13.405, operation("Delete Node Id: 1005").getLonWgs(), 1e-9);

        // The rectangle spans longitudes 13.39 to 13.42 and latitudes 52.49 to 52.52. The third
        // point lies inside it, but no operation covers that point.
        viewer.map().setMapRectangle(13.39, 13.42, 52.49, 52.52);
        assertTrue(viewer.drawnAt(52.500, 13.405));
        assertTrue(viewer.drawnAt(52.5075, 13.4075));
        assertFalse(viewer.drawnAt(52.495, 13.395));
    }

    @Test
    public void clickingAFileDrawsItsOperationsAndZoomsToThem() throws Exception {
        viewer.open(EXAMPLE);
        viewer.clickFile(0);
        WgsRectangle shown = viewer.map().getCurrentMapRectangle();
        // The shown area must contain the operations and be narrower than 0.1 degrees on each
        // axis, so clicking the file zoomed in on them.
        assertTrue(shown.left < 13.4 && shown.right > 13.415 && shown.right - shown.left < 0.1);
        assertTrue(shown.bottom < 52.5 && shown.top > 52.51 && shown.top - shown.bottom < 0.1);
        assertTrue(viewer.drawnAt(52.5075, 13.4125));
    }

    @Test
    public void startPointsOnOneLatitudeShowAllLinksInsideTheMap() throws Exception {
        // 2001 runs along 52.500, 2002 leaves it northwards; both start on 52.500
        viewer.open(new File("src/test/resources/ddf/delete-links.xml"));
        viewer.clickFile(0);
        // Both points must lie more than 20 pixels inside every edge of the map and must be drawn.
        for (double[] latLon : new double[][] { { 52.500, 13.405 }, { 52.5025, 13.410 } }) {
            double x = viewer.map().xOf(latLon[1]), y = viewer.map().yOf(latLon[0]);
            assertTrue(x > 20 && x < viewer.map().getWidth() - 20 && y > 20 && y < viewer.map().getHeight() - 20);
            assertTrue(viewer.drawnAt(latLon[0], latLon[1]));
        }
    }

    @Test
    public void untickingATypeHidesItsOperations() throws Exception {
        viewer.open(EXAMPLE);
        viewer.clickFile(0);
        // findFirst().get() throws if no box is labelled "Links", which fails the test.
        JCheckBox addLinks = Viewer.findAll(viewer.gui(), JCheckBox.class).stream()
                .filter(box -> box.getText().equals("Links")).findFirst().get();
        Viewer.onEdt(() -> {
            addLinks.doClick();
            return null;
        });
        // Unticking hides the added link at 52.5075/13.4125 while the modified link at
        // 52.500/13.405 stays drawn. Ticking again brings the link back.
        assertFalse(viewer.drawnAt(52.5075, 13.4125));
        assertTrue(viewer.drawnAt(52.500, 13.405));
        Viewer.onEdt(() -> {
            addLinks.doClick();
            return null;
        });
        assertTrue(viewer.drawnAt(52.5075, 13.4125));
    }

    @Test
    public void clusterAndScriptButtonsWithoutASelectedFileDoNothing() throws Exception {
        // Before any file is opened, index 0 is the placeholder entry. The cluster and script
        // buttons must then do nothing and throw nothing.
        viewer.clickFile(0); // the placeholder entry
        Viewer.onEdt(() -> {
            viewer.gui().jButton_cluster.doClick();
            viewer.gui().jTxtFld_ClusterID.setText("1");
            viewer.gui().jButton_sql.doClick();
            return null;
        });
        viewer.open(EXAMPLE);
        // Opening a file does not select it, so clustering leaves the file marked not clustered.
        viewer.cluster(); // no file selected
        assertEquals(List.of("example.xml ( not clustered )"), listed());
    }

    @Test
    public void aMalformedFileShowsTheFailureAndListsWhatWasRead() throws Exception {
        String dialogTitle = viewer.open(new File("src/test/resources/ddf/broken.xml"));
        assertNotNull(dialogTitle);
        // The failure dialog's title must start with "Parsing DDF failed", and the broken file
        // must still be listed.
        assertTrue(dialogTitle.startsWith("Parsing DDF failed"));
        assertEquals(List.of("broken.xml ( not clustered )"), listed());
        // Node 3301, read before the error, must still be loaded with its longitude.
        assertEquals(13.415, operation("Add Node Id: 3301").getLonWgs(), 1e-9);
    }
}
