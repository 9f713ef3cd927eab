/*
 * Shows FAQ entries for one of two scopes, "playing" or "making", chosen with a segmented button,
 * along with a bottom navigation bar and a follow link. Each selection starts a getFAQList task
 * that loads the entries from the application off the main thread and swaps them into the list the
 * adapter already holds. A progress dialog stays up while the load runs.
 */
package com.brilavex.syncmylights;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.roughike.bottombar.BottomBar;
import com.brilavex.data.FAQListAdapter;
import com.brilavex.data.SMLFAQ;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

public class FAQActivity extends GenericActivity {
    private SegmentedButton buttons;
    private LinearLayout bottomAction;

    //Data for the class
    private Application application;
    private FAQListAdapter adapter;
    private List<SMLFAQ> faqs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_list);
        this.application = (Application) getApplication();

        bottomAction = (LinearLayout)findViewById(R.id.bottomBtn);
        bottomAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tries the native app URI first; startActivity throws when no app handles it,
                    // and the catch falls back to the web page.
                    Intent followIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=examplehandle"));
                    startActivity(followIntent);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplehandle")));
                }
            }
        });


        buttons = (SegmentedButton) findViewById(R.id.segmented);
        buttons.setBackgroundColor(getResources().getColor(R.color.colorFAQ));
        buttons.clearButtons();
        buttons.addButtons(getString(R.string.btn_playing), getString(R.string.btn_making));
        buttons.setOnClickListener(new SegmentedButton.OnClickListenerSegmentedButton() {
            @Override
            public void onClick(int index) {
                // Index 0 loads "playing" and 1 loads "making"; any other index does nothing.
                switch (index) {
                    case 0: new getFAQList(true, "playing").execute(); break;
                    case 1: new getFAQList(true, "making").execute(); break;
                }
            }
        });

        BottomBar mBottomBar = (BottomBar)findViewById(R.id.bottom_navigation);
        createNavigation(mBottomBar, getResources().getColor(R.color.colorFAQ));

        faqs = new ArrayList<>();

        // The adapter keeps this list, so the task later refills it in place instead of replacing
        // it.
        adapter = new FAQListAdapter(getApplicationContext(), faqs);
        // Starting the task before the adapter is attached works because onPostExecute runs on the
        // main thread after onCreate returns.
        new getFAQList(true, "playing").execute();

        ListView listview = (ListView)findViewById(R.id.list);
        listview.setAdapter(adapter);




    }

    /**
     * An AsyncTask runs once, so a new instance is created for each selection.
     */
    private class getFAQList extends AsyncTask<Void, String, List<SMLFAQ>> {
        private boolean showLoading;
        private String scope;

        public getFAQList(boolean loading, String scope) {
            this.showLoading = loading;
            this.scope = scope;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (showLoading) {
                // onPreExecute already runs on the main thread, so runOnUiThread shows the dialog
                // at once.
                runOnUiThread(new Runnable() {
                    public void run() {
                        SMLAlertDialog.getInstance().showProgressDialog(R.string.loading, FAQActivity.this);
                    }
                });
            }
        }

        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
        }

        /**
         * Runs on a worker thread and hands its result to onPostExecute.
         */
        @Override
        protected List<SMLFAQ> doInBackground(Void... result) {

            //Retrieve the FAQ data
            return application.getFAQs(scope);
        }

        @Override
        protected void onPostExecute(List<SMLFAQ> result) {
            super.onPostExecute(result);

            // Clears and refills the shared list so the adapter shows the new scope; a
            // ConcurrentModificationException here is swallowed and the dialog still closes.
            try {
                faqs.clear();
                faqs.addAll(result);

                adapter.notifyDataSetChanged();
            } catch (ConcurrentModificationException ex) {
                //Do nothing
            }


            // The dialog is closed only if onPreExecute showed it.
            if (showLoading) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        SMLAlertDialog.getInstance().closeProgressDialog();
                    }
                });
            }
        }
    }
}
