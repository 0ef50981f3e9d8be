/*
 * Plain holder pairing an area id with equipment area info.
 */
package com.lorvivel.launcher.model;

public class Location {
	public String areaId;
	public String equipAreaInfo;
}
