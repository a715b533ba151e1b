package com.velvorix.ddf;

/**
 * Provides a generic table item which contains a well defines content which can be
 * rendered as text. This interface is used to leverage from different
 * implementations.
 */
public interface ResultTextitem {

    /**
     * Get the textual content of the object
     * 
     * @param separator Char to be used as separator for field construction
     * @return Textual content of the object
     */
    String getContentAsText(String separator);

    /**
     * Does the object contain vector geometry that can be visualized on map?
     * 
     * @return true, if object contains coordinates to draw to curently shown
     *         map canvas surface
     */
    boolean hasGeometry();

    /**
     * Is the object applicable (shown as valid)?
     * 
     * @return true, if object is applicable
     */
    boolean isApplicable();
    
}
