// Stand-in for the map viewer host: something the map lets render on each paint.
package com.velvorix.rdf_psf_lite.renderer;

public interface MDWorkflowElement {
    void render(MDContext context);
}
