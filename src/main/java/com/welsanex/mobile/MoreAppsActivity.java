/*
 * Shows a list of other applications fetched from a web service and opens the store page of the
 * one tapped. The list is cached in a static field. A background AsyncTask fetches it only while
 * that field is null, and later instances of the activity reuse it. Tapping an item opens its
 * store page, then finishes with RESULT_OK.
 */
package com.welsanex.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welsanex.engrish.R;
import com.welsanex.mobile.adapters.ApplicationsLazyAdapter;
import com.welsanex.mobile.conf.SystemConstants;
import com.welsanex.mobile.objects.crawler.Application;
import com.welsanex.mobile.objects.response.OtherAppsResp;
import com.welsanex.mobile.utils.WsUtils;

import java.util.List;

public class MoreAppsActivity extends Activity {

    /**
     * Shared by every instance for the life of the process. A null result from the service leaves
     * it null, so the next launch fetches again.
     */
    private static List<Application> applications;
    private ListView listView;
    private ApplicationsLazyAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.more_apps);

        this.listView = (ListView) this.findViewById(R.id.more_apps_list);
        // Without a cached list, the task fills it and calls displayApps on the UI thread;
        // otherwise the list is shown at once.
        if (applications == null) {
            new FetchMoreAppsTasks().execute();
        } else {
            this.displayApps();
        }
    }

    private void displayApps() {
        // Runs on the UI thread, from onCreate or onPostExecute, after applications has been set.
        this.adapter = new ApplicationsLazyAdapter(applications);
        this.listView.setAdapter(this.adapter);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                openItem(i);
            }
        });
    }

    private void openItem(int itemPosition) {
        Intent data = new Intent();
        Application app = this.adapter.getItem(itemPosition);

        // The store page is opened, where an app can show it, before this activity finishes with an
        // empty result intent.
        try {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Log.e(SystemConstants.TAG, "No app can open the store page of: " + app.getPackageName(), e);
        }

        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Runs on the background thread; returns null when the service call yields no response.
     */
    private List<Application> getMoreApps() {
        List<Application> list;

        OtherAppsResp resp = WsUtils.callSimpleService("fetchMoreApps", OtherAppsResp.class);

        if (resp != null) {
            list = resp.getApplications();
        } else {
            list = null;
        }

        return list;
    }

    private class FetchMoreAppsTasks extends AsyncTask<Void, Void, List<Application>> {

        @Override
        protected List<Application> doInBackground(Void... voidParams) {
            return getMoreApps();
        }

        @Override
        protected void onPostExecute(List<Application> result) {
            // The cache is written on the UI thread before the list is shown, so the next instance
            // can skip the fetch.
            MoreAppsActivity.applications = result;
            displayApps();
        }
    }
}
