/*
 * Drives the DDF plug-in panel through the Viewer helper on a temporary copy of
 * examples/example.xml. Before each test the viewer starts, opens the copy, selects it and
 * clusters it; after each test all windows are closed. Tests select cluster rows, press the script
 * button and read the SQL files written next to the copy. Those files are named DDF2RDF_, then
 * eight digits, then a kind. Each copy gets its own temp folder, so that folder holds only the
 * files a test puts there.
 */
package com.velvorix.ddf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The panel's jobs on the example map and a copy of the example DDF file, from the start. */
public class DDFPluginGUITest {
    /**
     * The temporary copy. Its parent folder receives the scripts and is where sql() looks for
     * them.
     */
    File ddf;
    Viewer viewer;

    @Before
    public void openAndClusterTheExample() throws Exception {
        ddf = new File(Files.createTempDirectory("ddf").toFile(), "example.xml");
        Files.copy(new File("examples/example.xml").toPath(), ddf.toPath());
        viewer = Viewer.start();
        // open returns the title of a failure dialog, so null means the file parsed without a
        // failure being shown.
        assertNull(viewer.open(ddf));
        viewer.clickFile(0);
        viewer.cluster();
    }

    @After
    public void close() throws Exception {
        viewer.close();
    }

    @Test
    public void clusteringMarksTheFileAndTheTableListsTheClustersWithTheirAdminNames() throws Exception {
        // Swing state is read on the event thread through onEdt.
        assertEquals("example.xml ( clustered )", Viewer.onEdt(() -> viewer.gui().jList_loadedFiles.getModel().getElementAt(0)));
        viewer.clickFile(0);
        List<String> rows = new ArrayList<>();
        String numbers = Viewer.onEdt(() -> {
            JTable table = viewer.gui().jTable_clusters;
            String n = "";
            for (int r = 0; r < table.getRowCount(); r++) {
                // Column 1 holds the cluster numbers. Joined in table order over three rows, they
                // give "123".
                n += table.getValueAt(r, 1);
                rows.add(table.getValueAt(r, 2) + " " + table.getValueAt(r, 4) + "/" + table.getValueAt(r, 8));
            }
            return n;
        });
        assertEquals("123", numbers);
        // The row texts are sorted before comparing, so only which rows exist matters, not their
        // order.
        Collections.sort(rows);
        assertEquals(List.of("1 /", "1 /", "4 Example Country/Example City"), rows);
    }

    @Test
    public void selectedClusterRowsFillTheIdFieldAndOnlyTheirOperationsAreDrawn() throws Exception {
        viewer.clickFile(0);
        Viewer.onEdt(() -> {
            // Selecting rows 0 and 1 must put their cluster numbers, joined by a comma, into the
            // ID field.
            viewer.gui().jTable_clusters.setRowSelectionInterval(0, 1);
            return null;
        });
        assertEquals("1,2", Viewer.onEdt(() -> viewer.gui().jTxtFld_ClusterID.getText()));
        // Each operation must be drawn exactly when its cluster is 1 or 2, the two selected rows;
        // every other operation must be hidden.
        for (DDFOperation op : viewer.gui().ddfModel.ddfData.get(0))
            assertEquals(op.toString(), op.assignedClusterID <= 2, viewer.drawnAt(op.getLatWgs(), op.getLonWgs()));
    }

    @Test
    public void patchScriptsAreWrittenIntoTheFolderOfTheDDFFileForAllOperationsOrOneCluster() throws Exception {
        viewer.clickFile(0);
        Viewer.onEdt(() -> {
            // The first click, with an empty ID field, writes the plain scripts for all
            // operations. After "1" is entered, the second click writes the EV#1_ set for cluster
            // 1.
            viewer.gui().jButton_sql.doClick();
            viewer.gui().jTxtFld_ClusterID.setText("1");
            viewer.gui().jButton_sql.doClick();
            return null;
        });
        TreeSet<String> names = new TreeSet<>();
        for (String name : ddf.getParentFile().list())
            names.add(name.replaceFirst("^DDF2RDF_\\d{8}_", "*"));
        assertEquals("[*EV#1_LINK_ADD.SQL, *EV#1_LINK_DEL.SQL, *EV#1_LINK_MOD.SQL, *EV#1_NODE_ADD.SQL, *EV#1_NODE_DEL.SQL, *EV#1_NODE_MOD.SQL, "
                + "*LINK_ADD.SQL, *LINK_DEL.SQL, *LINK_MOD.SQL, *NODE_ADD.SQL, *NODE_DEL.SQL, *NODE_MOD.SQL, example.xml]", names.toString());
        assertTrue(sql("NODE_ADD").contains("insert into RDF_NODE(NODE_ID,LAT,LON,ZLEVEL,IS_ALIGNED) values (1006, "));
        assertTrue(sql("LINK_DEL").contains("delete from RDF_LINK where LINK_ID = 2005;"));
        assertTrue(sql("NODE_DEL").contains("delete from RDF_NODE where NODE_ID = 1005;"));
        assertTrue(sql("NODE_MOD").contains(" where NODE_ID = 1004;"));
        // the road link id continues from the largest in the map (800)
        assertTrue(sql("LINK_ADD").contains(" values ( 801, null, 901, 901, 1, "));
        // which cluster is number 1 follows the hash order of the operations' keys: it holds either
        // the node deletion or the node modification
        DDFOpCollection c = viewer.gui().ddfModel.ddfData.get(0);
        // Each side of the equality is true only when that node operation is in cluster 1. The
        // check therefore holds whichever way the clusters came out, and sql returns "" when no
        // script of that kind exists.
        assertEquals(c.delNodeOperations.get(0).assignedClusterID == 1, sql("EV#1_NODE_DEL").contains("NODE_ID = 1005;"));
        assertEquals(c.modNodeOperations.get(0).assignedClusterID == 1, sql("EV#1_NODE_MOD").contains("NODE_ID = 1004;"));
        // needs the parser to flag the Modify_Link attributes (DDFParser10.modifyLinks)
        assertTrue(sql("LINK_MOD").contains("update RDF_NAV_LINK_ATTRIBUTE set FOUR_WHEEL_DRIVE = 'Y', SUPPLEMENTAL_GEO_BITSET = 5 where LINK_ID = 2001;"));
    }

    @Test
    public void clusterScriptsKeepTheClusteredFileWhenALaterDDFOfTheFolderWasOpenedWithIt() throws Exception {
        // The example copy and delete-links.xml are opened together from the same folder, and the
        // example is selected and clustered.
        reopen(ddf, copyIntoFolder("delete-links.xml"));
        viewer.cluster();
        viewer.clickFile(0);
        // Selecting row 0 and pressing the button must leave "1" in the field, so the cluster 1
        // scripts are the ones written.
        assertEquals("1", Viewer.onEdt(() -> {
            viewer.gui().jTable_clusters.setRowSelectionInterval(0, 0);
            viewer.gui().jButton_sql.doClick();
            return viewer.gui().jTxtFld_ClusterID.getText();
        }));
        DDFOpCollection c = viewer.gui().ddfModel.ddfData.get(0);
        int inCluster1 = 0;
        // Every operation of cluster 1 must have its PVID in the EV#1 script of its kind. The
        // scripts must therefore come from the clustered example, not the later file.
        for (DDFOperation op : c)
            if (op.assignedClusterID == 1) {
                inCluster1++;
                assertTrue(op.toString(), sql("EV#1_" + kind(c, op)).contains(op.pvid + ""));
            }
        // This requires cluster 1 to contain something, so the loop cannot pass on an empty
        // cluster.
        assertTrue(inCluster1 > 0);
    }

    @Test
    public void modifiedLinkWithoutStreetNamesGetsARoadLinkWithANullRoadNameId() throws Exception {
        reopen(copyIntoFolder("modify-link-names.xml"));
        Viewer.onEdt(() -> {
            viewer.gui().jButton_sql.doClick();
            return null;
        });
        // The script text is the failure message. The modified link must produce a road link
        // insert with a null road name id.
        assertTrue(sql("LINK_MOD"), sql("LINK_MOD").contains(" values ( 801, null, 901, 901, 1, "));
    }

    @Test
    public void aStatementThatCannotBeWrittenFailsTheWrite() throws Exception {
        // Writes a script object straight to a path whose folder does not exist, so the write must
        // throw IOException.
        DDFOperationSQL script = new DDFOpDeleteNodeSQL(viewer.gui().ddfModel.ddfData.get(0).delNodeOperations.get(0));
        String inMissingFolder = new File(ddf.getParentFile(), "missing/DDF2RDF_NODE_DEL.SQL").getPath();
        assertThrows(IOException.class, () -> script.writeToFile("delete from RDF_NODE where NODE_ID = 1005", inMissingFolder));
    }

    /** Copies a file of src/test/resources/ddf/ into the folder of the example's copy. */
    private File copyIntoFolder(String name) throws Exception {
        // The copy lands in the example's folder, so the scripts written for it are found by
        // sql().
        File copy = new File(ddf.getParentFile(), name);
        Files.copy(new File("src/test/resources/ddf/" + name).toPath(), copy.toPath());
        return copy;
    }

    /** Starts the viewer again with only these files opened and the first one selected. */
    private void reopen(File... files) throws Exception {
        // close disposes every window, so the new viewer starts with an empty file list.
        viewer.close();
        viewer = Viewer.start();
        assertNull(viewer.open(files));
        viewer.clickFile(0);
    }

    @Test
    public void aClusterListsEachDistinctCollectionAndAdminIdThoughItsDigitsAppearInAnotherId() throws Exception {
        // The new file becomes the second list entry, index 1, and clustering it gives a single
        // cluster.
        assertNull(viewer.open(new File("src/test/resources/ddf/admin-ids-in-one-cluster.xml")));
        viewer.clickFile(1);
        viewer.cluster();
        assertEquals(1, viewer.gui().ddfModel.clusters.size());
        DDFCluster cluster = viewer.gui().ddfModel.clusters.get(0);
        // 2 is listed even though its digit appears inside 20. Distinct ids are therefore compared
        // as whole values, not by substring.
        assertEquals("20|2", cluster.AdminRefLevel1);
        assertEquals("21|1", cluster.AdminRefLevel5);
        // the clustering takes collections in the order of their references, so a shorter one
        // after a longer one is given directly
        cluster = new DDFCluster(1);
        // References 12 and then 1: 1 occurs inside 12 but must still be added, giving "12|1".
        cluster.processOperationCollectionReferences(12);
        cluster.processOperationCollectionReferences(1);
        assertEquals("12|1", cluster.collectionRefs);
    }

    /**
     * The timeout makes a generator that never returns fail after 20 seconds instead of hanging
     * the run.
     */
    @Test(timeout = 20000)
    public void aGeneratorGivenOneCollectionAndALoggerClustersItAndSortsItsOperations() throws Exception {
        DDFClusterGenerator generator = new DDFClusterGenerator(viewer.gui().ddfModel.ddfData.get(0), Logger.getLogger(getClass()));
        generator.clusterDDFOperations();
        // The generator built from a collection and a logger must find the same three clusters the
        // panel shows.
        assertEquals(3, generator.getNumClusters());
        // Preparing and sorting again after clustering must return without throwing.
        generator.prepareForClustering();
        generator.sortUnassignedDDFOperations();
    }

    @Test
    public void aSortedClusterTableGivesTheIdsAndTooltipsOfTheRowsItShows() throws Exception {
        reopen(new File("src/test/resources/ddf/ten-nodes.xml"));
        viewer.cluster();
        viewer.clickFile(0);
        Viewer.onEdt(() -> {
            ResultJTable table = viewer.gui().jTable_clusters;
            // the cluster numbers sort as text: 9, 8, ..., 2, 10, 1
            table.getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(1, SortOrder.DESCENDING)));
            table.setRowSelectionInterval(8, 9);
            // The field follows the order of the selected rows as the sorted table shows them, not
            // the model order.
            assertEquals("10,1", viewer.gui().jTxtFld_ClusterID.getText());
            // Without a mouse event, the tooltip names cluster 10, the first selected view row.
            // With a mouse event over view row 0, it names cluster 9, the row shown there.
            assertEquals("<html>Cluster # : 10 (1 operations)<br /></html>", table.getToolTipText());
            Rectangle first = table.getCellRect(0, 0, true);
            assertEquals("<html>Cluster # : 9 (1 operations)<br /></html>", table.getToolTipText(
                    new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, first.x + 2, first.y + 2, 0, false)));
            return null;
        });
    }

    @Test
    public void clusterScriptsAreWrittenForTheSelectedFileNotTheLastOpenedOne() throws Exception {
        // The second file sits in its own folder and becomes list entry 1, while clickFile(0)
        // keeps the example selected.
        File other = new File(Files.createTempDirectory("ddf").toFile(), "delete-links.xml");
        Files.copy(new File("src/test/resources/ddf/delete-links.xml").toPath(), other.toPath());
        assertNull(viewer.open(other));
        viewer.clickFile(0);
        Viewer.onEdt(() -> {
            // The ID list contains a space after the comma, and both ids must still be used.
            viewer.gui().jTxtFld_ClusterID.setText("1, 2");
            viewer.gui().jButton_sql.doClick();
            return null;
        });
        // The other folder still holds only its DDF file, so the scripts went to the example's
        // folder.
        assertEquals(List.of("delete-links.xml"), List.of(other.getParentFile().list()));
        assertTrue(sql("EV#1_NODE_ADD").startsWith("/*"));
        assertTrue(sql("EV#2_NODE_ADD").startsWith("/*"));
    }

    /** The script kind that an operation of the collection is written to. */
    private static String kind(DDFOpCollection c, DDFOperation op) {
        // Any operation that is in none of the five named lists is taken as a node modification.
        return c.addNodeOperations.contains(op) ? "NODE_ADD" : c.addLinkOperations.contains(op) ? "LINK_ADD"
                : c.delLinkOperations.contains(op) ? "LINK_DEL" : c.delNodeOperations.contains(op) ? "NODE_DEL"
                : c.modLinkOperations.contains(op) ? "LINK_MOD" : "NODE_MOD";
    }

    @Test
    public void clickOnAnOperationBoxShowsItsXmlLinesOrSaysTheFileWasMoved() throws Exception {
        // The click on link 2001 must show the lines of its Modify_Link element, each prefixed by
        // its line number in the file, from 48 to 63.
        String snippet = viewer.clickMap(52.500, 13.405);
        assertTrue(snippet, snippet.startsWith("48:       <Modify_Link PVID=\"2001\">\n49:         <Attributes>\n"));
        assertTrue(snippet, snippet.endsWith("63:       </Modify_Link>\n"));
        // Once the file is moved away, the same click must report that it is not accessible.
        Files.move(ddf.toPath(), new File(ddf.getParentFile(), "moved.xml").toPath());
        assertTrue(viewer.clickMap(52.500, 13.405).startsWith("DDF XML File has been moved or is not accessible."));
    }

    /**
     * Returns the first script whose name matches the kind, or "" when none does. The kind goes
     * into the regex unescaped, and the kinds used here contain no characters with a special
     * meaning there.
     */
    private String sql(String kind) throws Exception {
        for (File f : ddf.getParentFile().listFiles())
            if (f.getName().matches("DDF2RDF_\\d{8}_" + kind + "\\.SQL"))
                return new String(Files.readAllBytes(f.toPath()), "UTF-8");
        return "";
    }
}
