/*
 * Lists the organizations returned by the last lookup, taking them from the session controller
 * rather than from the intent. Tapping a row starts a platform-specific login through LoginFactory
 * with that row's client web identifier and platform, then closes the list. The adapter and the
 * click handler share the same organizations list, so a row's position indexes the same item in
 * both.
 */
package com.pridemex.common.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pridemex.common.R;
import com.pridemex.common.model.OrganizationLookupItem;
import com.pridemex.common.ui.base.BaseListActivity;
import com.pridemex.common.utils.ViewUtils;

import java.util.List;

public class LookupOrganizationListActivity extends BaseListActivity {

    private List<OrganizationLookupItem> organizations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_organization_lookup);
        setTitle(R.string.title_organization_lookup);

        // This list is read once in onCreate and later positions index into it, so it has to stay
        // in step with the adapter, which wraps the same list.
        organizations = app.getSessionController().getOrganizationsLookup();
        LookupAdapter adapter = new LookupAdapter((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), this, R.layout.item_lookup, organizations);

        getListView().setAdapter(adapter);
        // The empty view takes the list's place when the lookup stored no items.
        getListView().setEmptyView(findViewById(android.R.id.empty));
        getListView().setOnItemClickListener((parent, view, position, id) -> {
            OrganizationLookupItem organization = organizations.get(position);
            LoginFactory.build(organization.versionPlatform).login(this, organization.clientWebIdentifier, app.getFCMRegistrationId());
            finish();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Up navigation is turned on only when an action bar exists; otherwise getActionBar would
        // return null here.
        if (isFinishing() || getActionBar() == null) return;
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Uses a single row layout both for inflating new rows and as the ArrayAdapter resource id.
     */
    private static class LookupAdapter extends ArrayAdapter<OrganizationLookupItem> {

        private final LayoutInflater inflater;
        private final int resource;

        public LookupAdapter(LayoutInflater inflater, Context context, int textViewResourceId, List<OrganizationLookupItem> objects) {
            super(context, textViewResourceId, objects);
            this.inflater = inflater;
            this.resource = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrganizationLookupItem organization = getItem(position);

            // Recycled rows are reused and only their text is replaced. A new row is inflated only
            // when there is no view to recycle.
            if (convertView == null)
                convertView = inflater.inflate(resource, parent, false);

            ViewUtils.setTextView(convertView, R.id.organization_name, organization.churchName);
            // Builds the second line as city then state, for example churchCity "Austin" and
            // churchState "TX" give "Austin, TX".
            ViewUtils.setTextView(convertView, R.id.organization_location, String.format("%s, %s", organization.churchCity, organization.churchState));

            return convertView;
        }
    }
}
