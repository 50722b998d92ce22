/*
 * Plain holder of three public string fields with no behavior.
 */
package com.dravalix.Objects;

public class TeamParm {
	public String Age;
	public String AgeString;
	public String Gender;
}
