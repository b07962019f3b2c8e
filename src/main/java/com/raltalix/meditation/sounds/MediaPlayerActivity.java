/*
 * Plays one meditation audio track full-screen and fetches it first when it is not yet stored on
 * the device. onCreate reads the track name, background image and title from the intent and
 * resolves the file inside the app's external music folder under "meditation". checkFile then
 * either plays it through playMusic or offers a download, which setnotification queues with
 * ThinDownloadManager; MyDownloadStatusListener plays the file once the request matching
 * downloadId completes. While playing, moveSeekBarThread re-posts itself on handler every 100 ms
 * to mirror the position, until completion sets stopSeekbar. Favourites and playlists go through
 * DatabaseHandler, and leaving the screen may show an interstitial ad that LoadAd requested in
 * onCreate.
 */
package com.raltalix.meditation.sounds;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalix.meditation.sounds.Adapter.RecyclerViewAdapter;
import com.raltalix.meditation.sounds.Fragment.HomeCategoryFragmentNew;
import com.raltalix.meditation.sounds.Model.Downloads;
import com.raltalix.meditation.sounds.Utility.CircularSeekBar;
import com.raltalix.meditation.sounds.Utility.Utils;
import com.bumptech.glide.Glide;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.RetryPolicy;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MediaPlayerActivity extends AppCompatActivity {
    TextView seekArcProgressTextView;
    CircularSeekBar
            seekBar;
    Typeface face;
    ImageButton imgBtnPlay;
    SQLiteDatabase db, dbb;
    MediaPlayer mediaPlayer;
    /**
     * downloadId holds the id returned by downloadManager.add and stays 0 until a request is
     * queued; every download callback compares against it.
     */
    int mediaMax, downloadId;
    AudioManager audioManager;
    Uri filePath;
    String fileName, time;
    Handler handler;
    /**
     * isPlaying starts false while the track plays and is flipped on each play-button tap, so it
     * is true while the user has paused. adShow becomes true when the track completes and makes
     * back presses skip the confirmation dialog.
     */
    boolean userRegistered = false, adShow = false, isPlaying = false;
    DatabaseHandler dbh;
    ImageView bgImage;
    ImageButton btnfavfull, btnfav, btnadd, btnBack;
    String bgimagename, nameCategory, id;
    /**
     * Number of worker threads handed to the ThinDownloadManager constructor.
     */
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 4;
    NotificationManager mNotifyManager;
    NotificationCompat.Builder mNotifyBuilder;
    /**
     * A fixed id, so each notify call replaces the earlier notification instead of adding another.
     */
    int notificationId = 1;
    /**
     * Set by the completion listener; once true, moveSeekBarThread stops re-posting itself and a
     * repeated completion no longer touches the UI.
     */
    boolean stopSeekbar = false;
    MyDownloadStatusListener myDownloadStatusListener = new MyDownloadStatusListener();
    ActionBar actionBar;

    AdView admob_banner_view;
    AdRequest banner_adRequest;
    Toolbar mToolbar;
    VideoController mVideoController;
    LinearLayout lnbtn;
    SeekBar speakerSeekbar;
    TextView txtTitle, txtType, txtComplete, txtDuration;
    private TextView header, progrss;
    private Button cancle;
    private NumberProgressBar bnp;
    private ThinDownloadManager downloadManager;
    private ProgressDialog pDialog;
    AdRequest interstial_adRequest;
    InterstitialAd admob_interstitial;
    /**
     * fileExists is both the local file that playMusic plays and the destination the download
     * writes to.
     */
    File fileExists, root, myDir, file, fileWithinMyDir;
    String title, current;
    ProgressDialog main_dialog;
    private static final int MENUITEM = 1;
    ArrayList<String> arr;


    /**
     * Builds a smart banner for the ad_banner unit and adds it to the adView container. The
     * container stays hidden until the ad loads or opens, so a failed load leaves no empty space.
     */
    private void loadBannerAd() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.adView);
        layout.setVisibility(View.GONE);
        admob_banner_view = new AdView(this);
        admob_banner_view.setAdSize(AdSize.SMART_BANNER);
        admob_banner_view.setAdUnitId(getString(R.string.ad_banner));
        AdRequest adRequest;
        // When Ad_Global.npaflag is set, the "npa" extra of "1" goes to the AdMob adapter and asks
        // for non-personalized ads; otherwise a plain request is built.
        if (Ad_Global.npaflag) {
            Log.d("NPA", "" + Ad_Global.npaflag);
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            Log.d("NPA", "" + Ad_Global.npaflag);
            adRequest = new AdRequest.Builder().build();
        }

        // The banner is placed in the container before loading, so it shows as soon as onAdLoaded
        // makes the container visible.
        layout.addView(admob_banner_view);
        admob_banner_view.loadAd(adRequest);
        admob_banner_view.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load hides the container again, even if an earlier load had shown it.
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

    /**
     * Sets up the view, then the intent data, the volume control, favourite state and the
     * listeners; checkFile starts playback or the download offer. The outer try catches every
     * failure, so one exception skips all the steps after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The window feature has to be requested before setContentView, or the framework
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.view_mediaplayer_fragment);
            // The interstitial load starts during creation, so by the time BackPressedAd checks
            // isLoaded the ad may be ready.
            LoadAd();
            arr = new ArrayList<>();

            mToolbar = findViewById(R.id.my_toolbar);
            mToolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            btnadd = (ImageButton) findViewById(R.id.btnadd);
            btnfav = (ImageButton) findViewById(R.id.btnfav);
            btnfavfull = (ImageButton) findViewById(R.id.btnfavfull);
            btnBack = (ImageButton) findViewById(R.id.btnBack);

            loadBannerAd();
            face = Typeface.createFromAsset(getAssets(), "fonts/Limerick-Regular.ttf");
            // Tracks live under the app's external music directory, in a "meditation" subfolder
            // that mkdirs creates if it is missing.
            File root = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
            File dir = new File(root.getAbsolutePath() + "/meditation");
            dir.mkdirs();
            dir.listFiles();

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                try {
                    // "data" is the file name; it serves as the local file name, as part of the
                    // download URL and as the key for favourite and playlist records.
                    fileName = getIntent().getStringExtra("data");
                    id = getIntent().getStringExtra("id");
                    bgimagename = getIntent().getStringExtra("bgImg");
                    title = getIntent().getStringExtra("title");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Database Handler Class Call
            dbh = new DatabaseHandler(getApplicationContext());
            db = dbh.getReadableDatabase();

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaPlayerActivity.this.onBackPressed();
                }
            });

            imgBtnPlay = (ImageButton) findViewById(R.id.btn_play);
            bgImage = (ImageView) findViewById(R.id.bgImage);
            seekBar = findViewById(R.id.picker);

            txtTitle = findViewById(R.id.txtTitle);
            txtType = findViewById(R.id.txtType);
            txtComplete = findViewById(R.id.txtComplete);
            txtDuration = findViewById(R.id.txtDuration);
            seekArcProgressTextView = (TextView) findViewById(R.id.seekArcProgressTextView);
            speakerSeekbar = findViewById(R.id.materialSeekBar);
            Drawable icon = getResources().getDrawable(R.drawable.ic_volume_up_white_48dp);
            lnbtn = (LinearLayout) findViewById(R.id.lnbtn);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The slider range matches the music stream's own volume steps, so its progress is a
            // volume index that can go straight to setStreamVolume.
            speakerSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            speakerSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            speakerSeekbar.setThumb(icon);
            speakerSeekbar.setMinimumHeight(10);

            speakerSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        // Flags of 0 change the volume without showing the system volume UI.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                progress, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            try {
                handler = new Handler();
                txtTitle.setText(title);
                txtType.setText(HomeCategoryFragmentNew.strtext);
                txtTitle.setTypeface(face);
                txtDuration.setTypeface(face);
                // The stored status of this file decides which heart is visible: 0 shows the empty
                // one and any other value shows the filled one.
                int status = dbh.getstatus(fileName);
                if (status == 0) {
                    btnfav.setVisibility(View.VISIBLE);
                    btnfavfull.setVisibility(View.GONE);
                } else {
                    btnfav.setVisibility(View.GONE);
                    btnfavfull.setVisibility(View.VISIBLE);
                }
                seekArcProgressTextView.setTypeface(face);


            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                filePath = Uri.parse(fileName);
                // The player is paused first on every tap. With isPlaying false (track running)
                // play() is called, which keeps it paused and shows the play icon; with isPlaying
                // true pause() is called, which resumes. Taps do nothing before a player exists.
                imgBtnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                                if (isPlaying) {
                                    pause();
                                } else {
                                    play();
                                }
                                isPlaying = !isPlaying;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                try {
                    // The background image URL is Utils.URI plus "meditation_images/" plus the
                    // bgImg extra; Glide loads it into bgImage.
                    String urlimage = Utils.URI + "meditation_images/";
                    Glide.with(this).load(urlimage + bgimagename).fitCenter().centerCrop().into(bgImage);
                    // The expected local file is the meditation folder joined with the intent's
                    // file name.
                    fileExists = new File(dir, fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If building fileExists failed, it is still null and checkFile's own catch
                // absorbs the resulting exception.
                checkFile(fileExists);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // moveSeekBarThread sets the circular bar's maximum to the track duration, so progress
            // is in milliseconds and a user drag seeks straight to that position. Any exception
            // thrown here disables the seek bar.
            seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                    try {
                        if (mediaPlayer.isPlaying() || mediaPlayer != null) {

                            if (fromUser) {
                                try {
                                    mediaPlayer.seekTo(progress);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else{
                            if (mediaPlayer == null) {
                                try {
                                    Toast.makeText(getApplicationContext(), "Media is not running", Toast.LENGTH_SHORT).show();
                                    seekBar.setProgress(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        seekBar.setEnabled(false);
                    }
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(CircularSeekBar seekBar) {

                }
            });

            // Marks the track as a favourite with status 1; the hearts swap only when updateRecord
            // reports a nonzero result.
            btnfav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int s = dbh.updateRecord(fileName, 1);
                        if (s != 0) {
                            btnfav.setVisibility(View.GONE);
                            btnfavfull.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Clears the favourite with status 0 and swaps the hearts back under the same nonzero
            // check.
            btnfavfull.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int s = dbh.updateRecord(fileName, 0);
                        if (s != 0) {
                            btnfav.setVisibility(View.VISIBLE);
                            btnfavfull.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Shows the stored playlists plus a "Create Playlist" row appended at the end. Picking
            // that row opens showCreatePlaylistDialog; any other row links this track to the
            // chosen playlist.
            btnadd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final ArrayList<Downloads> myList = new ArrayList<Downloads>();
                    myList.clear();

                    myList.addAll(dbh.loadplaylist());
                    // This extra row is told apart from real playlists only by its name, so a
                    // playlist actually named "Create Playlist" also opens the create dialog.
                    myList.add(myList.size(), new Downloads("Create Playlist", "", "", 0, 0, 0));

                    if (myList.size() > 0) {
                        try {


                            final ContextThemeWrapper ctw = new ContextThemeWrapper(MediaPlayerActivity.this, R.style.MyTheme);
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctw);
                            View convertView = null;
                            LayoutInflater inflater = (LayoutInflater) getSystemService(
                                    Context.LAYOUT_INFLATER_SERVICE
                            );
                            convertView = inflater.inflate(R.layout.listview, null);

                            if (convertView == null) {
                                convertView = inflater.inflate(R.layout.listview, null);

                            }
                            alertDialog.setView(convertView);
                            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            ListView lv = (ListView) convertView.findViewById(R.id.mylistview);
                            // The dialog is created before the item listener is set, so a pick can
                            // close it through alert.cancel.
                            final AlertDialog alert = alertDialog.create();

                            RecyclerViewAdapter.MyAdapter myadapter = new RecyclerViewAdapter.MyAdapter(MediaPlayerActivity.this, R.layout.listview_item, myList);
                            lv.setAdapter(myadapter);
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                                    try {
                                        if (myList.get(position).getDname().equals("Create Playlist")) {

                                            showCreatePlaylistDialog();
                                        } else {
                                            try {
                                                myList.get(position).getDname();

                                                dbh.getplaylistid();
                                                // The track's row id comes from its file name and is
                                                // saved with the picked row's playlist id.
                                                int did = dbh.getdname(fileName);
                                                dbh.savePlaylist(myList.get(position).getPlaylistid(), did);
                                                Toast.makeText(MediaPlayerActivity.this, "Added to Playlist", Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        // The list dialog closes after either choice, even if
                                        // saving failed.
                                        alert.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            alert.show();


                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }


                    } else {
                        Toast.makeText(MediaPlayerActivity.this, "Create Playlist first", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a playlist name in a dialog that only its buttons can close. OK stores the playlist
     * and links the current track to it; Cancel just closes.
     */
    public void showCreatePlaylistDialog() {
        final Dialog dialog = new Dialog(MediaPlayerActivity.this);
        dialog.setContentView(R.layout.dialog_playlist);
        // A transparent window leaves only the layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        TextView txttitle = dialog.findViewById(R.id.txttitle);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        Button ok = (Button) dialog.findViewById(R.id.ok);
        final EditText edt = (EditText) dialog.findViewById(R.id.edit1);
        txttitle.setText("Please input Playlist name\t\t\t\t\t\t\t");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String stredit = edt.getText().toString();

                // Empty or whitespace-only names are refused with a toast, and the dialog stays
                // open for another name.
                if (!stredit.isEmpty() && stredit.trim().length() != 0 && !stredit.equals("") && stredit != null) {
                    try {
                        // After the insert, the id that getplaylistid returns and the track id
                        // found by title through getsnameid are passed to savePlaylist. The
                        // playlist list path looks the track up by file name instead.
                        dbh.addplaylist(stredit);
                        int id = dbh.getplaylistid();
                        int did = dbh.getsnameid(title);
                        dbh.savePlaylist(id, did);
                        Toast.makeText(MediaPlayerActivity.this, "Added to Playlist", Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(MediaPlayerActivity.this, "Enter playlist name", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reached after a valid name, even if a database call threw, so the dialog closes
                // either way.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Resumes playback: seeks to the current position, restarts the seek-bar updater, starts the
     * player and shows the pause icon.
     */
    public void pause() {
        try {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
                    // Removing pending callbacks before posting keeps only one updater chain
                    // running, so repeated resumes don't stack 100 ms loops.
                    handler.removeCallbacks(moveSeekBarThread);
                    handler.postDelayed(moveSeekBarThread, 100);
                    mediaPlayer.start();
                    imgBtnPlay.setImageResource(R.drawable.pause);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pauses the player and shows the play icon. The seek-bar updater keeps posting itself while
     * stopSeekbar is false, so the bar simply holds still.
     */
    public void play() {
        try {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.pause();
                    imgBtnPlay.setImageResource(R.drawable.play_music);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every 100 ms it copies the player's duration and position onto the circular bar and writes
     * the position as mm:ss. For 125000 ms, toMinutes gives 2 and toSeconds gives 125 - 120 = 5,
     * so "02:05" is shown. Minutes are not wrapped at 60, so 3725000 ms shows "62:05".
     */
    Runnable moveSeekBarThread = new Runnable() {

        @Override
        public void run() {
            try {
                if (mediaPlayer != null) {
                    try {
                        int mediaPos_new = mediaPlayer.getCurrentPosition();
                        int mediaMax_new = mediaPlayer.getDuration();
                        // The maximum is reset on every tick because the player's duration is only
                        // read here.
                        seekBar.setMax(mediaMax_new);
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());
                        seekBar.getProgress();
                        time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(mediaPos_new),
                                TimeUnit.MILLISECONDS.toSeconds(mediaPos_new) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mediaPos_new)));
                        seekArcProgressTextView.setText(time);
                        // After completion sets stopSeekbar the runnable stops re-posting, leaving
                        // the bar at its last position.
                        if (!stopSeekbar) {
                            handler.postDelayed(this, 100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * An existing file is played at once and its length is shown as "MM min, SS sec". A missing
     * file brings up a dialog that cannot be dismissed: OK starts the download through
     * setnotification, and Cancel closes the activity.
     */
    public void checkFile(File fileExists) {
        try {
            if (fileExists.exists()) {
                try {
                    playMusic();
                    // Read after playMusic has prepared the player. For 754000 ms, minutes are 12
                    // and seconds are 754 - 720 = 34, giving "12 min, 34 sec".
                    int duration = mediaPlayer.getDuration();
                    String timeset = String.format("%02d min, %02d sec",
                            TimeUnit.MILLISECONDS.toMinutes(duration),
                            TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
                    );
                    txtDuration.setText(timeset);
                    txtDuration.setTypeface(face);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    final Dialog dialog = new Dialog(MediaPlayerActivity.this);
                    dialog.setContentView(R.layout.alert_dialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCancelable(false);
                    Button dialogButtonCancel = (Button) dialog.findViewById(R.id.customDialogCancel);
                    Button dialogButtonOk = (Button) dialog.findViewById(R.id.customDialogOk);
                    TextView txtMsg = (TextView) dialog.findViewById(R.id.alert_msg);
                    TextView alert_title = (TextView) dialog.findViewById(R.id.alert_title);
                    dialogButtonCancel.setTypeface(face);
                    dialogButtonOk.setTypeface(face);
                    alert_title.setTypeface(face);
                    alert_title.setText("Download Audio File Only Once");
                    txtMsg.setText("We need to download the audio file once, before playing. We will save it on your phone, so that you don't have to download next time.");
                    txtMsg.setTypeface(face);

                    dialogButtonOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            setnotification();
                        }
                    });
                    dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            finish();  //activity closed
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new player for the local file's absolute path, prepares it on the calling thread
     * and starts it, then restarts the seek-bar updater. Both checkFile and the download
     * completion path reach it.
     */
    public void playMusic() {
        try {
            mediaPlayer = new MediaPlayer();
            // String.valueOf on the File gives its path, which setDataSource accepts as a local
            // file path.
            mediaPlayer.setDataSource(String.valueOf(fileExists));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // prepare blocks until the file is ready; a data source that failed to set makes it
            // throw, and that is caught here without starting playback.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // On completion the player stops. The first completion also disables every button
            // inside lnbtn, shows the completion text and sets adShow, so back presses go straight
            // to BackPressedAd.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    try {
                        mediaPlayer.stop();
                        if (!stopSeekbar) {
                            try {
                                for (int i = 0; i < lnbtn.getChildCount(); i++) {
                                    lnbtn.getChildAt(i).setEnabled(false);
                                }
                                txtComplete.setVisibility(View.VISIBLE);
                                adShow = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        stopSeekbar = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // As in pause(), pending runs are removed first so only one update loop is active.
            handler.removeCallbacks(moveSeekBarThread);
            handler.postDelayed(moveSeekBarThread, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Plays the bundled completion sound on the alarm stream, and only when the alarm volume is
     * above zero, so a muted alarm stream means no sound.
     */
    public void playSound(Context context) {
        try {
            Uri soundUri = Uri.parse("android.resource://com.appworld.meditation.relax/raw/completesound");
            MediaPlayer mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(context, soundUri);
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                try {
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    mMediaPlayer.setLooping(false);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before the track completes, a back press asks for confirmation; after completion (adShow
     * true) it goes straight to BackPressedAd.
     */
    @Override
    public void onBackPressed() {
        try {
            if (!adShow) {
                try {
                    final Dialog dialog = new Dialog(MediaPlayerActivity.this);
                    dialog.setContentView(R.layout.alert_dialog);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setTitle("");
                    dialog.setCancelable(false);
                    Button dialogButtonCancel = (Button) dialog.findViewById(R.id.customDialogCancel);
                    Button dialogButtonOk = (Button) dialog.findViewById(R.id.customDialogOk);
                    TextView txtMsg = (TextView) dialog.findViewById(R.id.alert_msg);
                    TextView alert_title = (TextView) dialog.findViewById(R.id.alert_title);
                    txtMsg.setText("Are You Sure to Leave This Running Meditation Session?");
                    alert_title.setText("Exit Page");
                    txtMsg.setTypeface(face);
                    alert_title.setTypeface(face);

                    dialogButtonOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            try {
                                if (handler != null) {
                                    // The updater is removed before release so it cannot read
                                    // position or duration from a released player.
                                    handler.removeCallbacks(moveSeekBarThread);
                                    try {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.release();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    seekArcProgressTextView.setText("00:00");

                                    // An interstitial is attempted when MainActivity.adCount is a
                                    // multiple of 3 (0, 3, 6 and so on) or when the track finished
                                    // while the dialog was open; otherwise the activity simply
                                    // finishes.
                                    if ((MainActivity.adCount % 3 == 0) || adShow) {
                                        BackPressedAd();
                                    } else {
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                dialog.dismiss();
                                // pause() starts the player, so it runs only while the track
                                // plays: a track the user paused stays paused.
                                if (!isPlaying) {
                                    pause();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    if (!isFinishing()) {
                        dialog.show();
                    }
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    BackPressedAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player and stops the updater, closes the download dialog, releases the download
     * manager and destroys the banner. A failure in any step skips the rest, but super.onDestroy
     * runs in every case because it sits outside the try.
     */
    @Override
    public void onDestroy() {
        try {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                    handler.removeCallbacks(moveSeekBarThread);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (main_dialog != null && main_dialog.isShowing()) {
                main_dialog.dismiss();
            }
            if (downloadManager != null) {
                downloadManager.release();
            }
            admob_banner_view.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Shows the interstitial only if it exists and has loaded; otherwise the screen closes at
     * once. A shown ad closes the screen later, through InterstitialAdListener.onAdClosed.
     */
    private void BackPressedAd() {
        try {
            if (admob_interstitial == null) {
                BackScreen();
            } else if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {
                BackScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the full-screen ad for Ad_Global.AD_Full, using the same non-personalized "npa"
     * choice as the banner.
     */
    private void LoadAd() {
        try {
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(Ad_Global.AD_Full);
            if (Ad_Global.npaflag) {
                Log.d("NPA", "" + Ad_Global.npaflag);
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                interstial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                Log.d("NPA", "" + Ad_Global.npaflag);
                interstial_adRequest = new AdRequest.Builder().build();
            }
            admob_interstitial.loadAd(interstial_adRequest);
            admob_interstitial.setAdListener(new InterstitialAdListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void BackScreen() {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only onAdClosed acts: closing the interstitial finishes the activity, so the user leaves
     * once the ad is gone.
     */
    class InterstitialAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(int error) {

        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            BackScreen();
        }
    }

    /**
     * Volume keys move the volume slider by one step, and its listener applies the change to the
     * music stream. Returning true consumes the key, so the system's own volume handling does not
     * run as well. SeekBar clamps progress to its range, so volume up at the maximum changes
     * nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            try {
                int index = speakerSeekbar.getProgress();
                speakerSeekbar.setProgress(index + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            try {
                int index = speakerSeekbar.getProgress();
                speakerSeekbar.setProgress(index - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Prepares the notification builder, queues the track download from Utils.getHostName() plus
     * "/mp3/" plus the file name into fileExists, and shows a progress dialog that cannot be
     * dismissed. The notification is only posted later, by onDownloadComplete.
     */
    public void setnotification() {

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // An inSampleSize of 8 decodes the icon at one eighth of its width and height, one
            // sixty-fourth of the pixels.
            options.inSampleSize = 8; // shrink it down otherwise we will use stupid amounts of memory
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher, options);

            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyBuilder = new NotificationCompat.Builder(this);
            mNotifyBuilder
                    .setContentTitle("Audio File Downloaded")
                    .setContentText("Download in progress")
                    .setLargeIcon(bm);
            mNotifyBuilder.setSmallIcon(R.mipmap.logo_tra);
            mNotifyBuilder.setColor(getResources().getColor(R.color.cardview_shadow_start_color));

            downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
            RetryPolicy retryPolicy = new DefaultRetryPolicy();

            Uri downloadUri = Uri.parse(Utils.getHostName() + "/mp3/" + fileName);
            // The destination is the same local path that playMusic later reads.
            Uri destinationUri = Uri.parse(String.valueOf(fileExists));

            // The request uses high priority, the library's default retry policy and the shared
            // status listener, which filters callbacks by downloadId.
            DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                    .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH).setDownloadContext("Download3")
                    .setRetryPolicy(retryPolicy).setStatusListener(myDownloadStatusListener);

            // A request is queued only when query(downloadId) returns STATUS_NOT_FOUND. For any
            // other result nothing is added, yet the progress dialog below still opens and waits
            // on downloadId.
            if (downloadManager.query(downloadId) == ThinDownloadManager.STATUS_NOT_FOUND) {
                try {
                    downloadId = downloadManager.add(downloadRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // Blocks the screen until the download ends. onDownloadComplete dismisses it, and
            // Cancel dismisses it and cancels downloadId.
            main_dialog = new ProgressDialog(this);
            main_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            main_dialog.setCancelable(false);
            main_dialog.setCanceledOnTouchOutside(false);
            main_dialog.show();
            // The custom layout is set after show, because the progress dialog builds its own
            // content when it is first shown; setting it earlier would be replaced.
            main_dialog.setContentView(R.layout.progress_dialog_layout);
            header = (TextView) main_dialog.findViewById(R.id.title);
            progrss = (TextView) main_dialog.findViewById(R.id.progress);
            cancle = (Button) main_dialog.findViewById(R.id.cancel_button);
            bnp = (NumberProgressBar) main_dialog.findViewById(R.id.number_progress_bar);
            // The maximum is 100 because onProgress passes a percentage.
            bnp.setMax(100);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    main_dialog.dismiss();
                    // The dialog closes first, then the request with the stored downloadId is
                    // cancelled.
                    downloadManager.cancel(downloadId);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives every download callback and acts only on the request whose id equals downloadId.
     */
    class MyDownloadStatusListener implements DownloadStatusListenerV1 {
        @Override
        public void onDownloadComplete(DownloadRequest request) {
            try {
                // On completion: close the progress dialog, post the finished notification naming
                // the title, save a Downloads row with the intent's "itemImage", then play the
                // file and show its length as checkFile does.
                final int id = request.getDownloadId();
                if (id == downloadId) {
                    try {
                        if (main_dialog != null && main_dialog.isShowing()) {

                            main_dialog.dismiss();
                        }
                        mNotifyBuilder.setContentText(title + " File Downloaded")
                                // Removes the progress bar
                                .setProgress(0, 0, false);
                        mNotifyManager.notify(notificationId, mNotifyBuilder.build());
                        String str = getIntent().getStringExtra("itemImage");
                        Downloads objDownloads = new Downloads(fileName, title, str, 0, 0, 0);
                        // The song is recorded before playback starts, so the database holds it
                        // even if playing fails.
                        dbh.addSong(objDownloads);
                        playMusic();
                        int duration = mediaPlayer.getDuration();
                        String timeset = String.format("%02d min, %02d sec",
                                TimeUnit.MILLISECONDS.toMinutes(duration),
                                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
                        );
                        txtDuration.setText(timeset);
                        txtDuration.setTypeface(face);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage) {
            try {
                final int id = request.getDownloadId();
                if (id == downloadId) {
                    // A failed download for this request closes the screen, since there is nothing
                    // to play.
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
            try {
                final int id = request.getDownloadId();
                // Progress from other requests is ignored, and only downloadId moves the bar.
                if (id == downloadId) {
                    // progress is the library's percentage, 0 to 100, matching the bar's maximum.
                    bnp.setProgress(progress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
