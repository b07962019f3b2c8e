/*
 * Hosts navigation. The drawer swaps HomeFragment or DownloadFragment into one container, starts
 * the reminder screen, or shows a playlist picker. Picking a playlist starts PlayListActivity for
 * a result. When a song index comes back, the playlist's songs are read again by name and the
 * chosen one is started in DownloadMusicPlayerActivity. The static fields are reassigned in
 * onCreate and showFragment, so they refer to the most recently created instance's views and
 * fragment.
 */
package com.raltalix.meditation.sounds;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalix.meditation.sounds.Adapter.RecyclerViewAdapter;
import com.raltalix.meditation.sounds.Fragment.DownloadFragment;
import com.raltalix.meditation.sounds.Fragment.HomeFragment;
import com.raltalix.meditation.sounds.Model.Downloads;
import com.raltalix.meditation.sounds.Reminder.AlarmMe;

import java.util.ArrayList;

/**
 * Main screen: a toolbar, the fragment container and the progress overlay, with a drawer that
 * opens Home, Downloads, a playlist and the reminder screen. The statics are shared with the
 * fragments, adapters and the player.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    public static String tagid, pgid, itemid;
    public static Fragment fragment;
    public static TextView toolbarText;
    public static RelativeLayout relProgress;
    public static ActionBarDrawerToggle actionBarDrawerToggle;
    public static int adCount = 0, downlodItemPosition;
    /**
     * This request code lets onActivityResult recognise the playlist screen's answer.
     */
    private static final int PLAYLIST_REQUEST = 1;
    DrawerLayout drawerLayout;
    DatabaseHandler dbh;
    /**
     * The playlist opened in PlayListActivity; its songs are looked up again when a song index
     * comes back.
     */
    String playlistName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarText = (TextView) findViewById(R.id.toolbarText);
        relProgress = (RelativeLayout) findViewById(R.id.relProgress);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState makes the toolbar's drawer icon match whether the drawer is currently open.
        actionBarDrawerToggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        dbh = new DatabaseHandler(this);
        // Only a fresh start adds HomeFragment. After recreation the FragmentManager restores the
        // container's fragment itself, so only playlistName is read back here.
        if (savedInstanceState == null) {
            showFragment(new HomeFragment());
        } else {
            playlistName = savedInstanceState.getString("playlistName");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the name lets a result that arrives after the activity was recreated still find
        // its playlist.
        outState.putString("playlistName", playlistName);
    }

    private void showFragment(Fragment newFragment) {
        fragment = newFragment;
        // replace leaves a single fragment in the container and tags it with its class name.
        // commit is asynchronous, so the swap happens after this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment, fragment.getClass().getName()).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item, including the reminder item that starts another
        // screen.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_home:
                showFragment(new HomeFragment());
                break;
            case R.id.nav_downloads:
                showFragment(new DownloadFragment());
                break;
            case R.id.nav_playlist:
                showPlaylists();
                break;
            case R.id.nav_reminder:
                startActivity(new Intent(this, AlarmMe.class));
                break;
        }
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    /**
     * Lists the playlists as the add-to-playlist dialogs do; a pick opens it in PlayListActivity.
     */
    private void showPlaylists() {
        final ArrayList<Downloads> playlists = dbh.loadplaylist();
        if (playlists.isEmpty()) {
            Toast.makeText(this, "Create Playlist first", Toast.LENGTH_SHORT).show();
            return;
        }
        // The view is inflated with a null parent because the dialog provides the window.
        View convertView = LayoutInflater.from(this).inflate(R.layout.listview, null);
        ListView lv = (ListView) convertView.findViewById(R.id.mylistview);
        lv.setAdapter(new RecyclerViewAdapter.MyAdapter(this, R.layout.listview_item, playlists));
        // alert is final so the item listener can dismiss it before starting the next screen.
        final AlertDialog alert = new AlertDialog.Builder(this).setView(convertView).create();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alert.dismiss();
                // The name is kept rather than the id because selectPlaylist looks songs up by
                // name.
                playlistName = playlists.get(position).getDname();
                Intent intent = new Intent(MainActivity.this, PlayListActivity.class);
                intent.putExtra("item_selected_key", playlistName);
                startActivityForResult(intent, PLAYLIST_REQUEST);
            }
        });
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PlayListActivity answers 100 with the index of the tapped song in that playlist.
        if (requestCode == PLAYLIST_REQUEST && resultCode == 100 && data != null) {
            try {
                // A missing extra gives 0, which selects the first song.
                int songIndex = data.getIntExtra("songIndex", 0);
                // selectPlaylist orders songs by pid, so index 2 is the third song added. An index
                // past the end throws, is caught below, and no player starts.
                Downloads song = dbh.selectPlaylist(this, playlistName).get(songIndex);
                Intent i = new Intent(this, DownloadMusicPlayerActivity.class);
                i.putExtra("item_selected_key", songIndex);
                // dname and songname are the extras that DownloadMusicPlayerActivity copies into
                // the player's data and title.
                i.putExtra("dname", song.getDname());
                i.putExtra("songname", song.getSname());
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does back leave the
        // screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
