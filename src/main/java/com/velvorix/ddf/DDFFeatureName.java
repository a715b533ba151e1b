/*
 * Mutable record of a feature name, its type and language, previous values, and an operation byte.
 */
package com.velvorix.ddf;

public class DDFFeatureName {

	public byte opType;
	public String languageCode;
	public String nameType;
	public String name;
	public String oldName;
	public String oldLanguageCode;
	
	public DDFFeatureName() {
	}
	


}
