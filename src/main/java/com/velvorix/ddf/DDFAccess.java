/*
 * Set of access flags with defaults. Every traffic kind starts allowed except pedestrians and
 * motorcycles, which start false.
 */
package com.velvorix.ddf;

public class DDFAccess
{
	boolean automobiles          = true;
	boolean buses                = true;
	boolean carpools             = true;
	boolean deliveries           = true;
	boolean taxis                = true;
	boolean trucks               = true;
	boolean pedestrians          = false;
	boolean motorcycles          = false;
	boolean emergencyVehicles    = true;
	boolean throughTraffic       = true;
}
