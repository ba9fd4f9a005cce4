/*
 * Lookup response: the inherited result fields plus the list of matching organization rows.
 */
package com.pridemex.common.model;

import java.util.List;

public class OrganizationsLookup extends BaseModel {
	public List<OrganizationLookupItem> organizations;
}
