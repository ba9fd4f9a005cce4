/*
 * One organization lookup row with its ids, location fields and clientWebIdentifier, filled by
 * Gson.
 */
package com.pridemex.common.model;

import java.io.Serializable;

public class OrganizationLookupItem implements Serializable {
	public int id;
	public int versionPlatform;
	public String churchName, churchCity, churchState, clientWebIdentifier;
}
