/*
 * Keeps a single gate condition attribute, GateType, parsed from a name/value pair and printed
 * back only once it is set.
 */
package com.velvorix.ddf;

public class ConditonGate extends ConditionAttributeSet
{
	/**
	 * -1 marks the value as unset for toString.
	 */
	int gateType = -1;

	@Override
	public boolean storeConditionAttribute(String[] ddfAttribute)
	{
		if ("GateType".equals(ddfAttribute[0]))
		{
			gateType = Integer.parseInt(ddfAttribute[1]);
			return true;
		}

		return false;
	}

	@Override
	public String toString()
	{
		String attributes = "";
		if (gateType  != -1) attributes += " gateType=" + gateType;

		return attributes;
	}
}
