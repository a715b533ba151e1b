/*
 * Data record for one link: id, coverage indicator, operation type and line-of-control flag.
 */
package com.velvorix.ddf;

public class DDFCartoLink
{
    public boolean lineOfControl;
    public String coverageIndicator;
    public byte opType;
    public long linkId;


}
