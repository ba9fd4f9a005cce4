/*
 * Organization response holding id, versionPlatform and name next to the inherited result fields.
 */
package com.pridemex.common.model;

public class Organization extends BaseModel {
	public int id;
	public int versionPlatform;
	public String organizationName;
}
