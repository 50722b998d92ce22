/*
 * Plain string holder whose toString returns only divisionname, which is null until assigned.
 */
package com.dravalix.Objects;

public class Division
{
	public String tournid;
	public String tyear;
	public String divisionname;
	public String divcode;
	public String registered;
	
	
	public String toString()
	{
		
		
		return divisionname;
		
		
	}
	
}
