/*
 * Plain holder of three public string fields describing one option, without behavior.
 */
package com.dravalix.Objects;

public class EventOption
{
	public String optionLink;
	public String optionDescription;
	public String optionValue;
	
}
