package com.velvorix.ddf;

/**
 * Base for one condition type's attributes, filled one name/value pair at a time.
 */
abstract public class ConditionAttributeSet {
	  // assume the attribute name is unique
	abstract public boolean storeConditionAttribute(String[] ddfAttribute);

	abstract public String toString();		  
}
