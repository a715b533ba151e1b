/*
 * Gathers toll structure, payment method and toll system attributes from name/value string pairs.
 * storeConditionAttribute checks the name against each known attribute in turn, stores into the
 * matching field and returns false for any other name. toString then lists every field that has
 * left its unset value. The twelve char fields keep only the first character of the value and use
 * a space as unset, while the two integer fields are parsed and use -1.
 */
package com.velvorix.ddf;

public class ConditionToll extends ConditionAttributeSet {

	/**
	 * A space means unset; any stored character, even one other than Y or N, is printed.
	 */
	char   structureTypeElectronic = ' ';
	char   structureTypeFixedFee = ' ';
	char   structureTypeObtainTicket = ' ';
	char   structureTypePayTicket = ' ';
	int    tollFeatureType = -1;
	int    tollSystemType = -1;
	char   paymentBankCard = ' ';
	char   paymentCash = ' ';
	char   paymentCreditCard = ' ';
	char   paymentExactCash = ' ';
	char   paymentPass = ' ';
	char   paymentTransponder = ' ';
	char   paymentTravelCard = ' ';
	char   paymentVideo = ' ';
	
	public ConditionToll() {
	}

	/**
	 * Matching is exact and case-sensitive, and the first match returns at once. For example
	 * {"PaymentCash","Y"} sets paymentCash to 'Y' and returns true, while {"PaymentCash",""}
	 * throws StringIndexOutOfBoundsException and {"TollSystemType","x"} throws
	 * NumberFormatException, each before any field changes.
	 */
	public boolean storeConditionAttribute(String[] ddfAttribute)
	{
		if ("PaymentBankCard".equals(ddfAttribute[0]))
		{
			paymentBankCard = ddfAttribute[1].charAt(0);
			return true;
		}
		else if ("PaymentCash".equals(ddfAttribute[0]))
		{
			paymentCash = ddfAttribute[1].charAt(0);
			return true;
		}
		else if ("PaymentCreditCard".equals(ddfAttribute[0]))
		{
		   paymentCreditCard = ddfAttribute[1].charAt(0);
		   return true;
		}
		else if ("PaymentExactCash".equals(ddfAttribute[0]))
		{
		   paymentExactCash = ddfAttribute[1].charAt(0);
		   return true;
		}
		else if ("PaymentPass".equals(ddfAttribute[0]))
		{
		   paymentPass = ddfAttribute[1].charAt(0);
		   return true;
		}
		else if ("PaymentTransponder".equals(ddfAttribute[0]))
		{
		   paymentTransponder = ddfAttribute[1].charAt(0);
		   return true;
		}
		else if ("PaymentTravelCard".equals(ddfAttribute[0]))
		{
		   paymentTravelCard = ddfAttribute[1].charAt(0);
		   return true;
		}
		else if ("PaymentVideo".equals(ddfAttribute[0]))
		{
		   paymentVideo = ddfAttribute[1].charAt(0);
		   return true;
		}
		else if ("StructureTypeElectronic".equals(ddfAttribute[0]))
		{
		   structureTypeElectronic = ddfAttribute[1].charAt(0);
		   return true;
		}
		else if ("StructureTypeFixedFee".equals(ddfAttribute[0]))
		{
			structureTypeFixedFee = ddfAttribute[1].charAt(0);
			return true;
		}
		else if ("StructureTypeObtainTicket".equals(ddfAttribute[0]))
		{
			structureTypeObtainTicket = ddfAttribute[1].charAt(0);
			return true;
		}
		else if ("StructureTypePayTicket".equals(ddfAttribute[0]))
		{
			structureTypePayTicket = ddfAttribute[1].charAt(0);
			return true;
		}
		else if ("TollFeatureType".equals(ddfAttribute[0]))
		{
			tollFeatureType = Integer.parseInt(ddfAttribute[1]);
			return true;
		}
		else if ("TollSystemType".equals(ddfAttribute[0]))
		{
			tollSystemType = Integer.parseInt(ddfAttribute[1]);
			return true;
		}
		return false;
	}
	
	/**
	 * Fields are appended in declaration order, not storage order. The first entry has no leading
	 * space while the later ones do, so a toll with only structureTypeElectronic 'Y' and
	 * paymentCash 'Y' prints "structureTypeElectronic=Y paymentCash=Y", and one with only
	 * paymentCash 'Y' prints " paymentCash=Y".
	 */
	public String toString()
	{
		String attributes = "";
		
		if (structureTypeElectronic != ' ')   
			attributes += "structureTypeElectronic=" + structureTypeElectronic;         
		if (structureTypeFixedFee != ' ')    
			attributes += " structureTypeFixedFee=" + structureTypeFixedFee;        
		if (structureTypeObtainTicket != ' ')
			attributes += " structureTypeObtainTicket=" + structureTypeObtainTicket;        
		if (structureTypePayTicket != ' ')
			attributes += " structureTypePayTicket=" + structureTypePayTicket;        
		if (tollFeatureType != -1)    
			attributes += " tollFeatureType=" + tollFeatureType;
		if (tollSystemType != -1)   
			attributes += " tollSystemType=" + tollSystemType;        
		if (paymentBankCard != ' ')   
			attributes += " paymentBankCard=" + paymentBankCard;        		
		if (paymentCash != ' ')    
			attributes += " paymentCash=" + paymentCash;
		if (paymentCreditCard != ' ')   
			attributes += " paymentCreditCard=" + paymentCreditCard;
		if (paymentExactCash != ' ')
			attributes += " paymentExactCash=" + paymentExactCash;
		if (paymentPass != ' ')
			attributes += " paymentPass=" + paymentPass;
		if (paymentTransponder != ' ')    
			attributes += " paymentTransponder=" + paymentTransponder;
		if (paymentTravelCard != ' ')   
			attributes += " paymentTravelCard=" + paymentTravelCard;        
		if (paymentVideo != ' ')   
			attributes += " paymentVideo=" + paymentVideo;        		
		
		return attributes;
	}

	
}
