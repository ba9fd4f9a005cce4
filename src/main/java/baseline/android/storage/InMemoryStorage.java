/*
 * Holds the organization lookup list in memory behind the Storage interface. Transactions carry no
 * behaviour: success and endTransaction do nothing, and the data lives only as long as this
 * object.
 */
package baseline.android.storage;

import baseline.storage.Storage;

import com.pridemex.common.model.OrganizationLookupItem;

import java.util.ArrayList;
import java.util.List;

public class InMemoryStorage implements Storage {

	private final List<OrganizationLookupItem> organizationsLookup = new ArrayList<OrganizationLookupItem>();
	
	@Override
	public Transaction startTransaction(boolean writeable) {
		return new Transaction() {
			@Override
			public void success() {
				
			}
		};
	}

	public void clear() {
		this.organizationsLookup.clear();
	}
	
	@Override
	public void endTransaction(Transaction transaction) {
		
	}

	@Override
	public Transaction startTransaction() {
		return startTransaction(false);
	}

	public List<OrganizationLookupItem> getOrganizationsLookup() {
		// Returns the internal list itself, so changes made by callers alter the stored data.
		return this.organizationsLookup;
	}

	public void saveOrganizationLookup(List<OrganizationLookupItem> lookup) {
		// Replaces the contents instead of the list, so a list obtained earlier from
		// getOrganizationsLookup sees the new items.
		this.organizationsLookup.clear();
		this.organizationsLookup.addAll(lookup);
	}	
}
