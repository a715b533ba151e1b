/*
 * Holds one street name record: its language, full and base name, street type, placement flags,
 * name-kind flags, transliterated forms and a list of address ranges. Addresses are appended with
 * addAddress and the newest one is then filled in through getCurrentAddress, so an add must come
 * before any fetch. Each Address stores a parity scheme per side as a SCHEME_ constant, converted
 * from and back to text.
 */
package com.velvorix.ddf;

import java.util.ArrayList;

public class DDFStreetName
{
    String       languageCode;

    String       streetname;

    String       basename;

    String       streettype;

    boolean      attached          = false;

    boolean      before            = false;

    int         routeType;

    String prefix            = null;

    String suffix            = null;

    boolean      isCommonName      = false;

    boolean      isExplicatable    = false;

    boolean      isJunctionName    = false;

    boolean      isExitName        = false;

    boolean      isVanityName      = false;

    boolean      isPostalName      = false;

    boolean      isScenicName      = false;

    boolean      isStaleName       = false;

    String       transliterationType = null;

    String       transFullStreetName = null;

    String       transBaseName     = null;

    String       transStreetType   = null;

    String roadNameType;

    /**
     * Null until the first addAddress call creates it; entries keep insertion order, so the last
     * entry is the current address.
     */
    public ArrayList<Address> addresses;

    public static final int SCHEME_ODD = 1;
    public static final int SCHEME_EVEN = 2;
    public static final int SCHEME_MIXED = 3;
    
    /**
     * Non-static inner class, so each Address is tied to a DDFStreetName instance; both side
     * schemes start at 0, which matches no SCHEME_ constant and means unset.
     */
    class Address{
        private int leftScheme;
        
        private int rightScheme;
        
        void setLeftScheme(String scheme) {
            this.leftScheme = getSchemeForText(scheme);
        }
        
        void setRightScheme(String scheme) {
            this.rightScheme = getSchemeForText(scheme);
        }
        
        /**
         * Maps the stored constant back to a one-letter code, e.g. SCHEME_EVEN gives "E"; an unset
         * scheme (0) gives an empty string.
         */
        String getLeftScheme() {
            int lScheme = this.leftScheme;
            if (lScheme == SCHEME_ODD) {
                return new String("O");
            } else if (lScheme == SCHEME_EVEN) {
                return new String("E");
            } else if (lScheme == SCHEME_MIXED) {
                return new String("M");
            } else {
                return new String();
            }
        }
        
        String getRightScheme() {
            int rScheme = this.rightScheme;
            if (rScheme == SCHEME_ODD) {
                return new String("O");
            } else if (rScheme == SCHEME_EVEN) {
                return new String("E");
            } else if (rScheme == SCHEME_MIXED) {
                return new String("M");
            } else {
                return new String();
            }
        }
        
        /**
         * Matching ignores case, so "odd" and "ODD" both give SCHEME_ODD; any other text, null
         * included, throws IllegalArgumentException and the calling setter keeps the old value.
         */
        int getSchemeForText(String scheme) {
            if ("Odd".equalsIgnoreCase(scheme)) {
                return SCHEME_ODD;
            } else if ("Even".equalsIgnoreCase(scheme)) {
                return SCHEME_EVEN;
            } else if ("Mixed".equalsIgnoreCase(scheme)) {
                return SCHEME_MIXED;
            } else {
                throw new IllegalArgumentException("invalid scheme type \"" + scheme + "\"");
            }
        }

        String leftStart         = null;
        String leftEnd           = null;
        String rightStart        = null;
        String rightEnd          = null;
        char   leftFormat;
        char   rightFormat;
        int    addressType = 1;
        char   addressLevel;
    }

    /**
     * With no address added yet the list is still null and this call fails.
     */
    Address getCurrentAddress()
    {
        return addresses.get(addresses.size() - 1);
    }

    void addAddress()
    {
        if(addresses == null) {
            addresses = new ArrayList<>();
        }
        addresses.add(new Address());
    }

    @Override
    public String toString()
    {
        return streetname;
    }
}
