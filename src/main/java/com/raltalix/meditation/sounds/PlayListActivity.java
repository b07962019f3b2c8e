/*
 * Shows the songs of one playlist, read from the database by the name passed in the launching
 * intent, in a RecyclerView with a banner ad below it. A plain tap hands the tapped position back
 * to the caller as the "songIndex" extra with result code 100 and closes the screen. A long press
 * starts a contextual action mode. From then on, taps toggle positions in multiselect_list, and
 * the mode's menu can select all, cancel, or delete the selected rows after a confirmation dialog.
 * flag, isMultiSelect, multiselect_list and the static mActionMode together hold the selection
 * state, and onDestroyActionMode resets all four whenever the mode ends.
 */
package com.raltalix.meditation.sounds;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalix.meditation.sounds.Adapter.RecyclerItemClickListener;
import com.raltalix.meditation.sounds.Adapter.SoftsongAdapter;
import com.raltalix.meditation.sounds.Model.Downloads;
import com.raltalix.meditation.sounds.Utility.SongsManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

public class PlayListActivity extends AppCompatActivity {
    SQLiteDatabase db;
    DatabaseHandler dbh;
    RecyclerView rv;
    Context con;
    SoftsongAdapter adapter;
    TextView txtmsg;
    ArrayList<Downloads> arrayList;
    ArrayAdapter arrayAdapter;
    Typeface face, typeFace;
    ArrayList<Downloads> myList;
    /**
     * Adapter positions of the selected rows, in the order they were picked. It is replaced by a
     * new list when selection starts and when it ends, so refreshAdapter must hand the current
     * list to the adapter.
     */
    ArrayList<Integer> multiselect_list = new ArrayList<>();
    /**
     * Static, so it is shared by every instance of this activity. A long press starts a new mode
     * only while this is null, which is why it is set back to null when a mode ends.
     */
    public static ActionMode mActionMode;
    Menu context_menu;
    boolean isMultiSelect = false;
    /**
     * Set to 1 by the first long press and back to 0 when the action mode ends; while it is 1, a
     * tap selects a row instead of returning a song.
     */
    int flag = 0;
    AdView mAdView;

    /**
     * Adds a smart banner to the adView container, which stays hidden until an ad loads or opens
     * and is hidden again if loading fails, so a failed request leaves no empty space.
     */
    private void loadBannerAd() {

        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.adView);
        layout.setVisibility(View.GONE);
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(getString(R.string.ad_banner));

        AdRequest adRequest;

        // When Ad_Global.npaflag is set, the AdMob "npa"="1" extra asks for non-personalized ads;
        // otherwise a plain request is built.
        if (Ad_Global.npaflag) {
            Log.d("NPA", "" + Ad_Global.npaflag);
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            Log.d("NPA", "" + Ad_Global.npaflag);
            adRequest = new AdRequest.Builder().build();
        }

        layout.addView(mAdView);
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                layout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                layout.setVisibility(View.VISIBLE);
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist);
        try {
            TextView textbox = (TextView) findViewById(R.id.text1);
            Toolbar toolbar = findViewById(R.id.softsong_toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

            face = Typeface.createFromAsset(getAssets(), "fonts/Limerick-Regular.ttf");
            dbh = new DatabaseHandler(this);
            db = dbh.getReadableDatabase();
            arrayList = new ArrayList<>();
            txtmsg = (TextView) findViewById(R.id.txtmsg);

            new SongsManager(this);


            // The playlist name chosen on the previous screen; it is shown as the title text and
            // is also the key for the database lookup.
            String selectedItem = getIntent().getStringExtra("item_selected_key");

            textbox.setText(selectedItem);


            myList = dbh.selectPlaylist(this, selectedItem);

            // Each row is copied into a new Downloads with the same six fields; the inner try
            // means a row that throws is skipped rather than ending the loop.
            for (int i = 0; i < myList.size(); i++) {
                try {

                    arrayList.add(new Downloads(myList.get(i).getDname(), myList.get(i).getSname(), myList.get(i).getImageurl()
                            , myList.get(i).getDid(), myList.get(i).getPlaylistid(), myList.get(i).getFav())
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            rv = (RecyclerView) findViewById(R.id.list1);

            loadBannerAd();

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(con);
            rv.setLayoutManager(mLayoutManager);
            rv.setItemAnimator(new DefaultItemAnimator());
            rv.setHasFixedSize(true);
            adapter = new SoftsongAdapter(PlayListActivity.this, arrayList,multiselect_list);
            rv.setAdapter(adapter);
            // An empty playlist shows the txtmsg message in place of the list.
            if (arrayList.size() == 0) {
                txtmsg.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
            }
            rv.addOnItemTouchListener(new RecyclerItemClickListener(this, rv, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // flag is 1 only in selection mode, so in this branch a tap never returns a
                    // song; with isMultiSelect false the tap does nothing.
                    if (flag == 1) {
                        try {
                            if (isMultiSelect)
                                //while multiple selection is enabled a click toggles the item
                                multi_select(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Intent in = new Intent(getApplicationContext(),
                                    DownloadMusicPlayerActivity.class);
                            // sending songIndex to PlayerActivity
                            in.putExtra("songIndex", position);

                            // The intent is only handed back through setResult, not started; the
                            // caller receives result code 100 and the position under "songIndex".
                            setResult(100, in);
                            // Closing PlayListView
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    try {
                        // The first long press opens a fresh selection and the action mode; later
                        // long presses only toggle the pressed row, just as a tap does in
                        // selection mode.
                        flag = 1;
                        if (!isMultiSelect) {
                            multiselect_list = new ArrayList<>();
                            isMultiSelect = true;

                            if (mActionMode == null) {
                                mActionMode = startActionMode(mActionModeCallback);
                            }
                        }
                        multi_select(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Drives the contextual bar: delete asks for confirmation first, select-all marks every row,
     * and cancel ends the mode.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_pay_list, menu);
            context_menu = menu;
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    ShowAlertDialog();
                    return true;
                case R.id.action_selectall:
                    SelectAll();
                    return true;
                case R.id.action_cancle:
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends (cancel, back, a selection emptied by toggling, a
            // confirmed delete, or onDestroy) and restores tap-to-play by clearing the static
            // mode, the selection and flag, then redrawing the rows unmarked.
            try {
                adapter.notifyDataSetChanged();
                mActionMode = null;
                isMultiSelect = false;
                multiselect_list = new ArrayList<>();
                flag = 0;
                refreshAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Asks for confirmation before deleting the selected rows; the dialog is not cancelable, so
     * only its two buttons close it.
     */
    public void ShowAlertDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.alert_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.customDialogCancel);
        Button dialogButtonOk = (Button) dialog.findViewById(R.id.customDialogOk);

        final TextView txtMsg = (TextView) dialog.findViewById(R.id.alert_msg);
        final TextView alert_title = (TextView) dialog.findViewById(R.id.alert_title);
        dialogButtonCancel.setTypeface(face);
        dialogButtonOk.setTypeface(face);
        alert_title.setTypeface(face);
        txtMsg.setText("Are You Sure to remove This Song from playlist ?");
        alert_title.setText(getResources().getString(R.string.app_name));
        txtMsg.setTypeface(face);

        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog.dismiss();
                    // Positions are removed from highest to lowest, so removing one by index
                    // cannot shift another that is still waiting; for example, a selection of [1,
                    // 3] is removed as 3, then 1.
                    Collections.sort(multiselect_list, Collections.reverseOrder());
                    for (int i = 0; i < multiselect_list.size(); i++) {

                        adapter.remove(multiselect_list.get(i));
                        adapter.notifyDataSetChanged();
                    }
                    // Ending the mode clears the selection and flag through onDestroyActionMode.
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Toggles one position while an action mode is open and retitles the bar with the count, so
     * three picked rows read "3 Selected"; deselecting the last row finishes the mode.
     */
    public void multi_select(int position) {
        try {
            if (mActionMode != null) {
                // indexOf turns the value into a list index, because calling remove with an int
                // removes by index. With [4, 1], toggling 1 finds index 1 and leaves [4].
                if (multiselect_list.contains(position))
                    multiselect_list.remove(multiselect_list.indexOf(position));
                else
                    multiselect_list.add(position);

                if (multiselect_list.size() > 0)
                    mActionMode.setTitle("" + multiselect_list.size() + " Selected");
                else
                    mActionMode.finish();

                refreshAdapter();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * multiselect_list is swapped for a new list at the start and end of selection, so the adapter
     * is pointed at the current one before each redraw.
     */
    public void refreshAdapter() {
        try {
            adapter.selected_usersList = multiselect_list;
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the selection as every position from 0 to getItemCount() - 1. With five rows the
     * title becomes "5 Selected"; with no rows the mode is finished instead.
     */
    private void SelectAll() {
        try {
            multiselect_list.clear();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (mActionMode != null) {
                    if (!multiselect_list.contains(i)) {
                        multiselect_list.add(i);
                    }
                }

            }
            if (multiselect_list.size() > 0)
                mActionMode.setTitle("" + multiselect_list.size() + " Selected");
            else
                mActionMode.finish();

            refreshAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // Shows the empty message again on pause if arrayList holds no rows.
            if (arrayList.size() == 0) {
                txtmsg.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        try {
            // Finishing a still-open mode runs onDestroyActionMode, which sets the static
            // mActionMode back to null so a later instance can start its own mode.
            if (mActionMode != null) {
                mActionMode.finish();
            }
            // Releases the banner and closes the database helper opened in onCreate.
            mAdView.destroy();
            dbh.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
