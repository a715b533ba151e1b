/*
 * Carries one face's identifier, coverage indicator and operation type, plus its face links in the
 * order they were added.
 */
package com.velvorix.ddf;

import java.util.ArrayList;

public class DDFCartoFace
{
    public long facePVID;
    public String coverageIndicator;
    public byte opType;

    ArrayList<DDFFaceLink> faceLinks; 

    public void addFaceLink(DDFFaceLink faceLink)
    {
        // The list is created on the first add, so faceLinks stays null for a face with no links.
        if (faceLinks == null)
        	faceLinks = new ArrayList<DDFFaceLink>();
        faceLinks.add(faceLink);
    }
  
}
