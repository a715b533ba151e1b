package com.velvorix.ddf;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * The <code>ResultTableListener</code> class responds to user-initiated events
 * in a <code>JTable</code> containing search results.
 */
public class ResultTableListener implements ListSelectionListener {

    /**
     * The renderer connecting to the search results.
     */
    public ResultRenderer renderer;

    /**
     * The table model containing the search results.
     */
    public ResultTableModel model;

    /**
     * The table showing the search results.
     */
    public JTable tab;

    /**
     * Constructs a table listener to be used for a result table using the
     * supplied renderer.
     * 
     * @param table The table showing the search results.
     * @param render The renderer to delegate visualization to.
     */
    public ResultTableListener(final JTable table,
                               final ResultRenderer render) {
        // The table must not be null, and its model must implement ResultTableModel, or
        // construction throws.
        tab = table;
        renderer = render;
        model = (ResultTableModel) tab.getModel();
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        // Events fired while the selection is still changing are ignored, so only the final
        // selection is handled.
        if (e.getValueIsAdjusting()) {
            return;
        } else if (tab == null) {
            return;
        }
        // With no row selected, getSelectedRow returns -1, which is passed on as is; the model may
        // answer null.
        final ResultTextitem item = model.getValueAtRow(tab.getSelectedRow(),
                                                        tab);
        if (item == null) { /* the model may return null for a row */
            return;
        }
        // Items that are not map objects are only logged, never centred on.
        outputChangedValue(item, item instanceof GenericResultMapObject ? 
                (GenericResultMapObject) item : null);
    }

    /**
     * Show a changed value. The textual content of the selected item is
     * logged and, if a geometry with a position other than 0/0 is given, the
     * map is centered on it.
     * 
     * @param newSelectedValue the value change to be shown
     * @param geom the geometry of the selected item, or null
     */
    public void outputChangedValue(final ResultTextitem newSelectedValue,
                                   final GenericResultMapObject geom) {

        final String selctdContent = newSelectedValue.getContentAsText("\n");

        final Logger log = Logger.getLogger(this.getClass());
        log.info(selctdContent);

        if (renderer != null && geom != null) {
            try {
                // Centring is skipped only when both coordinates are 0; one non-zero coordinate is
                // enough.
                if (geom.getLatWgs() != 0 || geom.getLonWgs() != 0) {
                    renderer
                            .getMainComponent()
                            .getMapComponent()
                            .centerMap(geom.getLonWgs(), geom.getLatWgs(), true,
                                       true);
                }
            } catch (final Exception e1) {
                // Errors are logged and not rethrown, so later selection events are still handled.
                log.error("An error occured when trying to render the clicked row:",
                          e1);
            }
        }
    }

    /**
     * Sets the JTable this listener is responsible for.
     * 
     * @param tab The table to listen for selections.
     */
    public void setTab(final JTable tab) {
        this.tab = tab;
        // As in the constructor, the model must implement ResultTableModel, and a null table
        // throws here.
        this.model = (ResultTableModel) this.tab.getModel();
    }
}
