package com.velvorix.ddf;

/**
 * models the DDF operation ModifySign
 */
public class DDFOpModifySign extends DDFOpAddSign {

    // Other attribute tags not covered elsewhere:
    byte straightOnOperation = -1;

    public DDFOpModifySign(int lineNumber) {
        super(lineNumber);
    }

    @Override
    public String getOperationName() {
        return DDFOperation.OPERATION_MODIFY;
    }

    @Override
    public String getFeatureName() {
        return DDFOperation.FEATURE_NAME_SIGN;
    }

    @Override
    public byte getOperationType() {
        return DDFOperation.MODIFY;
    }

    /* (non-Javadoc)
     * @see com.velvorix.ddf.DDFOperation#toString()
     */
    @Override
    public String toString() {
        // The line number lets the entry be traced back to its place in the DDF file.
        return getOperationName() + " " + getFeatureName() + " Id: " + pvid + " line in file: " + lineNumber;
    }

    /**
     * gets all attributes and its values as a text block including line feeds
     * @param lineFeed the String to insert for a line break
     * @return attribute text block
     */
    @Override
    public String getContentAsText(String lineFeed)
    {
        // Returns only the one-line summary followed by lineFeed; no attribute lines are added.
        return toString() + lineFeed;
    }

}
