package com.velvorix.ddf;

import com.velvorix.RDF_Viewer.Plugin;
import com.velvorix.RDF_Viewer.RDFViewerComponent;
import com.velvorix.rdf_psf_lite.MapObjectClickListener;
import com.velvorix.rdf_psf_lite.map_object.MapDisplayObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.w3c.dom.Element;

/**
 * Viewer plugin that lists DDF operations on the map and, when one is clicked, shows the source
 * XML lines of that operation.
 */
public class DDFPlugin implements Plugin, MapObjectClickListener {
    protected RDFViewerComponent rdfViewerComponent;
    DDFPluginGUI gui;
    String pluginName;
    Properties userSessionState;
    Element config;
    DDFMapReferences mrfs;

    /**
     * Plugin Init stage 1 - constructor has been called
     *
     * @param strPluginName
     *           plugin name
     * @param config
     *           XML snippet for this plugin from config file
     * @param ptrUserSessionState
     *           User Session State
     * @throws Exception if initialisation fails
     */
    public void init1(String strPluginName,Element config, Properties ptrUserSessionState) throws Exception {
        // Stage 1 only stores its arguments; the GUI is built in init2, once the main component
        // exists.
        pluginName = strPluginName;
        userSessionState = ptrUserSessionState;
        this.config = config;
    }

    /**
     * Plugin Init stage 2 - Now the basic components are set up.
     * Add components to the main window!
     *
     * @param rvc
     *           main component
     * @throws Exception
     *           if initialisation fails
     */
    public void init2(RDFViewerComponent rvc) throws Exception {
        rdfViewerComponent = rvc;
        gui = new DDFPluginGUI(this, new DDFModel(this));
        JScrollPane scrl = new JScrollPane(gui);
        scrl.setName(pluginName);
        rvc.pluginWindowRegister(scrl, "Other");
    }

    /**
     * called if a map element is clicked.
     *
     * @param obj
     *           map display object
     * @param latitude
     *           of the clicked location
     * @param longitude
     *           of the clicked location
     */
    public void mouseClicked(MapDisplayObject obj,  double latitude, double longitude, MouseEvent mouseEvent) {
        String fullPath = "";

        // obj.name is parsed by position: the feature comes before '_', the operation sits between
        // '_' and '|', the line number between '[' and '/', and the collection reference between
        // '/' and ']'. For example, "Link_Add |[120/3]" gives Link, Add, line 120 and collection
        // 3.
        if (obj != null && obj.name != null) {
            String strMessage;

            try {
                int collectionRef = Integer.parseInt(obj.name.substring(obj.name.indexOf('/')+1, obj.name.indexOf(']')));
                // The reference is the collection's number from the parser, not its ddfData index.
                for (DDFOpCollection coll : gui.ddfModel.ddfData)
                    if (coll.reference == collectionRef)
                        fullPath = new File(coll.dir, coll.fileName).getPath();
                int lineNumber = Integer.parseInt(obj.name.substring(obj.name.indexOf('[')+1, obj.name.indexOf('/')));
                // validates the feature and operation names of the clicked object
                DDFOperation.featureNameToConst(obj.name.substring(0, obj.name.indexOf('_')));
                // trim drops the spaces before '|'. Both results are discarded; these calls only
                // throw on an unknown name, which the catch below turns into the message.
                DDFOperation.operationNameToConst(obj.name.substring(obj.name.indexOf('_')+1, obj.name.indexOf('|')).trim());
                strMessage = getXMLSnippet(fullPath, lineNumber);
            } catch (Exception e) {
                // Any parse or read failure is shown as text in the dialog instead of propagating
                // to the map.
                strMessage = e.toString();
            }

            final JDialog responseDialog = new JDialog();
            JScrollPane scrollPane = new JScrollPane();
            JPanel messagePane = new JPanel();
            messagePane.add(new JTextArea(strMessage, 10 , 80));
            scrollPane.getViewport().add(messagePane);
            responseDialog.getContentPane().add(scrollPane);

            JPanel buttonPane = new JPanel();
            JButton button = new JButton("OK");
            buttonPane.add(button);
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    responseDialog.setVisible(false);
                    responseDialog.dispose();
                }
            });
            //SQL Button
            JButton sqlButton = new JButton("Convert to SQL");
            buttonPane.add(sqlButton);
            // Disabled; its listener only closes the dialog.
            sqlButton.setEnabled(false);

            sqlButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    responseDialog.setVisible(false);
                    responseDialog.dispose();
                }
            });
            responseDialog.getContentPane().add(buttonPane, BorderLayout.SOUTH);
            responseDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            Dimension dim = new Dimension();
            dim.setSize(640, 480);
            responseDialog.setPreferredSize(dim);
            // The dialog has not been packed or shown yet, so width and height are still 0 here.
            // On a 1920x1080 screen, x ends up 480 and y 270.
            int width = responseDialog.getWidth();
            int height = responseDialog.getHeight();

            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int x = (screenSize.width / 2) - (width / 2);
            int y = (screenSize.height / 2) - (height / 2);
            x = x / 2;
            y = y / 2;
            responseDialog.setLocation(x, y);
            responseDialog.pack();
            responseDialog.setVisible(true);
            responseDialog.setTitle("DDF published map-operation (" + fullPath +")");
        }
    }



    /**
     * Returns the file's lines starting at the 1-based lineNumber, up to and including the line
     * that closes the element opened there. Each returned line is prefixed with its line number.
     */
    private static String getXMLSnippet(String fileName, int lineNumber) throws Exception {
        String snippet = "";

        try{

            if (fileName == null || fileName.length() == 0)
                throw new Exception("File name missing");

            File    file = new File(fileName);

            // A missing file produces an explanatory text instead of an exception.
            if (false == file.exists()){
                snippet = "DDF XML File has been moved or is not accessible.  file name=\"" + fileName + "\" file and path combination is invalid" +
                        "\nplease check the file name.";
                return snippet;
            }

            InputStream    fin = null;

            // Gzip is detected by the ".gz" extension only, ignoring case.
            if(fileName.toLowerCase().endsWith(".gz")){
                fin = new GZIPInputStream(new BufferedInputStream(new FileInputStream(file)));
            }else{
                fin = new BufferedInputStream(new FileInputStream(file));
            }


            BufferedReader bufRead = new BufferedReader(new InputStreamReader(fin, "UTF-8"));

            long countLines = 0;

            //lineCount=99,lineNumber=100
            //so we need to skip lineNumberLength = (lineNumber - 1)
            while (countLines < lineNumber - 1) {
                // Skips lineNumber-1 lines so that the next read returns line lineNumber. Reading
                // past the end just returns null.
                bufRead.readLine();
                countLines ++;
            }


            String openingTag = null;
            String currentLine = null;
            String singleLineTagEnd = "/>";

            //need to deal with the case where the entire node is on one line.
            while ((currentLine = bufRead.readLine()) != null) {

                snippet += (countLines+1) + ": " + currentLine+"\n";

                countLines++;

                if (openingTag == null){
                    // The tag name runs from the first '<' to the next space. If there is no space
                    // on that line, substring throws and the caller shows the exception.
                    int idx1 = currentLine.indexOf( '<') + 1;
                    int idx2 = currentLine.indexOf( ' ', idx1);
                    openingTag = currentLine.substring( idx1, idx2);
                    // the closing tag is searched for as "/tagName"
                    openingTag = "/" + openingTag;
                    // An element that ends with "/>" on its first line is complete, so reading
                    // stops there.
                    if (true == currentLine.trim().endsWith(singleLineTagEnd)){
                        break;
                    } else {
                        //this is the opening tag, we now need to find the closing tag. Keep reading...
                        continue;
                    }
                }
                //else
                //this is a closing tag and we need to check that that its the same as the opening tag.
                int idx = currentLine.indexOf(openingTag );
                // Stops at the first later line that contains "/" plus the tag name.
                if (idx != -1){
                    //We only get here if end tag does exist...
                    break;
                }
            }

            fin.close();

        } catch (IOException ioe) {
            // Rethrown unchanged; mouseClicked reports it in the dialog.
            throw ioe;
        }

        return snippet;
    }

    /**
     * Shuts down the plugin
     */
    public void shutdown() {
        //not used
    }

    /**
     * delivers the main RDF_Viewer component to be able
     * to access other plugins for interaction
     *
     * @return RDFViewer main component
     */
    public RDFViewerComponent getMainComponent() {
        return rdfViewerComponent;
    }

}
