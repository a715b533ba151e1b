/*
 * Swing panel that loads DDF files, lists them with their clusters, draws the chosen operations on
 * the map through a ResultRenderer and writes SQL patch files. Browsing creates a new DDFParser10,
 * attaches the completion listener, then starts loading. On completion the parsed collections go
 * to setDDFData, which stores them in the shared DDFModel and rebuilds the file list. A mouse
 * release on that list marks collections selected and rebuilds the cluster table, whose row
 * selection fills the cluster-ID field that the SQL button reads. The checkbox panels only set
 * public boolean flags and repaint the plugin's main component.
 */
package com.velvorix.ddf;

import com.velvorix.rdf_psf_lite.MapObjectClickListener;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import javax.swing.AbstractListModel;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * Control GUI for DDF editing
 * - open DDF
 * - select DDF
 * - create RDF patch
 */
public class DDFPluginGUI extends JPanel implements MapObjectClickListener
{

    private static final long serialVersionUID = -3746648045459204033L;

    //session property key of the last opened DDF directory
    public final String LAST_FILE = "DDFPluginGUI.LAST_FILE";

    //Our plug-in core component
    final DDFPlugin ddfPlugin;

    /**
     * Null until the first approved file dialog. Each browse replaces it with a new parser and
     * calls registerListener right after creating it, before loading starts.
     */
    DDFParser10 ddfParser;
    /**
     * Shared model whose ddfData list is indexed the same way as jList_loadedFiles, because
     * updateLoadedFilesList builds the list entries from ddfData in order. The list, cluster and
     * SQL handlers all rely on that matching index.
     */
    DDFModel ddfModel;
    
    JButton jButton_browse;
    /**
     * Both action buttons start in the state of their enabled flag. They are switched on again
     * after every parse completion event, whether parsing failed or not.
     */
    JButton jButton_cluster;
    boolean ddfClusteringEnabled = true;
    
    JButton jButton_sql;
    boolean ddfSQLCreationEnabled = true;
    
    //Some widget
    JLabel jLabel_DDFLoader;//DDF
    /**
     * Starts with a single hint entry. After the first parse its model is replaced by one entry
     * per collection in ddfModel.ddfData, and its selected indices are then used directly as
     * ddfData indices.
     */
    JList<String> jList_loadedFiles;
    JScrollPane jScrollPane_loadedFiles;
    JScrollPane jScrollPane_tableOfClusters;
    /**
     * Replaced by a new ResultJTable with new listeners each time processSelectedDDFCollections
     * runs. Code should read this field rather than keep a reference to an earlier table.
     */
    ResultJTable jTable_clusters;
    private ResultTableListener resultTableListener;
    protected ResultRenderer ddfResultRenderer;//own implementation of a rendering class
    /**
     * Comma-separated cluster IDs. Row selection in the cluster table writes it and the SQL button
     * reads it; an empty text means whole-file output for the selected list entry.
     */
    JTextField jTxtFld_ClusterID;

    /**
     * Read by the cluster table's selection listener: when true, the operations assigned to each
     * selected cluster are drawn with it.
     */
    boolean showAllOperations = true;
    boolean showOperationBoundingBoxes = false;
    /**
     * When true, the bounding boxes of each selected cluster are added to the renderer on table
     * selection.
     */
    boolean showClusterBoundingBoxes = true;

    //Logger instance for the whole class
    Logger log;
    
    /**
     * Titled panels holding the add, modify and delete visibility checkboxes. They are built in
     * initComponents before the GroupLayout that places them.
     */
    private JPanel addOperationsPanel;
    private JPanel modifyOperationsPanel;
    private JPanel deleteOperationsPanel;

    /**
     * Each checkbox below is paired with the public flag that has the same suffix, and its
     * listener copies isSelected() into that flag.
     */
    private javax.swing.JCheckBox jCheckBox_showAddLinkOperations;
    private javax.swing.JCheckBox jCheckBox_showAddNodeOperations;
    private javax.swing.JCheckBox jCheckBox_showAddNavLinkOperations;
    private javax.swing.JCheckBox jCheckBox_showAddPOIOperations;
    private javax.swing.JCheckBox jCheckBox_showAddCartoOperations;
    private javax.swing.JCheckBox jCheckBox_showAddConditionOperations;
    private javax.swing.JCheckBox jCheckBox_showAddSignOperations;
    private javax.swing.JCheckBox jCheckBox_showAddLaneOperations;
    private javax.swing.JCheckBox jCheckBox_showAddPointAddressOperations;
    private javax.swing.JCheckBox jCheckBox_showAddMicroPointAddressOperations;
    private javax.swing.JCheckBox jCheckBox_showAddConditionDividerOperations;
    private javax.swing.JCheckBox jCheckBox_showAddComplexFeatureOperations;
    
    private javax.swing.JCheckBox jCheckBox_showModifyLinkOperations;
    private javax.swing.JCheckBox jCheckBox_showModifyNodeOperations;
    private javax.swing.JCheckBox jCheckBox_showModifyNavLinkOperations;
    private javax.swing.JCheckBox jCheckBox_showModifyPOIOperations;
    private javax.swing.JCheckBox jCheckBox_showModifyCartoOperations;
    private javax.swing.JCheckBox jCheckBox_showModifyConditionOperations;
    private javax.swing.JCheckBox jCheckBox_showModifySignOperations;
    private javax.swing.JCheckBox jCheckBox_showModifyLaneOperations;
    private javax.swing.JCheckBox jCheckBox_showModifyPointAddressOperations;
    private javax.swing.JCheckBox jCheckBox_showModifyMicroPointAddressOperations;
    private javax.swing.JCheckBox jCheckBox_showModifyConditionDividerOperations;
    private javax.swing.JCheckBox jCheckBox_showModifyComplexFeatureOperations;
    
    private javax.swing.JCheckBox jCheckBox_showDeleteLinkOperations;
    private javax.swing.JCheckBox jCheckBox_showDeleteNodeOperations;
    private javax.swing.JCheckBox jCheckBox_showDeleteNavLinkOperations;
    private javax.swing.JCheckBox jCheckBox_showDeletePOIOperations;
    private javax.swing.JCheckBox jCheckBox_showDeleteCartoOperations;
    private javax.swing.JCheckBox jCheckBox_showDeleteConditionOperations;
    private javax.swing.JCheckBox jCheckBox_showDeleteSignOperations;
    private javax.swing.JCheckBox jCheckBox_showDeleteLaneOperations;
    private javax.swing.JCheckBox jCheckBox_showDeletePointAddressOperations;
    private javax.swing.JCheckBox jCheckBox_showDeleteMicroPointAddressOperations;
    private javax.swing.JCheckBox jCheckBox_showDeleteConditionDividerOperations;
    private javax.swing.JCheckBox jCheckBox_showDeleteComplexFeatureOperations;

    public javax.swing.JLabel jLabelShowAllAddOperations;
    /**
     * The three show-all checkboxes are created unselected and disabled, so their flags keep their
     * false default until a checkbox is clicked.
     */
    private javax.swing.JCheckBox jCheckBox_showAllAddOperations;
    public javax.swing.JLabel jLabelShowAllModifyOperations;
    private javax.swing.JCheckBox jCheckBox_showAllModifyOperations;
    public javax.swing.JLabel jLabelShowAllDeleteOperations;
    private javax.swing.JCheckBox jCheckBox_showAllDeleteOperations;
        
    /**
     * Initial values match the checkboxes' initial selection: links, nodes and navigable links are
     * true and the other nine types are false.
     */
    public boolean showAddLinkOperations = true;
    public boolean showAddNodeOperations = true;
    public boolean showAddNavLinkOperations = true;
    public boolean showAddPOIOperations = false;
    public boolean showAddCartoOperations = false;
    public boolean showAddConditionOperations = false;
    public boolean showAddSignOperations = false;
    public boolean showAddLaneOperations = false;
    public boolean showAddPointAddressOperations = false;
    public boolean showAddMicroPointAddressOperations = false;
    public boolean showAddConditionDividerOperations = false;
    public boolean showAddComplexFeatureOperations = false;
    
    /**
     * Same defaults as the add group: the first three modify types are shown, the rest hidden.
     */
    public boolean showModifyLinkOperations = true;
    public boolean showModifyNodeOperations = true;
    public boolean showModifyNavLinkOperations = true;
    public boolean showModifyPOIOperations = false;
    public boolean showModifyCartoOperations = false;
    public boolean showModifyConditionOperations = false;
    public boolean showModifySignOperations = false;
    public boolean showModifyLaneOperations = false;
    public boolean showModifyPointAddressOperations = false;
    public boolean showModifyMicroPointAddressOperations = false;
    public boolean showModifyConditionDividerOperations = false;
    public boolean showModifyComplexFeatureOperations = false;
    
    /**
     * Same defaults again for delete operations, matching the preselected Links, Nodes and
     * Navigable links boxes.
     */
    public boolean showDeleteLinkOperations = true;
    public boolean showDeleteNodeOperations = true;
    public boolean showDeleteNavLinkOperations = true;
    public boolean showDeletePOIOperations = false;
    public boolean showDeleteCartoOperations = false;
    public boolean showDeleteConditionOperations = false;
    public boolean showDeleteSignOperations = false;
    public boolean showDeleteLaneOperations = false;
    public boolean showDeletePointAddressOperations = false;
    public boolean showDeleteMicroPointAddressOperations = false;
    public boolean showDeleteConditionDividerOperations = false;
    public boolean showDeleteComplexFeatureOperations = false;

    /**
     * Flags set only by the three show-all checkboxes; false by default, like their checkboxes.
     */
    public boolean showAllAddOperations = false;
    public boolean showAllModifyOperations = false;
    public boolean showAllDeleteOperations = false;
        

    /**
     * constructor
     * @param plg The DDF plugin
     * @param mod The DDF model
     */
    public DDFPluginGUI(DDFPlugin plg,DDFModel mod)
    {
        super();
        this.ddfPlugin = plg;
        this.ddfModel = mod;
        
        // The renderer is created first because the list and table handlers built later draw
        // through it. It receives the plugin's rdfViewerComponent and the plugin itself.
        this.ddfResultRenderer = new ResultRenderer(plg.rdfViewerComponent,ddfPlugin);
        
        log = Logger.getLogger(getClass());
 
        initComponents();
        // At construction ddfParser is still null, so this call returns at once; the listener is
        // actually attached in jButton_browseActionPerformed.
        registerListener();
       
    }

    /**
     * Attaches a completion listener to the current ddfParser and does nothing while no parser
     * exists. Because browse creates a new parser every time, each parser gets its own listener
     * through this path.
     */
    private void registerListener()
    {
        if(ddfParser==null) return;

        // The event source is the parser itself. The handler reads the stack trace and the parsed
        // collections from it by casting to DDFParser10.
        ddfParser.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Any action command other than the literal "Parsing completed" counts as a
                // failure. Processing then continues, so whatever collections the parser returned
                // are still added and shown.
                if (!e.getActionCommand().equals("Parsing completed"))
                {
                    Logger log = Logger.getLogger(getClass());
                    log.error("Parsing DDF failed");
                    // The parser's stack trace elements are logged one per line, and only when the
                    // parser returns a non-null array.
                    StackTraceElement[] traces = ((DDFParser10)e.getSource()).getStackTrace();
                    if (traces != null){
                        for (StackTraceElement elm : traces)
                            log.error(elm.toString());
                    }
                    // In this dialog the command text is the message body and the fixed failure
                    // text is the window title.
                    JOptionPane.showMessageDialog(DDFPluginGUI.this, e.getActionCommand(),
                        "Parsing DDF failed.\nSome DDF changes will not be displayed.", JOptionPane.ERROR_MESSAGE);
                }
                //Set parsed data
                setDDFData(((DDFParser10)e.getSource()).getParsedDDFs());
                
                // Runs after every completion event, so clustering and SQL creation become
                // available even after a failed parse.
                jButton_cluster.setEnabled(true);
                jButton_sql.setEnabled(true);
            }
        });

    }

    /**
     * Adds the parsed collections to the model, rebuilds the file list and resets its selection.
     * It then swaps the list's selection listeners for a mouse-release handler that drives
     * rendering. Geometry lookup runs last, through ddfModel.findGeometry with the plugin.
     */
    protected void setDDFData(ArrayList<DDFOpCollection> ddfCollection)
    {
        ddfModel.addDDFData(ddfCollection);
        
        updateLoadedFilesList();
        
        try
        {
            // A failure while clearing the selection of the freshly set list model is only logged
            // at debug level, so the rest of the update still runs.
            jList_loadedFiles.clearSelection();
        }
        catch(Exception e)
        {
            log.debug("Exception in GUI during \"jList_loadedFiles.clearSelection();\" - ignoring it ...", e);
        }

        //overwrites the behaviour of the jList_loadedFiles
        ListSelectionListener[] listeners = jList_loadedFiles.getListSelectionListeners();
        // Every selection listener is removed, so keyboard or programmatic selection changes
        // trigger nothing; rendering starts only from a mouse release on the list.
        for( ListSelectionListener lis : listeners )
            jList_loadedFiles.removeListSelectionListener(lis);
        // Several entries can be selected at once, with gaps, for example entries 0 and 2 out of
        // three.
        jList_loadedFiles.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The handler reads the list selection only after the mouse button is released, once the
        // list has updated its selection for that click.
        jList_loadedFiles.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseReleased(MouseEvent e)
            {
                // getSelectedIndex() is -1 when nothing is selected, so a release with no
                // selection does nothing.
                if(jList_loadedFiles.getSelectedIndex()==-1) return;
                // Clears the table selection, resets every collection's selected status, then sets
                // it again from the list so the flags mirror the list. With entries 0 and 2 of
                // three selected, collections 0 and 2 end up selected and 1 does not.
                jTable_clusters.getSelectionModel().clearSelection();
                for( DDFOpCollection c : ddfModel.ddfData )
                    c.setSelectedStatus(false);
                for( int file=0;file < jList_loadedFiles.getModel().getSize(); file++ )
                    if( jList_loadedFiles.isSelectedIndex( file ) )
                        ddfModel.ddfData.get(file).setSelectedStatus(true);
                // Works on the whole ddfData list and relies on the selected flags just set rather
                // than on list indices.
                processSelectedDDFCollections( ddfModel.ddfData );
            }

        });
        
        
        // Geometry lookup runs over the model after the new collections have been added to it and
        // the list has been rebuilt.
        ddfModel.findGeometry(ddfPlugin);
        
        repaint();
    }
    

    private void setSelectedDDFCollection(DDFOpCollection coll)
    {
        log.info(coll.toString());
        
        this.ddfResultRenderer.removeAllElements();
        //render all DDF operations
        this.ddfResultRenderer.addAllOperations( coll );
        
        boolean showClusters = false;
        if(showClusters){
            for (DDFCluster cluster : coll.clusters)
            {
                for (DDFBoundingBox bb : cluster.boundingBoxes)
                {
                    ddfResultRenderer.add( bb );
                }
            }
        }

        this.ddfResultRenderer.showResult();
        
        final DDFTableModel mod = new DDFTableModel( ddfModel.clusters );
        jTable_clusters.getSelectionModel().clearSelection();
        jTable_clusters = new ResultJTable( mod );
        jTable_clusters.setModel( mod );
        jTable_clusters.setResultTableModel( mod );
        jTable_clusters.setAutoCreateRowSorter( true );
        jTable_clusters.setColumnSelectionAllowed( false );
        jScrollPane_tableOfClusters.setViewportView( jTable_clusters );
        jTable_clusters.setRowSelectionAllowed( true );
        jTable_clusters.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        resultTableListener = new ResultTableListener( jTable_clusters, ddfResultRenderer );
        jTable_clusters.getSelectionModel().addListSelectionListener(resultTableListener);

        jTable_clusters.getSelectionModel().addListSelectionListener( new ListSelectionListener()
            {
                public void valueChanged(final ListSelectionEvent listSelectEvent)
                {
                    if(jTable_clusters == null) return;
                    if (listSelectEvent.getValueIsAdjusting())
                    {
                        return;
                    }
                    ddfResultRenderer.clear();
                    jTxtFld_ClusterID.setText("");

                    //Renderer Result
                    jTable_clusters.convertRowIndexToModel(listSelectEvent.getFirstIndex());
                    jTable_clusters.convertRowIndexToModel(listSelectEvent.getLastIndex());

                    for(int i=0; i<mod.getRowCount(); i++)
                    {
                        if (jTable_clusters.isRowSelected(i))
                        {
                            String selClusterID = Integer.toString( jTable_clusters.convertRowIndexToModel(i)+1 );
                            String curTxtFldText = jTxtFld_ClusterID.getText();
                            //avoid to add this cluster ID twice (whole IDs only: 1 is not in 10)
                            if((","+curTxtFldText+",").indexOf(","+selClusterID+",")==-1)
                                curTxtFldText += ((curTxtFldText.length()==0) ? "":",")+selClusterID;
                            jTxtFld_ClusterID.setText(curTxtFldText);
                            
                            ResultTextitem item = mod.getValueAtRow(i, jTable_clusters);
                            if(item==null) continue;
                            DDFCluster cluster = (DDFCluster)item;
                            try
                            {
                                if(showClusterBoundingBoxes){
                                    for (DDFBoundingBox bb : cluster.boundingBoxes)
                                    {
                                        ddfResultRenderer.add( bb );
                                    }
                                }
                                if( showAllOperations )
                                {
                                    Iterator<DDFOperation> iter = coll.iterator();
                                    while(iter.hasNext()){
                                        DDFOperation operation = iter.next();
                                        if(operation.assignedClusterID-1== jTable_clusters.convertRowIndexToModel(i) )
                                        {
                                            if( operation.hasGeometry() )
                                                ddfResultRenderer.add( operation );
                                        }
                                    }
                                }
                            }
                            catch( Exception e )
                            {
                                log.error("Error while accessing DDF-XML for display: ",e);
                            }
                        }
                    }
                    ddfResultRenderer.showResult();
                }
            }
        );

        //Refresh the Cluster List
        jTable_clusters.validate();
        jScrollPane_tableOfClusters.validate();
        jScrollPane_tableOfClusters.repaint();
        validate();
        repaint();
    }
    
    
    /**
     * Redraws all operations of every selected collection. It then rebuilds the cluster table from
     * the collection at the list's lowest selected index and installs the listeners that redraw
     * the chosen clusters. The table is a new ResultJTable on each call, placed into the existing
     * scroll pane.
     */
    private void processSelectedDDFCollections(ArrayList<DDFOpCollection> ddfData)
    {
        //compute the cluster set for selected operation files
        this.ddfResultRenderer.removeAllElements();
               
        // After the renderer is emptied, only collections whose selected flag was set by the
        // list's mouse handler are drawn, each with all of its operations through
        // addAllOperations.
        for ( DDFOpCollection coll : ddfData )
        {
            if( coll.isSelected() )
            {
                log.info(coll.toString());
                //render all DDF operations
                this.ddfResultRenderer.addAllOperations( coll );
                boolean showClusters = false;
                if(showClusters){
                    for (DDFCluster cluster : coll.clusters)
                    {
                        for (DDFBoundingBox bb : cluster.boundingBoxes)
                        {
                            ddfResultRenderer.add( bb );
                        }
                    }
                }

            }
        }
        
        // One showResult call, made after all selected collections have been added.
        ddfResultRenderer.showResult();
        
        // getSelectedIndex() returns the lowest selected index. With list entries 0 and 2
        // selected, the table lists the clusters of collection 0 only, while the map shows the
        // operations of both.
        final DDFTableModel mod = new DDFTableModel( ddfData.get(jList_loadedFiles.getSelectedIndex()).clusters );
        jTable_clusters.getSelectionModel().clearSelection();
        // A fresh table built on the cluster model. The same model serves as table model and as
        // result model, and row sorting lets the user reorder rows by column.
        jTable_clusters = new ResultJTable( mod );
        jTable_clusters.setModel( mod );
        jTable_clusters.setResultTableModel( mod );
        jTable_clusters.setAutoCreateRowSorter( true );
        jTable_clusters.setColumnSelectionAllowed( false );
        jScrollPane_tableOfClusters.setViewportView( jTable_clusters );
        jTable_clusters.setRowSelectionAllowed( true );
        // Single interval selection allows one contiguous block of rows, for example view rows 2
        // to 5.
        jTable_clusters.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        // Two listeners share the selection model: ResultTableListener gets the table and
        // renderer, and the anonymous one below rebuilds the map content and the cluster-ID field.
        resultTableListener = new ResultTableListener( jTable_clusters, ddfResultRenderer );
        jTable_clusters.getSelectionModel().addListSelectionListener(resultTableListener);

        jTable_clusters.getSelectionModel().addListSelectionListener( new ListSelectionListener()
            {
                public void valueChanged(final ListSelectionEvent listSelectEvent)
                {
                    if(jTable_clusters == null) return;
                    // Events fired while the user is still dragging are skipped, so the work below
                    // runs once the selection settles.
                    if (listSelectEvent.getValueIsAdjusting())
                    {
                        return;
                    }
                    // Renderer and ID field are emptied so the result is built from scratch for
                    // the current selection rather than added to the previous one.
                    ddfResultRenderer.clear();
                    jTxtFld_ClusterID.setText("");

                    //Renderer Result
                    jTable_clusters.convertRowIndexToModel(listSelectEvent.getFirstIndex());
                    jTable_clusters.convertRowIndexToModel(listSelectEvent.getLastIndex());

                    // i is a view row index: isRowSelected works on view rows, and
                    // convertRowIndexToModel maps each one to its model row after sorting.
                    // Counting to the model row count covers every view row because no row filter
                    // is set here.
                    for(int i=0; i<mod.getRowCount(); i++)
                    {
                        if (jTable_clusters.isRowSelected(i))
                        {
                            // Cluster IDs are one-based model row numbers. If sorting puts model
                            // row 6 at view row 3, selecting that row adds ID "7" to the field.
                            String selClusterID = Integer.toString( jTable_clusters.convertRowIndexToModel(i)+1 );
                            String curTxtFldText = jTxtFld_ClusterID.getText();
                            //avoid to add this cluster ID twice (whole IDs only: 1 is not in 10)
                            if((","+curTxtFldText+",").indexOf(","+selClusterID+",")==-1)
                                curTxtFldText += ((curTxtFldText.length()==0) ? "":",")+selClusterID;
                            jTxtFld_ClusterID.setText(curTxtFldText);
                            
                            // The cluster item is read through the view row and the table, and
                            // rows with a null item are skipped after their ID has already been
                            // added to the field.
                            ResultTextitem item = mod.getValueAtRow(i, jTable_clusters);
                            if(item==null) continue;
                            DDFCluster cluster = (DDFCluster)item;
                            try
                            {
                                if(showClusterBoundingBoxes){
                                    for (DDFBoundingBox bb : cluster.boundingBoxes)
                                    {
                                        ddfResultRenderer.add( bb );
                                    }
                                }
                                // Operations are gathered from every collection marked clustered,
                                // not only the selected ones, and matched by assignedClusterID
                                // minus one against the model row. An operation with
                                // assignedClusterID 7 is drawn when model row 6 is selected, and
                                // only if it has geometry.
                                if( showAllOperations )
                                {
                                    for ( DDFOpCollection coll : ddfData )
                                    {
                                        if( coll.isClustered )
                                        {
                                            Iterator<DDFOperation> iter = coll.iterator();
                                            while(iter.hasNext()){
                                                DDFOperation operation = iter.next();
                                                if(operation.assignedClusterID-1== jTable_clusters.convertRowIndexToModel(i) )
                                                {
                                                    if( operation.hasGeometry() )
                                                        ddfResultRenderer.add( operation );
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            catch( Exception e )
                            {
                                // An exception while handling one cluster is logged, and the loop
                                // goes on with the next selected row.
                                log.error("Error while accessing DDF-XML for display: ",e);
                            }
                        }
                    }
                    // The renderer shows the result once, after every selected row has been
                    // processed.
                    ddfResultRenderer.showResult();
                }
            }
        );

        //Refresh the Cluster List
        jTable_clusters.validate();
        // The swapped-in table and its scroll pane are revalidated and repainted so the new table
        // appears at once.
        jScrollPane_tableOfClusters.validate();
        jScrollPane_tableOfClusters.repaint();
        validate();
        repaint();
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        // Builds every widget, wires the buttons and the field to their handler methods, fills the
        // list and table with initial content and arranges everything in one GroupLayout column.
        // The three checkbox panels are generated here too and must exist before the layout groups
        // reference them.
        GroupLayout layout;
        jLabel_DDFLoader = new JLabel();
        jTxtFld_ClusterID = new JTextField();
        // The cluster-ID field is grey on the control colour and right aligned. Its tooltip tells
        // the user that an empty value means all operations.
        jTxtFld_ClusterID.setForeground( Color.GRAY );
        jTxtFld_ClusterID.setBackground(SystemColor.control);
        jTxtFld_ClusterID.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jTxtFld_ClusterID.setToolTipText("Type cluster ID for which an SQL patch has to be created ( empty means all DDF operations will be used )");
        
        jButton_browse = new JButton("Open DDF file(s)");
        jButton_browse.setToolTipText("Opens dialog to select DDF file");
        jButton_cluster = new JButton("Cluster operations");
        jButton_cluster.setToolTipText("Cluster / group / associate DDF operations ");
        jButton_sql = new JButton("Create RDF patch script (SQL)");
        jButton_sql.setToolTipText("Create SQL patch from selected DDF file ( operation set )");
        
        // Buttons start in the state of their enabled flags, both true as declared.
        jButton_cluster.setEnabled(ddfClusteringEnabled);
        jButton_sql.setEnabled(ddfSQLCreationEnabled);
        if(ddfPlugin.userSessionState.containsKey("ddf.clustering")){
        }
        if(ddfPlugin.userSessionState.containsKey("ddf.sql")){
        }
        
        jScrollPane_tableOfClusters = new JScrollPane();
        // The cluster table is a ResultJTable from the start because later code calls its
        // ResultJTable methods. Its first model is built from null and is replaced just below.
        jTable_clusters = new ResultJTable( new DDFTableModel( null ) );
        jScrollPane_loadedFiles = new JScrollPane();
        jList_loadedFiles = new JList<String>();

        jTxtFld_ClusterID.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jTxtFld_ClusterIDActionPerformed(evt);
            }

        });

        jButton_browse.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButton_browseActionPerformed(evt);
            }

        });
        
        jButton_cluster.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButton_clusterActionPerformed(evt);
            }

        });

        jButton_sql.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButton_sqlActionPerformed(evt);
            }

        });

        jTable_clusters.setAutoCreateRowSorter( true );
        // Initial model with seven empty rows and nine headed columns. Each row literal holds only
        // four entries, but DefaultTableModel pads every row to the column count, so each row
        // holds nine nulls.
        jTable_clusters.setModel(new DefaultTableModel(
            new Object [][]
            {
          {null, null,  null,  null},
          {null, null, null,  null},
          {null, null,  null, null},
          {null, null,  null, null},
          {null, null,  null, null},
          {null, null,  null, null},
          {null, null,  null, null},
            },
            new String []
            {
          "DDF #", "Cluster #", "Number of operations", "Meta-data", "Admin1", "Admin2", "Admin3", "Admin4", "Admin5"
            }
            )
            {
            // Column classes are picked by index, one per header, so the sorter compares "Cluster
            // #" as Integer and "Number of operations" as Long.
            Class[] types = new Class []
            {
                String.class, Integer.class, Long.class, String.class, String.class, String.class, String.class, String.class, String.class
            };
            // Every column is read-only.
            boolean[] canEdit = new boolean []
            {
                false, false, false, false, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex)
            {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                return canEdit [columnIndex];
            }
        });
        jTable_clusters.setToolTipText("table of clusters");
        jTable_clusters.setName("table of clusters");
        jScrollPane_tableOfClusters.setViewportView(jTable_clusters);
        jTable_clusters.getColumnModel().getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );

        // Initial list with one hint entry, replaced by updateLoadedFilesList after the first
        // parse. Until then this entry is index 0 of the list although ddfData has no matching
        // element.
        jList_loadedFiles.setModel( new AbstractListModel<String>()
            {
                String[] fileNames = { "Opened DDF files are listed here - click on one to render all operations" };

                public int getSize() { return fileNames.length; }
                public String getElementAt(int i) { return fileNames[i]; }
            });
        jScrollPane_loadedFiles.setViewportView( jList_loadedFiles );
        
        // The checkbox panels are created before the layout because the layout groups add them as
        // components.
        addOperationsPanel = generateAddOperationsPanel();
        modifyOperationsPanel = generateModifyOperationsPanel();
        deleteOperationsPanel = generateDeleteOperationsPanel();
        
        layout = new GroupLayout(this);
        // Horizontal layout: one leading column between container gaps. The two scroll panes
        // prefer 496 pixels and stretch, and the buttons share a row with the ID field, which
        // prefers 63 pixels and takes any extra width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane_tableOfClusters, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
                    .addComponent(jScrollPane_loadedFiles, GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButton_browse)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton_cluster)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton_sql)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTxtFld_ClusterID, GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE))
                    .addComponent(jLabel_DDFLoader)
                    .addComponent(addOperationsPanel)
                    .addComponent(modifyOperationsPanel)
                    .addComponent(deleteOperationsPanel)
                    )
                .addContainerGap())
        );
        
        // Vertical order from the top: label, button row with the field fixed at 22 pixels high,
        // the add, modify and delete panels, the file list fixed at 84 pixels, then the cluster
        // table, which prefers 182 pixels and takes the remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel_DDFLoader)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton_browse)
                    .addComponent(jButton_cluster)
                    .addComponent(jButton_sql)
                    .addComponent(jTxtFld_ClusterID, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addOperationsPanel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(modifyOperationsPanel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deleteOperationsPanel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane_loadedFiles, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane_tableOfClusters, GroupLayout.DEFAULT_SIZE, 182, Short.MAX_VALUE)
                .addContainerGap())
        );
        this.setLayout(layout);
    }

    /**
     * Builds the titled add-operations panel: a top row with the green show-all checkbox, then a
     * grid of twelve type checkboxes. GridLayout(3,3) keeps three rows and derives the column
     * count from the number of components, so twelve boxes give three rows of four.
     */
    private JPanel generateAddOperationsPanel(){
        
        JPanel addOperationsPanel = new JPanel();
        addOperationsPanel.setLayout(new BoxLayout( addOperationsPanel, BoxLayout.Y_AXIS ));
        addOperationsPanel.setBorder(new TitledBorder("Add operations"));
        
        JPanel addOperationsAllPanel = new JPanel(new GridLayout(1,0));
        jCheckBox_showAllAddOperations = new javax.swing.JCheckBox("Show all add operations");
        jCheckBox_showAllAddOperations.setBackground(Color.GREEN);
        jCheckBox_showAllAddOperations.setSelected(false);
        jCheckBox_showAllAddOperations.setEnabled(false);
        addOperationsAllPanel.add(jCheckBox_showAllAddOperations);
        jCheckBox_showAllAddOperations.setHorizontalAlignment(javax.swing.JCheckBox.LEFT);
        jCheckBox_showAllAddOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Every checkbox listener in these panels follows the same two steps. It copies
                // the checkbox state into its flag, then repaints the plugin's main component so
                // the map is drawn with the new flag.
                showAllAddOperations = jCheckBox_showAllAddOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        addOperationsPanel.add(addOperationsAllPanel);
        
        JPanel addOperationsCheckBoxPanel = new JPanel(new GridLayout(3,3));
        jCheckBox_showAddLinkOperations = new javax.swing.JCheckBox("Links");
        // Links, nodes and navigable links start selected to match their true flags; the other
        // nine boxes start unselected, like their false flags.
        jCheckBox_showAddLinkOperations.setSelected(true);
        jCheckBox_showAddLinkOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAddLinkOperations = jCheckBox_showAddLinkOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        addOperationsCheckBoxPanel.add( jCheckBox_showAddLinkOperations );
        
        jCheckBox_showAddNodeOperations = new javax.swing.JCheckBox("Nodes");
        jCheckBox_showAddNodeOperations.setSelected(true);
        jCheckBox_showAddNodeOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAddNodeOperations = jCheckBox_showAddNodeOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        addOperationsCheckBoxPanel.add( jCheckBox_showAddNodeOperations );
        
        jCheckBox_showAddNavLinkOperations = new javax.swing.JCheckBox("Navigable links");
        jCheckBox_showAddNavLinkOperations.setSelected(true);
        jCheckBox_showAddNavLinkOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAddNavLinkOperations = jCheckBox_showAddNavLinkOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        addOperationsCheckBoxPanel.add( jCheckBox_showAddNavLinkOperations );
        
        jCheckBox_showAddPOIOperations = new javax.swing.JCheckBox("POIs");
        jCheckBox_showAddPOIOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAddPOIOperations = jCheckBox_showAddPOIOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        addOperationsCheckBoxPanel.add( jCheckBox_showAddPOIOperations );
        
        jCheckBox_showAddCartoOperations = new javax.swing.JCheckBox("Cartos");
        jCheckBox_showAddCartoOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAddCartoOperations = jCheckBox_showAddCartoOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        addOperationsCheckBoxPanel.add( jCheckBox_showAddCartoOperations );
        
        jCheckBox_showAddConditionOperations = new javax.swing.JCheckBox("Conditions");
        jCheckBox_showAddConditionOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAddConditionOperations = jCheckBox_showAddConditionOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        addOperationsCheckBoxPanel.add( jCheckBox_showAddConditionOperations );
        
        jCheckBox_showAddSignOperations = new javax.swing.JCheckBox("Signs");
        jCheckBox_showAddSignOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAddSignOperations = jCheckBox_showAddSignOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        addOperationsCheckBoxPanel.add( jCheckBox_showAddSignOperations );
        
        jCheckBox_showAddLaneOperations = new javax.swing.JCheckBox("Lanes");
        jCheckBox_showAddLaneOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAddLaneOperations = jCheckBox_showAddLaneOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        addOperationsCheckBoxPanel.add( jCheckBox_showAddLaneOperations );
        
        jCheckBox_showAddPointAddressOperations = new javax.swing.JCheckBox("Point addresses");
        jCheckBox_showAddPointAddressOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAddPointAddressOperations = jCheckBox_showAddPointAddressOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        addOperationsCheckBoxPanel.add( jCheckBox_showAddPointAddressOperations );
        
        jCheckBox_showAddMicroPointAddressOperations = new javax.swing.JCheckBox("Micropoint addresses");
        jCheckBox_showAddMicroPointAddressOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAddMicroPointAddressOperations = jCheckBox_showAddMicroPointAddressOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        addOperationsCheckBoxPanel.add( jCheckBox_showAddMicroPointAddressOperations );
        
        jCheckBox_showAddConditionDividerOperations = new javax.swing.JCheckBox("Condition dividers");
        jCheckBox_showAddConditionDividerOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAddConditionDividerOperations = jCheckBox_showAddConditionDividerOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        addOperationsCheckBoxPanel.add( jCheckBox_showAddConditionDividerOperations );
        
        jCheckBox_showAddComplexFeatureOperations = new javax.swing.JCheckBox("Complex features");
        jCheckBox_showAddComplexFeatureOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAddComplexFeatureOperations = jCheckBox_showAddComplexFeatureOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        addOperationsCheckBoxPanel.add( jCheckBox_showAddComplexFeatureOperations );
        
        addOperationsPanel.add(addOperationsCheckBoxPanel);
        
        return addOperationsPanel;
    }
    
    /**
     * Same structure as the add panel, with a yellow show-all checkbox and the modify flags; the
     * twelve boxes again form three rows of four.
     */
    private JPanel generateModifyOperationsPanel(){
    
        JPanel modifyOperationsPanel = new JPanel();
        modifyOperationsPanel.setLayout(new BoxLayout( modifyOperationsPanel, BoxLayout.Y_AXIS ));
        modifyOperationsPanel.setBorder(new TitledBorder("Modify operations"));
        
        JPanel modifyOperationsAllPanel = new JPanel(new GridLayout(1,0));
        jCheckBox_showAllModifyOperations = new javax.swing.JCheckBox("Show all modify operations");
        jCheckBox_showAllModifyOperations.setBackground(Color.YELLOW);
        jCheckBox_showAllModifyOperations.setSelected(false);
        jCheckBox_showAllModifyOperations.setEnabled(false);
        modifyOperationsAllPanel.add(jCheckBox_showAllModifyOperations);
        jCheckBox_showAllModifyOperations.setHorizontalAlignment(javax.swing.JCheckBox.LEFT);
        jCheckBox_showAllModifyOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAllModifyOperations = jCheckBox_showAllModifyOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        modifyOperationsPanel.add(modifyOperationsAllPanel);
        
        JPanel modifyOperationsCheckBoxPanel = new JPanel(new GridLayout(3,3));
        jCheckBox_showModifyLinkOperations = new javax.swing.JCheckBox("Links");
        jCheckBox_showModifyLinkOperations.setSelected(true);
        jCheckBox_showModifyLinkOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showModifyLinkOperations = jCheckBox_showModifyLinkOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        modifyOperationsCheckBoxPanel.add( jCheckBox_showModifyLinkOperations );
        
        jCheckBox_showModifyNodeOperations = new javax.swing.JCheckBox("Nodes");
        jCheckBox_showModifyNodeOperations.setSelected(true);
        jCheckBox_showModifyNodeOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showModifyNodeOperations = jCheckBox_showModifyNodeOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        modifyOperationsCheckBoxPanel.add( jCheckBox_showModifyNodeOperations );
        
        jCheckBox_showModifyNavLinkOperations = new javax.swing.JCheckBox("Navigable links");
        jCheckBox_showModifyNavLinkOperations.setSelected(true);
        jCheckBox_showModifyNavLinkOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showModifyNavLinkOperations = jCheckBox_showModifyNavLinkOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        modifyOperationsCheckBoxPanel.add( jCheckBox_showModifyNavLinkOperations );
        
        jCheckBox_showModifyPOIOperations = new javax.swing.JCheckBox("POIs");
        jCheckBox_showModifyPOIOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showModifyPOIOperations = jCheckBox_showModifyPOIOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        modifyOperationsCheckBoxPanel.add( jCheckBox_showModifyPOIOperations );
        
        jCheckBox_showModifyCartoOperations = new javax.swing.JCheckBox("Cartos");
        jCheckBox_showModifyCartoOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showModifyCartoOperations = jCheckBox_showModifyCartoOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        modifyOperationsCheckBoxPanel.add( jCheckBox_showModifyCartoOperations );
        
        jCheckBox_showModifyConditionOperations = new javax.swing.JCheckBox("Conditions");
        jCheckBox_showModifyConditionOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showModifyConditionOperations = jCheckBox_showModifyConditionOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        modifyOperationsCheckBoxPanel.add( jCheckBox_showModifyConditionOperations );
        
        jCheckBox_showModifySignOperations = new javax.swing.JCheckBox("Signs");
        jCheckBox_showModifySignOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showModifySignOperations = jCheckBox_showModifySignOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        modifyOperationsCheckBoxPanel.add( jCheckBox_showModifySignOperations );
        
        jCheckBox_showModifyLaneOperations = new javax.swing.JCheckBox("Lanes");
        jCheckBox_showModifyLaneOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showModifyLaneOperations = jCheckBox_showModifyLaneOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        modifyOperationsCheckBoxPanel.add( jCheckBox_showModifyLaneOperations );
        
        jCheckBox_showModifyPointAddressOperations = new javax.swing.JCheckBox("Point addresses");
        jCheckBox_showModifyPointAddressOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showModifyPointAddressOperations = jCheckBox_showModifyPointAddressOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        modifyOperationsCheckBoxPanel.add( jCheckBox_showModifyPointAddressOperations );
        
        jCheckBox_showModifyMicroPointAddressOperations = new javax.swing.JCheckBox("Micropoint addresses");
        jCheckBox_showModifyMicroPointAddressOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showModifyMicroPointAddressOperations = jCheckBox_showModifyMicroPointAddressOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        modifyOperationsCheckBoxPanel.add( jCheckBox_showModifyMicroPointAddressOperations );
        
        jCheckBox_showModifyConditionDividerOperations = new javax.swing.JCheckBox("Condition dividers");
        jCheckBox_showModifyConditionDividerOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showModifyConditionDividerOperations = jCheckBox_showModifyConditionDividerOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        modifyOperationsCheckBoxPanel.add( jCheckBox_showModifyConditionDividerOperations );
        
        jCheckBox_showModifyComplexFeatureOperations = new javax.swing.JCheckBox("Complex features");
        jCheckBox_showModifyComplexFeatureOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showModifyComplexFeatureOperations = jCheckBox_showModifyComplexFeatureOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        modifyOperationsCheckBoxPanel.add( jCheckBox_showModifyComplexFeatureOperations );
        
        modifyOperationsPanel.add(modifyOperationsCheckBoxPanel);
        
        return modifyOperationsPanel;
    }
    
    /**
     * Same structure as the add panel, with a red show-all checkbox and the delete flags.
     */
    private JPanel generateDeleteOperationsPanel(){
        
        JPanel deleteOperationsPanel = new JPanel();
        deleteOperationsPanel.setLayout(new BoxLayout( deleteOperationsPanel, BoxLayout.Y_AXIS ));
        deleteOperationsPanel.setBorder(new TitledBorder("Delete operations"));
        
        JPanel deleteOperationsAllPanel = new JPanel(new GridLayout(1,0));
        jCheckBox_showAllDeleteOperations = new javax.swing.JCheckBox("Show all delete operations");
        jCheckBox_showAllDeleteOperations.setBackground(Color.RED);
        jCheckBox_showAllDeleteOperations.setSelected(false);
        jCheckBox_showAllDeleteOperations.setEnabled(false);
        deleteOperationsAllPanel.add(jCheckBox_showAllDeleteOperations);
        jCheckBox_showAllDeleteOperations.setHorizontalAlignment(javax.swing.JCheckBox.LEFT);
        jCheckBox_showAllDeleteOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAllDeleteOperations = jCheckBox_showAllDeleteOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        deleteOperationsPanel.add(deleteOperationsAllPanel);
        
        JPanel deleteOperationsCheckBoxPanel = new JPanel(new GridLayout(3,3));
        jCheckBox_showDeleteLinkOperations = new javax.swing.JCheckBox("Links");
        jCheckBox_showDeleteLinkOperations.setSelected(true);
        jCheckBox_showDeleteLinkOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDeleteLinkOperations = jCheckBox_showDeleteLinkOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        deleteOperationsCheckBoxPanel.add( jCheckBox_showDeleteLinkOperations );
        
        jCheckBox_showDeleteNodeOperations = new javax.swing.JCheckBox("Nodes");
        jCheckBox_showDeleteNodeOperations.setSelected(true);
        jCheckBox_showDeleteNodeOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDeleteNodeOperations = jCheckBox_showDeleteNodeOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        deleteOperationsCheckBoxPanel.add( jCheckBox_showDeleteNodeOperations );
        
        jCheckBox_showDeleteNavLinkOperations = new javax.swing.JCheckBox("Navigable links");
        jCheckBox_showDeleteNavLinkOperations.setSelected(true);
        jCheckBox_showDeleteNavLinkOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDeleteNavLinkOperations = jCheckBox_showDeleteNavLinkOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        deleteOperationsCheckBoxPanel.add( jCheckBox_showDeleteNavLinkOperations );
        
        jCheckBox_showDeletePOIOperations = new javax.swing.JCheckBox("POIs");
        jCheckBox_showDeletePOIOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDeletePOIOperations = jCheckBox_showDeletePOIOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        deleteOperationsCheckBoxPanel.add( jCheckBox_showDeletePOIOperations );
        
        jCheckBox_showDeleteCartoOperations = new javax.swing.JCheckBox("Cartos");
        jCheckBox_showDeleteCartoOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDeleteCartoOperations = jCheckBox_showDeleteCartoOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        deleteOperationsCheckBoxPanel.add( jCheckBox_showDeleteCartoOperations );
        
        jCheckBox_showDeleteConditionOperations = new javax.swing.JCheckBox("Conditions");
        jCheckBox_showDeleteConditionOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDeleteConditionOperations = jCheckBox_showDeleteConditionOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        deleteOperationsCheckBoxPanel.add( jCheckBox_showDeleteConditionOperations );
        
        jCheckBox_showDeleteSignOperations = new javax.swing.JCheckBox("Signs");
        jCheckBox_showDeleteSignOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDeleteSignOperations = jCheckBox_showDeleteSignOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        deleteOperationsCheckBoxPanel.add( jCheckBox_showDeleteSignOperations );
        
        jCheckBox_showDeleteLaneOperations = new javax.swing.JCheckBox("Lanes");
        jCheckBox_showDeleteLaneOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDeleteLaneOperations = jCheckBox_showDeleteLaneOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        deleteOperationsCheckBoxPanel.add( jCheckBox_showDeleteLaneOperations );
        
        jCheckBox_showDeletePointAddressOperations = new javax.swing.JCheckBox("Point addresses");
        jCheckBox_showDeletePointAddressOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDeletePointAddressOperations = jCheckBox_showDeletePointAddressOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        deleteOperationsCheckBoxPanel.add( jCheckBox_showDeletePointAddressOperations );
        
        jCheckBox_showDeleteMicroPointAddressOperations = new javax.swing.JCheckBox("Micropoint addresses");
        jCheckBox_showDeleteMicroPointAddressOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDeleteMicroPointAddressOperations = jCheckBox_showDeleteMicroPointAddressOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        deleteOperationsCheckBoxPanel.add( jCheckBox_showDeleteMicroPointAddressOperations );
        
        jCheckBox_showDeleteConditionDividerOperations = new javax.swing.JCheckBox("Condition dividers");
        jCheckBox_showDeleteConditionDividerOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDeleteConditionDividerOperations = jCheckBox_showDeleteConditionDividerOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        deleteOperationsCheckBoxPanel.add( jCheckBox_showDeleteConditionDividerOperations );
        
        jCheckBox_showDeleteComplexFeatureOperations = new javax.swing.JCheckBox("Complex features");
        jCheckBox_showDeleteComplexFeatureOperations.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDeleteComplexFeatureOperations = jCheckBox_showDeleteComplexFeatureOperations.isSelected();
                ddfPlugin.getMainComponent().repaint();
            }

        });
        deleteOperationsCheckBoxPanel.add( jCheckBox_showDeleteComplexFeatureOperations );
        
        deleteOperationsPanel.add(deleteOperationsCheckBoxPanel);
        
        return deleteOperationsPanel;
        
    }
    
    /**
     * Opens a multi-select file chooser at the last used folder and starts parsing the chosen
     * files. It also stores the folder of the first file for the next time the chooser opens.
     */
    void jButton_browseActionPerformed(ActionEvent evt)
    {
        // Falls back to the working directory when there is no session state or when the session
        // has no LAST_FILE entry.
        String lastDir = System.getProperty("user.dir");
        if (ddfPlugin.userSessionState != null)
        {
            lastDir = ddfPlugin.userSessionState.getProperty(LAST_FILE, System.getProperty("user.dir"));
        }
        JFileChooser fileChooser = new JFileChooser(lastDir);
        // Several DDF files can be chosen at once, and all of them go to a single loadDDFs call.
        fileChooser.setMultiSelectionEnabled(true);

        int res = fileChooser.showOpenDialog(this);

        switch (res)
        {
            // ERROR_OPTION has no break and falls through to the cancel case, so a dialog error
            // returns without loading, just like a cancel.
            case JFileChooser.ERROR_OPTION:
            {
            }
            case JFileChooser.CANCEL_OPTION:
            {
                return;
            }

            // Reached when the user approves the selection.
            default:
            {
                File[] ddfFiles = fileChooser.getSelectedFiles();
                // A new parser is made for each load, and its listener is attached before loadDDFs
                // is called so that a completion event raised during loading is not missed.
                ddfParser = new DDFParser10();
                registerListener();
                ddfParser.loadDDFs(ddfFiles);
                
                try
                {
                    // Stores the parent folder of the first chosen file. A failure here, such as
                    // null session state, a file without a parent or an empty selection, is only
                    // logged at debug level, after the files have already been handed to the
                    // parser.
                    ddfPlugin.userSessionState.setProperty(LAST_FILE, ddfFiles[0].getParentFile().getAbsolutePath());
                }catch(Exception ex)
                {
                    log.debug(ex.getMessage()+" while storing DDFPluginGUI.LAST_FILE in RDFViewerSession.properties", ex);
                }
            }
        }
    }

    /**
     * Rebuilds the list model from the current ddfData, one entry per collection in the same
     * order; an entry reads "<fileName> ( <clusteringStatus> )". The names are copied into a fixed
     * array, so the list is a snapshot and must be rebuilt after a status changes, as the cluster
     * button does.
     */
    void updateLoadedFilesList()
    {
        final String[] fileNames = new String[ddfModel.ddfData.size()];
        for(int i=0; i<ddfModel.ddfData.size(); i++){
            fileNames[i] = ddfModel.ddfData.get(i).fileName +" ( "+ddfModel.ddfData.get(i).clusteringStatus+" )";
        }
        
        jList_loadedFiles.setModel(
                new AbstractListModel<String>()
                {

                    private static final long serialVersionUID = 7158863449645938973L;

                    // set the size.
                    public int getSize()
                    {
                        return fileNames.length;
                    }

                    // set the object for rendering at the particular index
                    public String getElementAt(int index)
                    {
                        return fileNames[index];
                    }
                });

        // Repaints so the new entries and status texts show without waiting for another event.
        jList_loadedFiles.repaint();
    }

    

    void jButton_clusterActionPerformed(ActionEvent evt)
    {
        // A list selection of an opened file is required. With none, or with only the placeholder
        // entry before any file was opened, there is nothing to cluster.
        if( ddfModel.ddfData == null || jList_loadedFiles.isSelectionEmpty() ) return;
        DDFOpCollection c = ddfModel.ddfData.get(jList_loadedFiles.getSelectedIndex());
        new DDFMapReferences( ddfPlugin.rdfViewerComponent.map.getDatabaseConnection() );
        // Clustering runs over the whole model with the plugin passed in. The list is then rebuilt
        // so each entry shows its new clustering status.
        ddfModel.clusterOperations(ddfPlugin);
        updateLoadedFilesList();
    }

    void jButton_sqlActionPerformed(ActionEvent evt)
    {
        // An empty field means one set of files for the selected list entry, with all its
        // operations. Otherwise one set of files is written per listed cluster ID, holding that
        // cluster's operations from each of the selected DDFs.
        if( jTxtFld_ClusterID.getText().length()==0 ){
            //write a single file without clusterIDs in file name
            generateSQLScripts();
        }else{
            //write a file for all given clusters
            StringTokenizer st = new StringTokenizer(jTxtFld_ClusterID.getText(), ",");
            // StringTokenizer skips empty tokens, so "1,,2" also yields 1 and 2. A token that is
            // not an integer, such as "a", makes parseInt throw NumberFormatException; files for
            // earlier tokens have already been written, and later tokens are not processed.
            while(st.hasMoreTokens()){
                // Each comma-separated token is an integer, spaces around it allowed. "1,2" and
                // "1, 2" write the files for cluster 1 and then for cluster 2.
                final int sqlClusterId = Integer.parseInt(st.nextToken().trim());
                generateSQLScripts( sqlClusterId );
            }
        }
    }

    void jTxtFld_ClusterIDActionPerformed(ActionEvent evt)
    {
    }

    private void parseXMLSnippet(String fileName, int lineNumber) throws Exception
    {
        try
        {
            if ((fileName == null) || fileName.length() == 0)
            {
                throw new Exception("File name missing");
            }
            File file = new File(fileName);
            if (false == file.exists())
            {
                log.error("DDF XML File has been moved or is not accessible.  file name=\"" + fileName
                    + "\" file and path combination is invalid"
                    + "\nplease check the file name.");
                return;
            }
            InputStream fin = null;
            if (fileName.toLowerCase().endsWith(".gz"))
            {
                fin = new GZIPInputStream(new BufferedInputStream(new FileInputStream(file)));
            }

            else
            {
                fin = new BufferedInputStream(new FileInputStream(file));
            }

            BufferedReader bufRead = new BufferedReader(new InputStreamReader(fin, "UTF-8"));
            String currentLine; //to store each line that needs parsing
            long countLines;
            for (countLines = 0; (countLines < (lineNumber - 1)); countLines++)
            {
                bufRead.readLine();
            }

            log.debug("------------------------------------------------------");
            log.debug(file.getAbsolutePath() + ": \n");

            String openingTag = null;
            String singleLineTagEnd = "/>";
            while ((currentLine = bufRead.readLine()) != null)
            {
                log.debug(((countLines + 1) + ": ") + currentLine);
                countLines++;
                /**
                 * Figure out what tag type this is, so we can figure out the end tag
                 */
                if (openingTag == null)
                {
                    /**
                     * Here's our first line to parse.
                     */
                    int idx1 = currentLine.indexOf('<') + 1;
                    int idx2 = currentLine.indexOf(' ', idx1);
                    openingTag = currentLine.substring(idx1, idx2);
                    openingTag = "/" + openingTag;

                    /**
                     * quick check to see if everything is on the first line
                     */
                    if (true == (currentLine.trim().endsWith(singleLineTagEnd)))
                    {
                        break;
                    }

                }
                else
                {
                    if (-1 != currentLine.indexOf(openingTag))
                    {
                        break;
                    }
                }

            }

            log.debug("------------------------------------------------------\n");
            fin.close();

        }
        catch (IOException ioe)
        {
            log.error(ioe);
            //needs to throw
            throw (ioe);
        }
    }

    /**
     * Map click callback that only logs the clicked object's class and name and the event source
     * at debug level.
     */
    public void mouseClicked(MapDisplayObject obj, double lat, double lon, MouseEvent e)
    {
        log.debug(obj.getClass().getName()+" Name="+obj.name+" "+(e.getSource()).toString());
    }

    /**
     * Creates or empties the file, then writes the header text. An IOException is printed and not
     * rethrown, so the caller carries on and later writes to the same path are still attempted.
     */
    void writeHeader(String header, String outSQLFileName){
        //param header : Header Contents
        try{
            // Create file 
            FileWriter fstream = new FileWriter(outSQLFileName, false);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(header);
            //Close the output stream
            out.close();
        } catch (IOException iox) {
            iox.printStackTrace();
        }
    }
    
    /**
     * Like the two-argument form, but append true adds the text to the end of an existing file
     * instead of emptying it; the two-argument form behaves like append false.
     */
    void writeHeader(String header, String outSQLFileName, boolean append){
        //param header : Header Contents
        try{
            // Create file 
            FileWriter fstream = new FileWriter(outSQLFileName, append);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(header);
            //Close the output stream
            out.close();
        } catch (IOException iox) {
            iox.printStackTrace();
        }
    }
    
    /**
     * Writes six SQL files for each selected collection, each holding only the operations whose
     * cluster ID equals selectedClusterId. Names carry the current date as yyyyMMdd and the
     * cluster ID, for example "DDF2RDF_<yyyyMMdd>_EV#3_LINK_DEL.SQL" for cluster 3, in the
     * collection's dir. Each section writes its header first, then lets one SQL builder per
     * matching operation write into the same path.
     */
    private void generateSQLScripts(int selectedClusterId)
    {
        boolean selective = true;
        
        // One DDFMapReferences, opened on the map's database connection, is shared by the add-link
        // and modify-link builders of every collection in this call.
        final DDFMapReferences mrfs = new DDFMapReferences( ddfPlugin.rdfViewerComponent.map.getDatabaseConnection() );
                
        // This loop runs over the DDFs selected in the list (the collections that a click on the
        // list marked selected, as clustering uses them); before any file is opened nothing is
        // written. DDFs of one folder share the six files: only the first DDF to write a file
        // empties it, and later ones append their header and statements.
        if( ddfModel.ddfData == null ) return;
        // !startedFiles.add(path) is false on the first write of a path and true afterwards. The
        // set lives only for this call, so clicking the SQL button again empties the files before
        // writing them anew.
        final Set<String> startedFiles = new HashSet<String>();
        for(DDFOpCollection opc : ddfModel.ddfData)
        {
            // Skips collections whose selected flag was not set by the file list's mouse handler.
            if( !opc.isSelected() ) continue;
            Date dateNow = new Date();
            SimpleDateFormat dateformatYYYYMMDD = new SimpleDateFormat("yyyyMMdd");
            StringBuilder nowYYYYMMDD = new StringBuilder(dateformatYYYYMMDD.format(dateNow));
            // Holds the current section's output path. Each section builds it in the collection's
            // dir from the date, the cluster ID and a type suffix, so runs for the same cluster on
            // the same day reuse the same names.
            String outSQLFileName = null;
        
            //AddNodeOp 
            outSQLFileName = new File(opc.dir, "DDF2RDF_"+nowYYYYMMDD+"_EV#"+selectedClusterId+"_NODE_ADD.SQL").getPath();
            // Progress goes to standard output, not to the logger.
            System.out.println("Writing SQL statements to "+outSQLFileName+" ...");
            // 1. Write Header to SQL file
            writeHeader("/*\n"+"/* SQL statements created from "+opc.fileAbsolutePath+"\n */\n", outSQLFileName, !startedFiles.add(outSQLFileName));
            System.out.println("Writing DDF AddNode related statements ...");
            // 2. Loop through Ops and add each statement to SQL file
            for(DDFOperation op : opc.addNodeOperations)
            {
                // The cast assumes addNodeOperations holds only DDFOpAddNode objects; any other
                // type would throw ClassCastException.
                DDFOpAddNode opan = (DDFOpAddNode)op;
                if(selective){
                    // Only operations whose getClusterId() equals the requested ID are turned into
                    // SQL. Each builder is given the output path and adds its statements to that
                    // file.
                    if(opan.getClusterId() == selectedClusterId){
                        DDFOpAddNodeSQL opansql = new DDFOpAddNodeSQL(opan);
                        opansql.constructSQL(outSQLFileName);
                    }
                }else{
                    DDFOpAddNodeSQL opansql = new DDFOpAddNodeSQL(opan);
                    opansql.constructSQL(outSQLFileName);
                }
            }

            //AddLinkOp 
            outSQLFileName = new File(opc.dir, "DDF2RDF_"+nowYYYYMMDD+"_EV#"+selectedClusterId+"_LINK_ADD.SQL").getPath();
            // Add-link section: same steps as the node section, but each builder also receives the
            // shared map references.
            System.out.println("Writing SQL statements to "+outSQLFileName+" ...");
            // 1. Write Header to SQL file
            writeHeader("/*\n"+"/* SQL statements created from "+opc.fileAbsolutePath+"\n */\n", outSQLFileName, !startedFiles.add(outSQLFileName));
            System.out.println("Writing DDF AddLink related statements ...");
            // 2. Loop through Ops and add each statement to SQL file
            for(DDFOperation op : opc.addLinkOperations)
            {
                DDFOpAddLink opal = (DDFOpAddLink)op;
                if(selective){
                    if(opal.getClusterId() == selectedClusterId){
                        DDFOpAddLinkSQL opalsql = new DDFOpAddLinkSQL(opal, mrfs);
                        opalsql.constructSQL(outSQLFileName);
                    }
                }else{
                    DDFOpAddLinkSQL opalsql = new DDFOpAddLinkSQL(opal, mrfs);
                    opalsql.constructSQL(outSQLFileName);
                }
            }
            
            //DeleteLinkOp
            outSQLFileName = new File(opc.dir, "DDF2RDF_"+nowYYYYMMDD+"_EV#"+selectedClusterId+"_LINK_DEL.SQL").getPath();
            // Delete-link section: the header, then the constraint block, then one builder per
            // matching DDFOpDeleteLink.
            System.out.println("Writing SQL statements to "+outSQLFileName+" ...");
            // 1. Write Header to SQL file
            writeHeader("/*\n"+"/* SQL statements created from "+opc.fileAbsolutePath+"\n */\n", outSQLFileName, !startedFiles.add(outSQLFileName));
            // The header write must come first, because for the first DDF it opens the file with
            // append false and would erase anything written before it. The constraint block is
            // then added with append true, ahead of the per-operation statements. Only the
            // delete-link, delete-node and modify-link files get such a block.
            writeHeader(DDFOpDeleteLinkSQL.plSQLDisableConstraints, outSQLFileName, true);

            System.out.println("Writing DDF DeleteLink related statements ...");
            // 2. Loop through Ops and add each statement to SQL file
            for(DDFOperation op : opc.delLinkOperations)
            {
                DDFOpDeleteLink opdl = (DDFOpDeleteLink)op;
                if(selective){
                    if(opdl.getClusterId() == selectedClusterId){
                        DDFOpDeleteLinkSQL opdlsql = new DDFOpDeleteLinkSQL(opdl);
                        opdlsql.constructSQL(outSQLFileName);
                    }
                }else{
                    DDFOpDeleteLinkSQL opdlsql = new DDFOpDeleteLinkSQL(opdl);
                    opdlsql.constructSQL(outSQLFileName);
                }
            }
            
            //DeleteNodeOp
            outSQLFileName = new File(opc.dir, "DDF2RDF_"+nowYYYYMMDD+"_EV#"+selectedClusterId+"_NODE_DEL.SQL").getPath();
            // Delete-node section, with its own constraint block taken from DDFOpDeleteNodeSQL.
            System.out.println("Writing SQL statements to "+outSQLFileName+" ...");
            // 1. Write Header to SQL file
            writeHeader("/*\n"+"/* SQL statements created from "+opc.fileAbsolutePath+"\n */\n", outSQLFileName, !startedFiles.add(outSQLFileName));
            writeHeader(DDFOpDeleteNodeSQL.plSQLDisableConstraints, outSQLFileName, true);
            
            System.out.println("Writing DDF DeleteNode related statements ...");

            // 2. Loop through Ops and add each statement to SQL file
            for(DDFOperation op : opc.delNodeOperations)
            {
                // No cast here, because DDFOpDeleteNodeSQL is built from the plain DDFOperation.
                DDFOperation opdn = op;
                if(selective){
                    if(opdn.getClusterId() == selectedClusterId){
                        DDFOpDeleteNodeSQL opdgsql = new DDFOpDeleteNodeSQL(opdn);
                        opdgsql.constructSQL(outSQLFileName);
                    }
                }else{
                    DDFOpDeleteNodeSQL opdgsql = new DDFOpDeleteNodeSQL(opdn);
                    opdgsql.constructSQL(outSQLFileName);
                }
            }
            
            //ModifyLinkOp
            outSQLFileName = new File(opc.dir, "DDF2RDF_"+nowYYYYMMDD+"_EV#"+selectedClusterId+"_LINK_MOD.SQL").getPath();
            // Modify-link section, with its constraint block taken from DDFOpModifyLinkSQL.
            System.out.println("Writing SQL statements to "+outSQLFileName+" ...");
            // 1. Write Header to SQL file
            writeHeader("/*\n"+"/* SQL statements created from "+opc.fileAbsolutePath+"\n */\n", outSQLFileName, !startedFiles.add(outSQLFileName));
            writeHeader(DDFOpModifyLinkSQL.plSQLDisableConstraints, outSQLFileName, true);

            System.out.println("Writing DDF ModifyLink related statements ...");
            // 2. Loop through Ops and add each statement to SQL file
            for(DDFOperation op : opc.modLinkOperations)
            {
                DDFOpModifyLink opml = (DDFOpModifyLink)op;
                if(selective){
                    if(opml.getClusterId() == selectedClusterId){
                        // Modify-link builders get the shared map references, as the add-link
                        // builders do.
                        DDFOpModifyLinkSQL opmlsql = new DDFOpModifyLinkSQL(opml, mrfs);
                        opmlsql.constructSQL(outSQLFileName);
                    }
                }else{
                    DDFOpModifyLinkSQL opmlsql = new DDFOpModifyLinkSQL(opml, mrfs);
                    opmlsql.constructSQL(outSQLFileName);
                }
            }
            
            //ModifyNodeOp
            outSQLFileName = new File(opc.dir, "DDF2RDF_"+nowYYYYMMDD+"_EV#"+selectedClusterId+"_NODE_MOD.SQL").getPath();
            // Modify-node section: only the header comes before the matching operations.
            System.out.println("Writing SQL statements to "+outSQLFileName+" ...");
            // 1. Write Header to SQL file
            writeHeader("/*\n"+"/* SQL statements created from "+opc.fileAbsolutePath+"\n */\n", outSQLFileName, !startedFiles.add(outSQLFileName));
            System.out.println("Writing DDF ModifyNode related statements ...");

            // 2. Loop through Ops and add each statement to SQL file
            for(DDFOperation op : opc.modNodeOperations)
            {
                DDFOpModifyNode opmn = (DDFOpModifyNode)op;
                if(selective){
                    if(opmn.getClusterId() == selectedClusterId){
                        DDFOpModifyNodeSQL opmnsql = new DDFOpModifyNodeSQL(opmn);
                        opmnsql.constructSQL(outSQLFileName);
                    }
                }else{
                    DDFOpModifyNodeSQL opmnsql = new DDFOpModifyNodeSQL(opmn);
                    opmnsql.constructSQL(outSQLFileName);
                }
            }
            // "done!" is printed once per selected collection.
            System.out.println("done!");
        }
    }
    
    /**
     * Writes the six SQL files for the collection at the list's lowest selected index, with every
     * operation and no cluster filter. Names carry only the date, for example
     * "DDF2RDF_<yyyyMMdd>_NODE_ADD.SQL". Each header write empties its file, so a second run for
     * the same folder on the same day replaces the earlier output.
     */
    private void generateSQLScripts()
    {
        String outSQLFileName = "";
        
        final DDFMapReferences mrfs = new DDFMapReferences( ddfPlugin.rdfViewerComponent.map.getDatabaseConnection() );
        // With no list selection or no data loaded, nothing is written.
        if( !jList_loadedFiles.isSelectionEmpty() && ddfModel.ddfData!=null )
        {
            final DDFOpCollection opc = ddfModel.ddfData.get( jList_loadedFiles.getSelectedIndex() );
            
            Date dateNow = new Date();
            SimpleDateFormat dateformatYYYYMMDD = new SimpleDateFormat("yyyyMMdd");
            StringBuilder nowYYYYMMDD = new StringBuilder(dateformatYYYYMMDD.format(dateNow));
            
            //AddNodeOp 
            outSQLFileName = new File(opc.dir, "DDF2RDF_"+nowYYYYMMDD+"_NODE_ADD.SQL").getPath();
            // The two-argument writeHeader empties the file, so only this collection's statements
            // end up in it.
            System.out.println("Writing SQL statements to "+outSQLFileName+" ...");
            // 1. Write Header to SQL file
            writeHeader("/*\n"+"/* SQL statements created from "+opc.fileAbsolutePath+"\n */\n", outSQLFileName);
            System.out.println("Writing DDF AddNode related statements ...");
            // 2. Loop through Ops and add each statement to SQL file
            for(DDFOperation op : opc.addNodeOperations)
            {
                DDFOpAddNode opan = (DDFOpAddNode)op;
                DDFOpAddNodeSQL opansql = new DDFOpAddNodeSQL(opan);
                opansql.constructSQL(outSQLFileName);
            }

            //AddLinkOp 
            outSQLFileName = new File(opc.dir, "DDF2RDF_"+nowYYYYMMDD+"_LINK_ADD.SQL").getPath();
            System.out.println("Writing SQL statements to "+outSQLFileName+" ...");
            // 1. Write Header to SQL file
            writeHeader("/*\n"+"/* SQL statements created from "+opc.fileAbsolutePath+"\n */\n", outSQLFileName);
            System.out.println("Writing DDF AddLink related statements ...");
            // 2. Loop through Ops and add each statement to SQL file
            for(DDFOperation op : opc.addLinkOperations)
            {
                DDFOpAddLink opal = (DDFOpAddLink)op;
                DDFOpAddLinkSQL opalsql = new DDFOpAddLinkSQL(opal, mrfs);
                opalsql.constructSQL(outSQLFileName);
            }
            
            //DeleteLinkOp
            outSQLFileName = new File(opc.dir, "DDF2RDF_"+nowYYYYMMDD+"_LINK_DEL.SQL").getPath();
            System.out.println("Writing SQL statements to "+outSQLFileName+" ...");
            // 1. Write Header to SQL file
            writeHeader("/*\n"+"/* SQL statements created from "+opc.fileAbsolutePath+"\n */\n", outSQLFileName);
            // The constraint block is appended after the header, in the same order as in the
            // per-cluster variant.
            writeHeader(DDFOpDeleteLinkSQL.plSQLDisableConstraints, outSQLFileName, true);

            System.out.println("Writing DDF DeleteLink related statements ...");
            // 2. Loop through Ops and add each statement to SQL file
            for(DDFOperation op : opc.delLinkOperations)
            {
                DDFOpDeleteLink opdl = (DDFOpDeleteLink)op;
                DDFOpDeleteLinkSQL opdlsql = new DDFOpDeleteLinkSQL(opdl);
                opdlsql.constructSQL(outSQLFileName);
            }
            
            //DeleteNodeOp
            outSQLFileName = new File(opc.dir, "DDF2RDF_"+nowYYYYMMDD+"_NODE_DEL.SQL").getPath();
            System.out.println("Writing SQL statements to "+outSQLFileName+" ...");
            // 1. Write Header to SQL file
            writeHeader("/*\n"+"/* SQL statements created from "+opc.fileAbsolutePath+"\n */\n", outSQLFileName);
            writeHeader(DDFOpDeleteNodeSQL.plSQLDisableConstraints, outSQLFileName, true);
            
            System.out.println("Writing DDF DeleteNode related statements ...");

            // 2. Loop through Ops and add each statement to SQL file
            for(DDFOperation op : opc.delNodeOperations)
            {
                // As in the per-cluster variant, delete-node builders take the plain DDFOperation
                // without a cast.
                DDFOperation opdn = op;
                DDFOpDeleteNodeSQL opdgsql = new DDFOpDeleteNodeSQL(opdn);
                opdgsql.constructSQL(outSQLFileName);
            }
            
            //ModifyLinkOp
            outSQLFileName = new File(opc.dir, "DDF2RDF_"+nowYYYYMMDD+"_LINK_MOD.SQL").getPath();
            System.out.println("Writing SQL statements to "+outSQLFileName+" ...");
            // 1. Write Header to SQL file
            writeHeader("/*\n"+"/* SQL statements created from "+opc.fileAbsolutePath+"\n */\n", outSQLFileName);
            writeHeader(DDFOpModifyLinkSQL.plSQLDisableConstraints, outSQLFileName, true);

            System.out.println("Writing DDF ModifyLink related statements ...");
            // 2. Loop through Ops and add each statement to SQL file
            for(DDFOperation op : opc.modLinkOperations)
            {
                DDFOpModifyLink opml = (DDFOpModifyLink)op;
                DDFOpModifyLinkSQL opmlsql = new DDFOpModifyLinkSQL(opml, mrfs);
                opmlsql.constructSQL(outSQLFileName);
            }
            
            //ModifyNodeOp
            outSQLFileName = new File(opc.dir, "DDF2RDF_"+nowYYYYMMDD+"_NODE_MOD.SQL").getPath();
            System.out.println("Writing SQL statements to "+outSQLFileName+" ...");
            // 1. Write Header to SQL file
            writeHeader("/*\n"+"/* SQL statements created from "+opc.fileAbsolutePath+"\n */\n", outSQLFileName);
            System.out.println("Writing DDF ModifyNode related statements ...");

            // 2. Loop through Ops and add each statement to SQL file
            for(DDFOperation op : opc.modNodeOperations)
            {
                DDFOpModifyNode opmn = (DDFOpModifyNode)op;
                DDFOpModifyNodeSQL opmnsql = new DDFOpModifyNodeSQL(opmn);
                opmnsql.constructSQL(outSQLFileName);
            }
            // Printed once, after all six files have been written.
            System.out.println("done!");
        }

        
    }
    
}
