// Stand-in for the map viewer host: the interface through which the host loads a plug-in.
package com.velvorix.RDF_Viewer;

import java.util.Properties;

import org.w3c.dom.Element;

public interface Plugin {
    /** Called first, with the plug-in's name, its configuration snippet and the session state. */
    void init1(String pluginName, Element config, Properties userSessionState) throws Exception;

    /** Called once the viewer window exists, so the plug-in can add its components. */
    void init2(RDFViewerComponent viewer) throws Exception;

    void shutdown();

    RDFViewerComponent getMainComponent();
}
