/*
 * Pairs a type string with a list of Athlete objects; obj starts null.
 */
package com.dravalix.Objects;

import java.util.List;

public class SincObject {
	public String objType;
	public List<Athlete> obj;

}
