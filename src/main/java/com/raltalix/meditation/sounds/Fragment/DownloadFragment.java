/*
 * Lists the downloaded meditation tracks kept in the app's external music folder, using rows of a
 * local SQLite "downloads" table that describe those files. On view setup the number of files on
 * disk is compared with the number of stored rows. If they match, the rows are shown directly. If
 * they differ, the downloads and playlistchild tables are emptied and a background task asks the
 * server to name each mp3, writes the rows, then fills the list on the UI thread. A long press
 * opens an action mode in which taps toggle row positions in multiselect_list; the action bar then
 * adds those positions to a playlist or deletes them through the adapter, and ending the mode
 * resets the selection state.
 */
package com.raltalix.meditation.sounds.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalix.meditation.sounds.API.HttpHandler;
import com.raltalix.meditation.sounds.Adapter.RecyclerItemClickListener;
import com.raltalix.meditation.sounds.Adapter.RecyclerViewAdapter;
import com.raltalix.meditation.sounds.DatabaseHandler;
import com.raltalix.meditation.sounds.DownloadMusicPlayerActivity;
import com.raltalix.meditation.sounds.MainActivity;
import com.raltalix.meditation.sounds.Model.Downloads;
import com.raltalix.meditation.sounds.R;
import com.raltalix.meditation.sounds.Utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadFragment extends Fragment {
    static FragmentTransaction fragmentTransaction;
    /**
     * Static, so it is held by the class rather than by one fragment. Null means no selection mode
     * is open: a long press starts a mode only when it is null, and onDestroyActionMode,
     * onDestroyView and onDestroy set it back to null.
     */
    public static ActionMode mActionMode;
    /**
     * The same list object is handed to the adapter in onActivityCreated and is filled afterwards,
     * either straight from the cursor or in onPostExecute, followed by notifyDataSetChanged.
     */
    ArrayList<Downloads> arrayList;
    /**
     * db serves the file-count check and the table wipes in onActivityCreated; dbb is opened again
     * in onPostExecute to read the rows the task wrote.
     */
    SQLiteDatabase db, dbb;
    DatabaseHandler dbh;
    RecyclerView recyclerview;
    /**
     * A snapshot of the folder taken once in onActivityCreated. The background task walks this
     * same array, so a file that appears later is only seen when the view is built again.
     */
    File[] dirFiles;
    RecyclerView.LayoutManager layoutManager;
    RelativeLayout relativeLayout;
    TextView txtnofav;
    View view;
    Menu context_menu;
    /**
     * con and act are set by the two onAttach overloads, which run before onCreateView and
     * onActivityCreated read them.
     */
    Context con;
    Activity act;
    Typeface typeFace;
    ProgressBar progress;
    private GridLayoutManager gridLayout;
    /**
     * Written by the background task for each file it looks up, then read in the same pass to
     * build the stored row.
     */
    String nameapi;
    String imguri;
    private RecyclerViewAdapter mAdapter;
    /**
     * Drives the contextual action bar shown while rows are selected; every way of closing it ends
     * in onDestroyActionMode.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_download, menu);
            // The inflated menu is kept in context_menu.
            context_menu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            boolean returnVal = true;

            switch (item.getItemId()) {
                case R.id.action_add_playlist:
                    addPlaylist();
                    break;

                case R.id.action_delete:
                    ShowAlertDialog();
                    break;

                case R.id.action_cancle:
                    // Finishing the mode runs onDestroyActionMode, which clears the selection, so
                    // cancelling needs no reset of its own here.
                    actionMode.finish();
                    break;

                case R.id.action_selectall:
                    SelectAll();
                    break;

                default:
                    returnVal = false;
                    break;
            }
            return returnVal;
        }


        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cancel, delete, adding to a playlist and deselecting the last row all end up here. A
            // new empty list replaces the selection, and refreshAdapter hands that new object to
            // the adapter so that no row still shows as selected.
            mAdapter.notifyDataSetChanged();
            mActionMode = null;
            isMultiSelect = false;
            multiselect_list = new ArrayList<Integer>();
            flag=0;
            refreshAdapter();

        }
    };
    /**
     * Holds adapter positions, not database ids. Long press and onDestroyActionMode replace it
     * with a new object, which is why refreshAdapter reassigns the adapter's reference each time.
     */
    ArrayList<Integer> multiselect_list = new ArrayList<Integer>();
    /**
     * Both flags are set by a long press and cleared in onDestroyActionMode; a plain tap toggles
     * selection only while both are set.
     */
    boolean isMultiSelect = false;
    int flag=0;

    public DownloadFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (mActionMode != null) {
                mActionMode.finish();
                mActionMode = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the options menu.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept in a field because onActivityCreated looks up its children later.
        view = inflater.inflate(R.layout.fragment_download, container, false);
        try {
            // A failure to load the font or to reach the static toolbar text is caught, so the
            // inflated view is still returned.
            typeFace = Typeface.createFromAsset(con.getAssets(), "fonts/Limerick-Regular.ttf");
            MainActivity.toolbarText.setText("Downloads");
            MainActivity.toolbarText.setTypeface(typeFace);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A fresh list each time, so rows from an earlier pass are not shown twice.
            arrayList = new ArrayList<>();
            dbh = new DatabaseHandler(con);
            db = dbh.getReadableDatabase();
            recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
            progress = (ProgressBar) view.findViewById(R.id.progress);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(con);
            recyclerview.setHasFixedSize(true);
            recyclerview.setLayoutManager(mLayoutManager);

            txtnofav = (TextView) view.findViewById(R.id.txtnofav);
            // The adapter receives both the rows and the selection list, so selected rows can be
            // drawn from positions.
            mAdapter = new RecyclerViewAdapter(con, arrayList, multiselect_list);
            recyclerview.setAdapter(mAdapter);
            mAdapter.setonDownloadItemclick(new RecyclerViewAdapter.onDownloadItemclick() {
                @Override
                public void playDownloadSongClick(int position) {
                    // dname holds the stored file name (addSong below stores the file name there)
                    // and songname holds the name the server returned; the player gets both,
                    // together with the row position.
                    String strFrg = arrayList.get(position).getDname() ;
                    Intent i = new Intent(act, DownloadMusicPlayerActivity.class);
                    i.putExtra("item_selected_key", position);
                    i.putExtra("dname", strFrg );
                    i.putExtra("songname", arrayList.get(position).getSname());
                    con.startActivity(i);
                }

                @Override
                public void removeDownloadSongClick(int position) {
                    // Removal goes through the adapter, which owns deleting the row.
                    mAdapter.remove(position);
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void addFevSongClick(RecyclerViewAdapter.SimpleViewHolder viewHolder, int position) {

                }

                @Override
                public void removeFevSongClick(RecyclerViewAdapter.SimpleViewHolder viewHolder, int position) {

                }
            });
            recyclerview.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerview, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // Taps change the selection only while the action mode opened by a long
                        // press is active; otherwise this listener does nothing.
                        if (flag == 1) {
                            if (isMultiSelect)
                                multi_select(position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    try {
                        // A long press always enters selection mode, and the pressed row itself is
                        // toggled into the selection by multi_select.
                        flag = 1;
                        if (!isMultiSelect) {
                            // Entering selection mode starts from an empty list, so positions left
                            // over from an earlier mode cannot reappear.
                            multiselect_list = new ArrayList<Integer>();
                            isMultiSelect = true;

                            if (mActionMode == null) {
                                // The action mode is started on the host activity, guarded so that
                                // a second mode is never opened.
                                mActionMode = act.startActionMode(mActionModeCallback);
                            }
                        }

                        multi_select(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }));
            File root = con.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout);
            // mkdirs creates the meditation folder when it is missing, so listFiles below returns
            // an array rather than failing on a missing folder.
            File dir = new File(root.getAbsolutePath() + "/meditation");
            dir.mkdirs();
            // listFiles counts every entry in the folder, including files that are not mp3, and
            // that count is compared with the row count below.
            dirFiles = dir.listFiles();

            try {
                // For example, 5 files with 5 rows reuses the table, while 5 files with 4 rows
                // takes the rebuild branch. A folder that holds one non-mp3 file next to 4 mp3
                // rows also differs, so it rebuilds on each visit.
                Cursor cur = db.rawQuery("SELECT * FROM downloads", null);
                // Reuse the stored list only when it matches the files on disk; otherwise rebuild it
                if (dirFiles.length == cur.getCount()) {

                    try {
                        // The cursor starts before the first row, so this first moveToNext both
                        // tests for rows and moves onto the first one.
                        if (cur.moveToNext()) {
                            do {
                                String dname = cur.getString(cur.getColumnIndex("dname"));
                                String sname = cur.getString(cur.getColumnIndex("songname"));
                                String url = cur.getString(cur.getColumnIndex("imageurl"));
                                int did = cur.getInt(cur.getColumnIndex("did"));
                                int fav = cur.getInt(cur.getColumnIndex("favourite"));
                                // dname, songname, imageurl, did and favourite come from the row;
                                // the playlist id argument is 0 because these rows are not
                                // playlist entries.
                                arrayList.add(new Downloads(dname, sname, url,
                                        did, 0, fav));
                                mAdapter.notifyDataSetChanged();
                            } while (cur.moveToNext());

                        }
                        // An empty table shows the "no downloads" text in place of the list.
                        if (arrayList.isEmpty()) {
                            recyclerview.setVisibility(View.GONE);
                            txtnofav.setVisibility(View.VISIBLE);
                        } else {
                            txtnofav.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    try {
                        // Playlist entries are cleared along with the downloads rows, so after a
                        // rebuild every playlist is empty of songs.
                        db.execSQL("DELETE FROM playlistchild");
                        db.execSQL("DELETE FROM downloads");
                        // The task runs asynchronously, so the list stays empty until its
                        // onPostExecute fills it.
                        new JsoupAsyncTask().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The cursor is closed after either branch has finished with it.
                cur.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        // Stores the context that every later step uses for the database, assets, dialogs and
        // toasts.
        con = context;
        super.onAttach(context);

    }

    @Override
    public void onAttach(Activity activity) {
        // Stores the activity used to start the player and the action mode.
        act = activity;
        super.onAttach(activity);
    }

    // ShowAlertDialogue
    public void ShowAlertDialog() {
        // Asks for confirmation before the selected rows are removed; nothing is removed unless OK
        // is pressed.
        try {
            final Dialog dialog = new Dialog(con);
            dialog.setContentView(R.layout.alert_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setTitle("");
            // Not cancelable, so Back cannot close it; one of the two buttons has to be pressed.
            dialog.setCancelable(false);
            Button dialogButtonCancel = (Button) dialog.findViewById(R.id.customDialogCancel);
            Button dialogButtonOk = (Button) dialog.findViewById(R.id.customDialogOk);
            TextView txtMsg = (TextView) dialog.findViewById(R.id.alert_msg);
            TextView alert_title = (TextView) dialog.findViewById(R.id.alert_title);
            txtMsg.setText("Are You Sure to Delete This Downloaded Songs ?");
            alert_title.setText(getResources().getString(R.string.app_name));
            txtMsg.setTypeface(typeFace);
            alert_title.setTypeface(typeFace);

            dialogButtonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        // Positions are removed from highest to lowest so that each removal leaves
                        // the lower positions valid. With selection [1, 3], sorting gives [3, 1]:
                        // removing 3 and then 1 hits both intended rows, whereas removing 1 first
                        // would shift the old row 3 down to position 2.
                        Collections.sort(multiselect_list, Collections.reverseOrder());
                        for (int i = 0; i < multiselect_list.size(); i++) {
                            mAdapter.remove(multiselect_list.get(i));
                            mAdapter.notifyDataSetChanged();
                        }
                        // Ending the mode clears the selection and redraws the list.
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                        // If the removal emptied the list, the "no downloads" text is shown in its
                        // place.
                        if (arrayList.isEmpty()) {
                            recyclerview.setVisibility(View.GONE);
                            txtnofav.setVisibility(View.VISIBLE);
                        } else {
                            txtnofav.setVisibility(View.GONE);
                            recyclerview.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Cancel only closes the dialog; the selection and the action mode stay
                        // open.
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Toggles a position in or out of the selection, and only while an action mode is open. remove
     * is given indexOf(position) because the int argument is read as a list index, not as the
     * value to remove.
     */
    public void multi_select(int position) {
        if (mActionMode != null) {
            if (multiselect_list.contains(position))
                multiselect_list.remove(multiselect_list.indexOf(position));
            else
                multiselect_list.add(position);

            // The title shows the count, for example "2 Selected". Deselecting the last row leaves
            // 0 selected, which finishes the mode.
            if (multiselect_list.size() > 0)
                mActionMode.setTitle("" + multiselect_list.size() + " Selected");
            else
                mActionMode.finish();

            refreshAdapter();

        }
    }

    public void refreshAdapter() {
        // The reference is reassigned each time because multiselect_list may have been replaced by
        // a new object since the adapter last saw it.
        mAdapter.selected_usersList = multiselect_list;
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Rebuilds the selection as every position from 0 to getItemCount() - 1; with 4 rows it
     * becomes [0, 1, 2, 3] and the title reads "4 Selected".
     */
    private void SelectAll() {
        multiselect_list.clear();
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            if (mActionMode != null && !multiselect_list.contains(i)) {
                multiselect_list.add(i);
            }
        }

        if (multiselect_list.size() > 0)
            mActionMode.setTitle("" + multiselect_list.size() + " Selected");
        else
            mActionMode.finish();
        refreshAdapter();
    }

    public void addPlaylist() {
        try {
            // The playlists come from the database, and a "Create Playlist" entry is appended so
            // that it appears last in the picker.
            final ArrayList<Downloads> myList = dbh.loadplaylist();
            Downloads playlist1 = new Downloads("Create Playlist", "", "", 0, 0, 0);
            myList.add(myList.size(), playlist1);
            if (myList.size() <= 0) {
                Toast.makeText(con, "Create Playlist first", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(con);
                    LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View convertView = inflater.inflate(R.layout.listview, null);
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.listview, null);
                    }
                    // The inflated list layout becomes the dialog's content, with a Cancel button
                    // that only dismisses.
                    alertDialog.setView(convertView);
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });
                    ListView lv = (ListView) convertView.findViewById(R.id.mylistview);
                    // The dialog is created before the item listener is set so that the listener
                    // can close it through alert.
                    final android.app.AlertDialog alert = alertDialog.create();
                    RecyclerViewAdapter.MyAdapter myadapter = new RecyclerViewAdapter.MyAdapter(con, R.layout.listview_item, myList);
                    lv.setAdapter(myadapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                                long arg3) {
                            // The appended entry is recognised by its name; choosing it opens the
                            // create dialog instead of adding to a playlist.
                            if (myList.get(position).getDname().equals("Create Playlist")) {
                                showCreatePlaylistDialog();
                            } else {
                                try {
                                    for (int i = 0; i < multiselect_list.size(); i++) {
                                        myList.get(position).getDname();
                                        dbh.getplaylistid();
                                        // Each selected position is added to the chosen playlist's
                                        // id, with one toast for each row added.
                                        mAdapter.addplaylist(myList.get(position).getPlaylistid(),
                                                multiselect_list.get(i));
                                        mAdapter.notifyDataSetChanged();
                                        Toast.makeText(con, "Added to Playlist", Toast.LENGTH_SHORT).show();
                                    }
                                    // Ending the mode clears the selection once the rows have been
                                    // added.
                                    if (mActionMode != null) {
                                        mActionMode.finish();

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The picker closes whichever entry was chosen; the create dialog, if
                            // it was opened, is a separate dialog and stays on screen.
                            alert.cancel();

                        }
                    });
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showCreatePlaylistDialog() {
        // Collects a name, stores a new playlist with it, then adds every selected row to that
        // playlist.
        try {
            final Dialog dialog = new Dialog(con);
            dialog.setContentView(R.layout.dialog_playlist);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancelable, so Back cannot close it and the name has to be confirmed or
            // cancelled with a button.
            dialog.setCancelable(false);
            TextView view = (TextView) dialog.findViewById(R.id.title);
            TextView txttitle = (TextView) dialog.findViewById(R.id.txttitle);
            final Button cancel = (Button) dialog.findViewById(R.id.cancel);
            final Button ok = (Button) dialog.findViewById(R.id.ok);
            final EditText edt = (EditText) dialog.findViewById(R.id.edit1);
            txttitle.setText("Please input Playlist name\t\t\t\t\t\t\t");

            ok.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        String str = edt.getText().toString();
                        // trim() rejects names made only of whitespace as well as empty ones.
                        // The dialog and the selection stay, so a name can still be entered.
                        if (str.isEmpty() || str.trim().length() == 0 || str.equals("") || str == null) {
                            Toast.makeText(con, "Enter playlist name", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // The playlist is inserted first; then, for each selected position,
                            // the id from getplaylistid is read and the row is added under it.
                            dbh.addplaylist(str);
                            for (int i = 0; i < multiselect_list.size(); i++) {
                                int id = dbh.getplaylistid();
                                mAdapter.addplaylist(id, multiselect_list.get(i));
                                Toast.makeText(con, "Added to Playlist", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Ending the mode clears the selection after the rows are added, and then
                        // the dialog is closed.
                        mActionMode.finish();
                        if (dialog != null)
                            dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancel closes only this dialog; the action mode and the selection stay open.
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Finishes any open action mode and clears the static reference before the fragment is
        // destroyed.
        try {
            if (mActionMode != null) {
                mActionMode.finish();
                mActionMode = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * Rebuilds the downloads table in the background, then reloads the list on the UI thread.
     */
    private class JsoupAsyncTask extends AsyncTask {
        String desc;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the work starts, showing the spinner until
            // onPostExecute hides it.
            progress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                try {
                    // Walks the snapshot taken in onActivityCreated, not a fresh listing of the
                    // folder.
                    if (dirFiles.length > 0) {
                        for (int ii = 0; ii < dirFiles.length; ii += 1) {
                            try {
                                String fileOutput = dirFiles[ii].toString();
                                // The text after the last dot is taken as the extension;
                                // "/…/meditation/rain.mp3" gives "mp3". The comparison is
                                // case-sensitive, so "RAIN.MP3" is skipped, and a name without a
                                // dot yields the whole path, which never equals "mp3".
                                String[] filenameArray = fileOutput.split("\\.");
                                if (filenameArray[filenameArray.length - 1].equals("mp3")) {
                                    String filename = null;
                                    try {
                                        // Keeps only the part after the last slash, for example
                                        // "rain.mp3", which is both the key checked by isExist and
                                        // the value later stored as dname.
                                        filename = fileOutput.substring(fileOutput.lastIndexOf("/") + 1);
                                        // Files that already have a row are skipped, so no request
                                        // is sent for them.
                                        boolean check = dbh.isExist(filename);
                                        if (!check) {
                                            // Each file starts with no name or image, so a file
                                            // the server can't name takes none of an earlier one.
                                            nameapi = null;
                                            imguri = null;
                                            HttpHandler sh = new HttpHandler();
                                            // Making a request to url and getting response
                                            String jsonStr = sh.makeServiceCall(Utils.URINAME + filename);
                                            if (jsonStr != null) {
                                                try {
                                                    JSONObject jsonObj = new JSONObject(jsonStr);
                                                    // Getting JSON Array node
                                                    JSONArray data = jsonObj.getJSONArray("data");

                                                    // looping through all entries
                                                    for (int i = 0; i < data.length(); i++) {
                                                        try {
                                                            JSONObject c = data.getJSONObject(i);
                                                            nameapi = c.getString("Name");
                                                            imguri = c.getString("image");
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    // The image address is built from the image path
                                                    // under meditation_images on the base URI.
                                                    String url = Utils.URI + "meditation_images/" + imguri;

                                                    // A song row is written only once the server has
                                                    // named this file.
                                                    if (nameapi != null) {
                                                        // Stored with the file name as dname, the server
                                                        // name as songname, and 0 for did, playlist id and
                                                        // favourite.
                                                        dbh.addSong(new Downloads(filename,
                                                                nameapi, url, 0, 0, 0));
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                Log.e("TAG", "Couldn't get json from server.");
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The returned value is not read; onPostExecute reads the database instead.
            return 0;
        }

        @Override
        protected void onPostExecute(Object o) {
            try {
                // Runs on the UI thread after the background work, reading back every row in the
                // table, including those written by this task.
                dbb = dbh.getReadableDatabase();
                Cursor cur = dbb.rawQuery("SELECT * FROM downloads", null);
                if (cur.moveToNext()) {
                    do {
                        String dname = cur.getString(cur.getColumnIndex("dname"));
                        String sname = cur.getString(cur.getColumnIndex("songname"));
                        String url = cur.getString(cur.getColumnIndex("imageurl"));
                        int did = cur.getInt(cur.getColumnIndex("did"));
                        int fav = cur.getInt(cur.getColumnIndex("favourite"));
                        // onActivityCreated left the list empty on this path, so after the loop it
                        // holds only the rows read here.
                        arrayList.add(new Downloads(dname, sname, url,
                                did, 0, fav));
                        mAdapter.notifyDataSetChanged();
                    } while (cur.moveToNext());

                }
                cur.close();
                if (arrayList.isEmpty()) {
                    recyclerview.setVisibility(View.GONE);
                    txtnofav.setVisibility(View.VISIBLE);
                } else {
                    txtnofav.setVisibility(View.GONE);
                    recyclerview.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hidden after the try block, so the spinner also disappears when reading the rows
            // failed.
            progress.setVisibility(View.GONE);

        }
    }
}
