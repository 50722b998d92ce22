/*
 * Serializable holder of three public string fields with no behavior.
 */
package com.dravalix.Objects;

import java.io.Serializable;

public class Weather implements Serializable {

	public String update;
	public String updatetime;
	public String sequence;

}
