/*
 * Lists one category's meditation tracks in two groups, downloaded and not yet downloaded, and
 * downloads a chosen track with the Fetch library while a progress dialog and a notification
 * follow it. onActivityCreated builds the adapter over pro_List_New (downloaded) and pro_List (not
 * downloaded), picks the request URL and starts MeditationCategoryAsynck. That task sorts the
 * server's tracks by whether their mp3 is already in the meditation folder, and caches the
 * response in DatabaseHandler or falls back to the cached copy. A download click stores the
 * track's fields, checkFile asks for confirmation, and setnotification queues a Request into the
 * temp folder. MyDownloadDownloadStatusListener, added in onResume, drives the dialog for that
 * request and, on completion, copies the file into the meditation folder and moves the track
 * between the lists; isClicked blocks a second download until then.
 */
package com.raltalix.meditation.sounds.Fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalix.meditation.sounds.API.HttpHandler;
import com.raltalix.meditation.sounds.API.Validation;
import com.raltalix.meditation.sounds.Adapter.MeditationCategoryAdapter;
import com.raltalix.meditation.sounds.App;
import com.raltalix.meditation.sounds.Contact;
import com.raltalix.meditation.sounds.DatabaseHandler;
import com.raltalix.meditation.sounds.MainActivity;
import com.raltalix.meditation.sounds.MediaPlayerActivity;
import com.raltalix.meditation.sounds.Model.Downloads;
import com.raltalix.meditation.sounds.Model.Feed_Category_Meditation_Data;
import com.raltalix.meditation.sounds.R;
import com.raltalix.meditation.sounds.Utility.Utils;
import com.raltalix.meditation.sounds.receiver.NotificationAction;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Func;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's SnackBarDownload callback through CustomSnackBarforDownload, so the
 * adapter can show a styled short message in this fragment's layout.
 */
public class HomeCategoryFragmentNew extends Fragment implements MeditationCategoryAdapter.SnackBarDownload {
    View view;
    public RecyclerView categoryList;
    private GridLayoutManager gridLayout;
    Context con;
    DatabaseHandler db;
    public LinearLayout downloadLinear;
    public static int spancount = 5;
    RelativeLayout relativeLayout;
    /**
     * fileExists is the final file in the meditation folder; fileExists_temp is where Fetch
     * writes. onCompleted copies from the second to the first, and only files in the meditation
     * folder count as downloaded.
     */
    File fileExists, fileExists_temp;
    private boolean userScrolled = false;
    private boolean shouldRefreshOnResume = false;
    /**
     * Static and replaced by each setnotification call; every listener callback compares download
     * ids with it, so only the current download updates the dialog.
     */
    public static Request request;
    /**
     * Set from the tapped track in the download click handler and read later by setnotification,
     * the dialog title and onCompleted, so they describe the track of the latest download click.
     */
    String fileName, title;
    File dir, dir_temp, root;
    String getImageName, getImageName_New, bgimagename;
    String getTime;
    private Fetch fetch;
    /**
     * Downloaded tracks. The adapter positions them first, so adapter position p in this group is
     * index p here, which is how the play and remove handlers read it.
     */
    public ArrayList<Feed_Category_Meditation_Data> pro_List_New;
    /**
     * Tracks not yet downloaded. They follow the downloaded group, so adapter position p maps to
     * index p - pro_List_New.size(); with 3 downloaded tracks, position 5 is index 2 here.
     */
    private ArrayList<Feed_Category_Meditation_Data> pro_List;
    MeditationCategoryAsynck meditationCategoryAsynck;
    Dialog main_dialog;
    MeditationCategoryAdapter mAdapter;
    String id;
    NotificationCompat.Builder mBuilder;
    RemoteViews remoteView;
    /**
     * The same id is used to post and to cancel, so each new download replaces the one
     * notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final String ACTION = "ACTION";
    public static final String CANCLE = "CANCLE";
    public static final String ACTION_BUTTON_PAUSE = "ACTION_BUTTON_PAUSE";
    public static final String ACTION_BUTTON_RESUME = "ACTION_BUTTON_RESUME";
    /**
     * Distinct request codes keep the three PendingIntents apart; Android treats intents differing
     * only in extras as equal, so one shared code with FLAG_UPDATE_CURRENT would make all buttons
     * send the last action.
     */
    private static final int CANCLE_ID = 0;
    private static final int ACTION_BUTTON_PAUSE_ID = 1;
    private static final int ACTION_BUTTON_RESUME_ID = 2;
    private Notification notification;
    Intent openUi;
    Intent playIntent;
    String status_Text, remaining_Text, downloadSpeed_Text;
    /**
     * Set by the constructor, so getInstance returns the fragment constructed most recently, or
     * null before any.
     */
    private static HomeCategoryFragmentNew instance = null;
    /**
     * True while no download is pending; the download click sets it false, and Cancel in
     * checkFile, the dialog close and onCompleted set it back.
     */
    public boolean isClicked = true;
    /** The request whose error was retried at once; onError does not retry it again. */
    int retriedId;
    /**
     * Replaced in onActivityCreated before the task runs; it is both the request URL and the key
     * of the cached response in DatabaseHandler.
     */
    String url = Utils.URI + "meditation/getmeditationsubtype?mt_id=";
    /**
     * Raw text of the last successful server response; refreshDownloaded and the fallback in
     * onCompleted rebuild the lists from it, and onPostExecute caches it.
     */
    public String jsonStr;
    Snackbar snackbarDownload;
    boolean stoploading = false;
    int pageno = 0;
    public static String strtext, bgname;
    TextView dialog_title, dialog_speed, dialog_status, dialog_time;
    NumberProgressBar dialog_progress;
    /**
     * Static, so outside code can read whether the current download was paused through PauseCLICK
     * or resumed through ResumeCLICK.
     */
    public static boolean isPaused = false;
    ImageView dialog_close;
    Button dialog_pause;
    /**
     * Created once per fragment so that onResume and onDestroy add and remove the same listener
     * object.
     */
    MyDownloadDownloadStatusListener myDownloadStatusListener = new MyDownloadDownloadStatusListener();
    private String NOTIFICATION_TITLE = title;
    private String CONTENT_TEXT = "Meditation Track";
    String TAG = "``fragment";
    int adi;
    int adj;

    /**
     * Resets the scroll and loading flags and registers this object as the static instance that
     * getInstance hands out.
     */
    public HomeCategoryFragmentNew() {
        try {
            adi = 0;
            adj = 0;
            userScrolled = false;
            stoploading = false;
            instance = this;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a Fetch Status to the label shown in the dialog's status line; any status not listed
     * reads "Unknown".
     */
    public String getStatusString(Status status) {
        String text;
        switch (status) {
            case COMPLETED: {
                text = "Done";
                break;
            }
            case DOWNLOADING: {
                text = "Downloading";
                break;
            }
            case FAILED: {
                text = "Error";
                break;
            }
            case PAUSED: {
                text = "Paused";
                break;
            }
            case QUEUED: {
                text = "Waiting in Queue";
                break;
            }
            case REMOVED: {
                text = "Removed";
                break;
            }
            case NONE: {
                text = "Not Queued";
                break;
            }
            default: {
                text = "Unknown";
                break;
            }
        }
        return text;
    }

    /**
     * Shows a non-cancelable confirmation dialog before the first download of a track. OK
     * dismisses it and starts the download through setnotification; Cancel dismisses it and sets
     * isClicked back to true, which the download click had set false, so another track can be
     * chosen.
     */
    public void checkFile() {
        try {
            final Dialog dialog = new Dialog(con);
            dialog.setContentView(R.layout.alert_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            Button dialogButtonCancel = (Button) dialog.findViewById(R.id.customDialogCancel);
            Button dialogButtonOk = (Button) dialog.findViewById(R.id.customDialogOk);
            TextView txtMsg = (TextView) dialog.findViewById(R.id.alert_msg);
            TextView txtTitle = (TextView) dialog.findViewById(R.id.alert_title);
            txtTitle.setText("Download Audio File Only Once");
            txtMsg.setText("We need to download the audio file once, before playing. We will save it on your phone, so that you don't have to download next time.");
            dialogButtonOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    setnotification();
                }
            });

            dialogButtonCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    isClicked = true;
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a broadcast to NotificationAction carrying the action name in the ACTION extra. The
     * playIntent field is overwritten on every call, so after setnotification it holds the Cancel
     * intent.
     */
    private PendingIntent buildPendingIntent(String action, int requestCode) {
        playIntent = new Intent(con.getApplicationContext(), NotificationAction.class);
        playIntent.putExtra(ACTION, action);
        return PendingIntent.getBroadcast(
                con.getApplicationContext(), requestCode, playIntent, PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    public static HomeCategoryFragmentNew getInstance() {
        return instance;
    }

    /**
     * Ends the download the way the dialog's close does. Before any download has been started,
     * dialog_close is null and the exception is caught and printed.
     */
    public void CancleCLICK() {
        try {
            dialog_close.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the download paused and asks Fetch to pause the current request; if no request or
     * Fetch exists yet, the exception is caught and printed.
     */
    public void PauseCLICK() {
        try {
            isPaused = true;
            fetch.pause(request.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of PauseCLICK: clears the flag and asks Fetch to resume the current request,
     * printing any exception the same way.
     */
    public void ResumeCLICK() {
        try {
            isPaused = false;
            fetch.resume(request.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes status and percent into the dialog opened by setnotification and rebinds the dialog
     * button to the action that fits the status: pause while downloading or queued, retry after
     * failure, resume when paused. Other statuses leave the button's previous text and action. The
     * dialog views must exist, so the listener calls this only for the current request and inside
     * try blocks.
     */
    private void setProgressView(@NonNull final Download download) {
        final Status status = download.getStatus();
        int progress = download.getProgress();
        final int reqId = request.getId();
        dialog_status.setText(getStatusString(status));
        // Fetch reports -1 when progress is not known; it is shown as 0 rather than passed to the
        // bar.
        if (progress == -1) {
            progress = 0;
        }
        dialog_progress.setProgress(progress);
        switch (status) {
            case DOWNLOADING:
            case QUEUED: {
                dialog_pause.setText(R.string.pause);
                dialog_pause.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        fetch.pause(reqId);
                    }
                });
                break;
            }
            case FAILED: {
                dialog_pause.setText(R.string.retry);
                dialog_pause.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        fetch.retry(reqId);
                    }
                });
                break;
            }
            case PAUSED: {
                dialog_pause.setText(R.string.resume);
                dialog_pause.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        fetch.resume(reqId);
                    }
                });
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Returns a Fetch named "Main" with up to 10 parallel downloads and logging, building a new
     * one when none exists or the current one is closed.
     */
    public Fetch getFetch() {
        if (fetch == null || fetch.isClosed()) {
            fetch = new Fetch.Builder(con, "Main")
                    .setDownloadConcurrentLimit(10)
                    .enableLogging(true)
                    .build();
        }
        return fetch;
    }

    /**
     * Opens the progress dialog, posts the notification and queues the download of fileName, using
     * the track fields set by the download click. requestWindowFeature runs before show and
     * setContentView, as Android requires, and setContentView after show replaces the
     * ProgressDialog's own layout with the custom one. Any exception, such as a null Fetch, is
     * printed and leaves the dialog as far as it got.
     */
    public void setnotification() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            main_dialog = new ProgressDialog(con);

            main_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            main_dialog.setCancelable(false);
            main_dialog.setCanceledOnTouchOutside(false);
            main_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            main_dialog.show();
            main_dialog.setContentView(R.layout.progress_dialog_layout);
            dialog_title = (TextView) main_dialog.findViewById(R.id.dialog_title);
            dialog_speed = (TextView) main_dialog.findViewById(R.id.dialog_speed);
            dialog_status = (TextView) main_dialog.findViewById(R.id.dialog_status);
            dialog_time = (TextView) main_dialog.findViewById(R.id.dialog_time);
            dialog_progress = (NumberProgressBar) main_dialog.findViewById(R.id.dialog_progress);
            dialog_close = (ImageView) main_dialog.findViewById(R.id.dialog_close);
            dialog_pause = (Button) main_dialog.findViewById(R.id.dialog_pause);
            dialog_progress.setMax(100);
            dialog_title.setText(title);
            // Close ends the download: it dismisses the dialog, removes the notification and
            // deletes the request from Fetch if Fetch is open. The calling thread then sleeps one
            // second before isClicked allows a new download.
            dialog_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    main_dialog.dismiss();
                    NotificationManagerCompat.from(con).cancel(NOTIFICATION_ID);
                    if (fetch != null && fetch.isClosed() == false) {
                        fetch.delete(request.getId());
                    }
                    try {
                        Thread.sleep(1000);
                        isClicked = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            // The download is written to the temp folder under the server's file name; onCompleted
            // copies it into the meditation folder.
            fileExists_temp = new File(dir_temp, fileName);
            Uri fileUri = Uri.parse(String.valueOf(fileExists_temp));
            Uri downloadUri = Uri.parse(Utils.getHostName() + "/mp3/" + fileName);
            // Clears every earlier download of this Fetch instance before the new request is
            // queued, so only one download of this screen remains at a time.
            fetch.deleteAll();
            request = new Request(downloadUri.toString(), fileUri.toString());
            request.setPriority(Priority.HIGH);


            // The download's notification, whose actions reach NotificationAction.
            mBuilder = new NotificationCompat.Builder(con)
                    .setSmallIcon(R.mipmap.logo_tra)
                    .setContentTitle(title)
                    .setContentText(CONTENT_TEXT)
                    .addAction(0, getString(R.string.pause), buildPendingIntent(ACTION_BUTTON_PAUSE, ACTION_BUTTON_PAUSE_ID))
                    .addAction(0, getString(R.string.resume), buildPendingIntent(ACTION_BUTTON_RESUME, ACTION_BUTTON_RESUME_ID))
                    .addAction(0, "Cancel", buildPendingIntent(CANCLE, CANCLE_ID));
            notification = mBuilder.build();
            // The notification is posted before enqueue, so its Pause, Resume and Cancel buttons
            // exist while the request is still queued.
            NotificationManagerCompat.from(con).notify(NOTIFICATION_ID, notification);
            // Both enqueue callbacks are empty; all progress, completion and error handling
            // reaches this fragment through MyDownloadDownloadStatusListener.
            fetch.enqueue(request, new Func<Download>() {
                @Override
                public void call(@NonNull Download updatedRequest) {
                }
            }, new Func<com.tonyodev.fetch2.Error>() {
                @Override
                public void call(@NonNull com.tonyodev.fetch2.Error error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Formats a rate with decimal units of 1000 and up to two decimals. For 1,500,000 bytes per
     * second, kb is 1500 and mb is 1.5, so the MB string gets "1.5"; for 800, kb is 0.8, so the
     * bytes string gets 800. A negative rate gives an empty string.
     */
    public static String getDownloadSpeedString(@NonNull Context context, long downloadedBytesPerSecond) {
        if (downloadedBytesPerSecond < 0) {
            return "";
        }
        double kb = (double) downloadedBytesPerSecond / 1000d;
        double mb = kb / 1000d;
        final DecimalFormat decimalFormat = new DecimalFormat(".##");
        final String speedString;
        if (mb >= 1) {
            speedString = context.getString(R.string.download_speed_mb, decimalFormat.format(mb));
        } else if (kb >= 1) {
            speedString = context.getString(R.string.download_speed_kb, decimalFormat.format(kb));
        } else {
            speedString = context.getString(R.string.download_speed_bytes, downloadedBytesPerSecond);
        }
        return speedString;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and picks the shortest format that fits.
     * For 3,725,000 ms: 3725 seconds, 1 hour leaves 125, 2 minutes leave 5, so the hours string
     * gets 1, 2 and 5. A negative value gives an empty string.
     */
    public static String getETAString(@NonNull Context context, long etaInMilliSeconds) {
        if (etaInMilliSeconds < 0) {
            return "";
        }
        int seconds = (int) (etaInMilliSeconds / 1000);
        long hours = seconds / 3600;
        seconds -= hours * 3600;
        long minutes = seconds / 60;
        seconds -= minutes * 60;
        if (hours > 0) {
            return context.getString(R.string.download_eta_hrs, hours, minutes, seconds);
        } else if (minutes > 0) {
            return context.getString(R.string.download_eta_min, minutes, seconds);
        } else {
            return context.getString(R.string.download_eta_sec, seconds);
        }
    }

    @Override
    public void CustomSnackBarforDownload(String txt) {
        try {
            MainActivity.relProgress.setVisibility(View.GONE);
            snackbarDownload = Snackbar.make(relativeLayout, txt, Snackbar.LENGTH_SHORT);
            View sbView = snackbarDownload.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            Button button = (Button) sbView.findViewById(R.id.snackbar_action);
            button.setTextColor(getResources().getColor(R.color.white));
            Typeface buttonfont = Typeface.createFromAsset(con.getAssets(), "fonts/Limerick-Regular.ttf");
            button.setTypeface(buttonfont);
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.white));
            Typeface textfont = Typeface.createFromAsset(con.getAssets(), "fonts/Limerick-Regular.ttf");
            textView.setTypeface(textfont);
            snackbarDownload.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home_category, container, false);
        try {
            Validation.typeFace = Typeface.createFromAsset(con.getAssets(), "fonts/Limerick-Regular.ttf");
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                try {
                    strtext = getArguments().getString("indexName");
                    MainActivity.toolbarText.setTextColor(getResources().getColor(android.R.color.white));
                    MainActivity.toolbarText.setText(strtext);
                    MainActivity.toolbarText.setTypeface(Validation.typeFace);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            setHasOptionsMenu(true);
            if (con != null) {
                db = new DatabaseHandler(con);
                String bg_image = this.getArguments().getString("bgImage");
                relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout);
                downloadLinear = (LinearLayout) view.findViewById(R.id.download_linear);
                categoryList = (RecyclerView) view.findViewById(R.id.categoryRecyclerView);
                LinearLayoutManager llm = new LinearLayoutManager(con);
                pro_List = new ArrayList<>();
                pro_List_New = new ArrayList<>();
                mAdapter = new MeditationCategoryAdapter(getActivity(), pro_List, pro_List_New);
                root = con.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
                dir = new File(root.getAbsolutePath() + "/meditation");
                dir_temp = new File(root.getAbsolutePath() + "/meditation_temp");
                dir_temp.mkdirs();
                dir.mkdirs();
                // Uses the Fetch held by the App object and clears its downloads, so no download
                // left from an earlier screen reports to this fragment's listener.
                fetch = ((App) getActivity().getApplication()).getFetch();
                fetch.deleteAll();
                mAdapter.setOnItemClickListener(new MeditationCategoryAdapter.OnItemClickListener() {
                    @Override
                    public void onSongItemDownloadClicked(int position) {
                        // The tapped row is in the not-downloaded group, so the downloaded count
                        // is subtracted to index pro_List.
                        final Feed_Category_Meditation_Data feedCategoryProData = pro_List.get(position - pro_List_New.size());
                        fileExists = new File(dir, feedCategoryProData.getMp3_name());
                        // If the file is already in the meditation folder, nothing is downloaded;
                        // refreshDownloaded rebuilds both lists from jsonStr so the track moves to
                        // the downloaded group.
                        if (fileExists.exists()) {
                            Toast.makeText(con, "Already Downloaded", Toast.LENGTH_SHORT).show();
                            refreshDownloaded();
                        } else {
                            // Only one download at a time: while isClicked is false, further
                            // download taps are ignored until Cancel, close or completion set it
                            // back.
                            if (isClicked) {
                                isClicked = false;
                                isPaused = false;
                                fileName = feedCategoryProData.getMp3_name();
                                id = feedCategoryProData.getItemId();
                                bgimagename = feedCategoryProData.getBgImageName();
                                title = feedCategoryProData.getItemName();
                                getImageName = Utils.URI + "meditation_images/" + feedCategoryProData.getItemImage();
                                getImageName_New = feedCategoryProData.getItemImage();
                                getTime = feedCategoryProData.getTime();
                                // Stored as an index into pro_List; onCompleted removes the entry
                                // at this index when the download finishes.
                                MainActivity.downlodItemPosition = position - pro_List_New.size();
                                checkFile();
                            }
                        }
                        // On every download tap, any download snackbar still showing after 900 ms
                        // is dismissed.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (snackbarDownload != null) {
                                        snackbarDownload.dismiss();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 900);
                    }

                    @Override
                    public void onSongItemPlayClicked(int position) {

                        // Play is offered for downloaded rows, so the position indexes
                        // pro_List_New directly; the player gets the file name, background, full
                        // image URL, id and title, and the ad counter rises by one.
                        Feed_Category_Meditation_Data feedCategoryProData = pro_List_New.get(position);
                        try {
                            MainActivity.itemid = feedCategoryProData.getItemId();
                            Intent n = new Intent(con, MediaPlayerActivity.class);
                            MainActivity.adCount++;
                            n.putExtra("data", feedCategoryProData.getMp3_name());
                            n.putExtra("bgImg", feedCategoryProData.getBgImageName());
                            n.putExtra("itemImage", Utils.URI + "meditation_images/" + feedCategoryProData.getItemImage());
                            n.putExtra("id", feedCategoryProData.getItemId());
                            n.putExtra("title", feedCategoryProData.getItemName());
                            con.startActivity(n);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSongItemRemoveClicked(int position) {
                        // Deletes the local file if present and moves the track to the end of
                        // pro_List, flagged as not downloaded.
                        Feed_Category_Meditation_Data feedCategoryProData = pro_List_New.get(position);
                        File file = new File(dir, feedCategoryProData.getMp3_name());
                        if (file.exists()) {
                            file.delete();
                        }
                        pro_List_New.remove(position);
                        pro_List.add(new Feed_Category_Meditation_Data(feedCategoryProData.getItemId(), feedCategoryProData.getItemName(), feedCategoryProData.getItemImage(), feedCategoryProData.getMp3_name(), feedCategoryProData.getTime(), feedCategoryProData.getBgImageName(), false));
                        mAdapter.notifyItemRemoved(position);
                        mAdapter.notifyItemRangeChanged(position, pro_List_New.size());
                        mAdapter.notifyDataSetChanged();
                    }
                });
                try {
                    // Rows are laid out in a vertical LinearLayoutManager; setHasFixedSize is
                    // allowed because the RecyclerView's size does not depend on its items.
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(con);
                    categoryList.setLayoutManager(mLayoutManager);
                    categoryList.setItemAnimator(new DefaultItemAnimator());
                    categoryList.setHasFixedSize(true);
                    categoryList.setAdapter(mAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no MainActivity.tagid the "index" argument is a slider page id; otherwise
                // it is a meditation type id. The resulting URL is also the cache key, so each
                // source is cached separately.
                if (MainActivity.tagid == null) {
                    try {
                        String strtext = getArguments().getString("index");
                        url = Utils.URI + "meditation/getslideritems?pg_id=" + strtext;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String strtext = getArguments().getString("index");
                        url = Utils.URI + "meditation/getmeditationsubtype?mt_id=" + strtext;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                meditationCategoryAsynck = new MeditationCategoryAsynck();
                meditationCategoryAsynck.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an indefinite "No Internet Connection" snackbar. RETRY runs a new loading task when
     * the network is available and otherwise shows this snackbar again, so it stays until loading
     * is retried with a connection.
     */
    public void CustomSnackBar() {
        try {
            MainActivity.relProgress.setVisibility(View.GONE);
            Snackbar snackbar = Snackbar
                    .make(relativeLayout, "No Internet Connection", Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (Validation.isNetworkAvailable(con)) {
                                    meditationCategoryAsynck = new MeditationCategoryAsynck();
                                    meditationCategoryAsynck.execute();
                                } else {
                                    CustomSnackBar();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            View sbView = snackbar.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            Button button = (Button) sbView.findViewById(R.id.snackbar_action);
            button.setTextColor(getResources().getColor(R.color.white));
            Typeface buttonfont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Limerick-Regular.ttf");
            button.setTypeface(buttonfont);
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.white));
            Typeface textfont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Limerick-Regular.ttf");
            textView.setTypeface(textfont);
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the track list off the UI thread. doInBackground returns 1 when a "data" array was
     * read and 0 on any failure; onPostExecute uses that to choose between fresh data and the
     * cached response.
     */
    public class MeditationCategoryAsynck extends AsyncTask {
        JSONArray data;
        /**
         * Filled on the background thread; onPostExecute moves them into the adapter's lists.
         */
        ArrayList<Feed_Category_Meditation_Data> downloaded = new ArrayList<>(), notDownloaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                MainActivity.relProgress.setVisibility(View.VISIBLE);
                if (pageno == 0) {
                    MainActivity.relProgress.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Items missing one of the six keys are skipped by the inner catch without stopping
            // the loop. A response without "data" or with bad JSON ends in JSONException and
            // returns 0. An empty array still returns 1.
            try {
                // Creating service handler class instance
                HttpHandler sh = new HttpHandler();

                // Making a request to url and getting response
                if (sh != null) {
                    jsonStr = sh.makeServiceCall(url);
                    if (jsonStr != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            data = jsonObj.getJSONArray("data");
                            if (data == null) {
                                return 0;
                            } else {
                                for (int i = 0; i < data.length(); i++) {
                                    try {
                                        JSONObject c = data.getJSONObject(i);
                                        String itemId = c.getString("sub_id");
                                        String itemName = c.getString("Name");
                                        String mp3Name = c.getString("mp3_name");
                                        String time = c.getString("time");
                                        String image = c.getString("image");
                                        String bg_name = c.getString("bg_image");
                                        File file = new File(dir, mp3Name);
                                        // Only a file in the meditation folder counts as
                                        // downloaded; a partial file in the temp folder does not.
                                        if (file.exists()) {
                                            Feed_Category_Meditation_Data feedCategoryProData = new Feed_Category_Meditation_Data(itemId, itemName, image, mp3Name, time, bg_name, true);
                                            // The adapter's lists get the tracks only in
                                            // onPostExecute, on the UI thread.
                                            downloaded.add(feedCategoryProData);
                                        } else {
                                            Feed_Category_Meditation_Data feedCategoryProData = new Feed_Category_Meditation_Data(itemId, itemName, image, mp3Name, time, bg_name, false);
                                            notDownloaded.add(feedCategoryProData);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                return 1;
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("TAG", "Couldn't get json from server.");
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Object result) {
            try {
                MainActivity.relProgress.setVisibility(View.GONE);
                if ((int) result != 1) {
                    if (db.getResponseCount(url) > 0) {
                        try {
                            JSONObject jsonObj = new JSONObject(db.getResponse(url));
                            JSONArray data = (JSONArray) jsonObj.get("data");
                            for (int i = 0; i < data.length(); i++) {
                                try {
                                    JSONObject c = data.getJSONObject(i);
                                    String itemId = c.getString("sub_id");
                                    String itemName = c.getString("Name");
                                    String mp3Name = c.getString("mp3_name");
                                    final String time = c.getString("time");
                                    final String image = c.getString("image");
                                    bgname = c.getString("bg_image");
                                    File file = new File(dir, mp3Name);
                                    if (file.exists()) {
                                        Feed_Category_Meditation_Data feedCategoryProData = new Feed_Category_Meditation_Data(itemId, itemName, image, mp3Name, time, bgname, true);
                                        pro_List_New.add(feedCategoryProData);
                                    } else {
                                        Feed_Category_Meditation_Data feedCategoryProData = new Feed_Category_Meditation_Data(itemId, itemName, image, mp3Name, time, bgname, false);
                                        pro_List.add(feedCategoryProData);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        CustomSnackBar();
                    }
                } else if (data.length() != 0) {
                    try {
                        pro_List_New.addAll(downloaded);
                        pro_List.addAll(notDownloaded);
                        mAdapter.notifyDataSetChanged();
                        // Delete before add keeps a single cached response per URL.
                        if (db.getResponseCount(url) > 0) {
                            db.deleteResponse(url);
                        }
                        db.addoffline(new Contact(url, jsonStr));
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                try {
                    if (pro_List_New.size() > 0) {
                        downloadLinear.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            if (meditationCategoryAsynck != null) {
                meditationCategoryAsynck.cancel(true);
            }
            if (main_dialog != null) {
                if (main_dialog.isShowing()) {
                    main_dialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        con = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fetch != null && fetch.isClosed() == false) {
            fetch.addListener(myDownloadStatusListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (myDownloadStatusListener != null) {
            if (fetch != null && fetch.isClosed() == false) {

            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        shouldRefreshOnResume = true;
    }

    @Override
    public void onDestroy() {
        try {
            Log.d("onDestroy", "onCompleted");
            if (fetch != null) {
                fetch.removeListener(myDownloadStatusListener);
                if (fetch.isClosed()) {
                    fetch.close();
                }
            }
            MainActivity.toolbarText.setText(R.string.app_name);
            Typeface textfont = Typeface.createFromAsset(getContext().getAssets(), "fonts/Toolbar_Text.ttf");
            MainActivity.toolbarText.setTypeface(textfont);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @SuppressLint("RestrictedApi")
    public class MyDownloadDownloadStatusListener implements FetchListener {

        @Override
        public void onQueued(Download download) {
            if (request != null && request.getId() == download.getId()) {
                try {
                    setProgressView(download);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onCompleted(Download download) {
            try {
                isClicked = true;
                if (request != null && request.getId() == download.getId()) {
                    try {
                        if (!fileExists.exists() && fileExists_temp.exists()) {
                            FileUtils.copyFile(fileExists_temp, fileExists);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (main_dialog != null) {
                        if (main_dialog.isShowing()) {
                            main_dialog.dismiss();
                        }
                    }
                    NotificationManagerCompat.from(con).cancel(NOTIFICATION_ID);
                    db.addSong(new Downloads(fileName, title, getImageName, 0, 0, 0));
                    if (pro_List.size() > 0) {
                        try {
                            // Uses the index saved at tap time. If removal or notification throws,
                            // for instance an out-of-range index, the catch rebuilds both lists
                            // from jsonStr by checking which files exist.
                            pro_List.remove(MainActivity.downlodItemPosition);
                            mAdapter.notifyItemRemoved(MainActivity.downlodItemPosition);
                            // Notifies the adapter range from the removed position to the total
                            // row count; the new downloaded entry is added after and a full
                            // refresh follows.
                            mAdapter.notifyItemRangeChanged(MainActivity.downlodItemPosition, pro_List.size() + pro_List_New.size());
                            pro_List_New.add(new Feed_Category_Meditation_Data(id, title, getImageName_New, fileName, getTime, bgimagename, true));
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (jsonStr != null) {
                                try {
                                    JSONObject jsonObj = new JSONObject(jsonStr);
                                    JSONArray data = jsonObj.getJSONArray("data");
                                    if (data == null) {
                                        return;
                                    } else {
                                        pro_List_New.clear();
                                        pro_List.clear();
                                        for (int i = 0; i < data.length(); i++) {
                                            try {
                                                JSONObject c = data.getJSONObject(i);
                                                String itemId = c.getString("sub_id");
                                                String itemName = c.getString("Name");
                                                String mp3Name = c.getString("mp3_name");
                                                final String time = c.getString("time");
                                                final String image = c.getString("image");
                                                String bg_name = c.getString("bg_image");
                                                File file = new File(dir, mp3Name);
                                                if (file.exists()) {
                                                    Feed_Category_Meditation_Data feedCategoryProData = new Feed_Category_Meditation_Data(itemId, itemName, image, mp3Name, time, bg_name, true);
                                                    pro_List_New.add(feedCategoryProData);
                                                } else {
                                                    Feed_Category_Meditation_Data feedCategoryProData = new Feed_Category_Meditation_Data(itemId, itemName, image, mp3Name, time, bg_name, false);
                                                    pro_List.add(feedCategoryProData);
                                                }
                                            } catch (Exception itemError) {
                                                itemError.printStackTrace();
                                            }
                                        }
                                        if (data.length() != 0) {
                                            try {
                                                mAdapter.notifyDataSetChanged();
                                            } catch (Exception notifyError) {
                                                notifyError.printStackTrace();
                                            }
                                        }
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            CustomSnackBarforDownload("Download Completed..");
        }

        @Override
        public void onError(Download download) {
            try {
                if (request != null && request.getId() == download.getId()) {
                    setProgressView(download);
                    // The first error of the current request is retried at once, so the dialog
                    // briefly shows the failed state. A further error keeps it, with its Retry.
                    if (retriedId != request.getId()) {
                        retriedId = request.getId();
                        fetch.retry(request.getId());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgress(Download download, long etaInMilliseconds, long downloadedBytesPerSecond) {
            try {
                if (request != null && request.getId() == download.getId()) {
                    setProgressView(download);
                    remaining_Text = getETAString(con, etaInMilliseconds);
                    downloadSpeed_Text = getDownloadSpeedString(con, downloadedBytesPerSecond);
                    dialog_time.setText(remaining_Text);
                    dialog_speed.setText(downloadSpeed_Text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Updates the dialog for pause of the current request, which switches its button to
         * Resume.
         */
        @Override
        public void onPaused(Download download) {
            try {
                if (request != null && request.getId() == download.getId()) {
                    setProgressView(download);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Updates the dialog after resume of the current request, which switches its button back
         * to Pause through setProgressView.
         */
        @Override
        public void onResumed(Download download) {
            try {
                if (request != null && request.getId() == download.getId()) {
                    setProgressView(download);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancelled(Download download) {
            fetch.remove(download.getId());
        }

        @Override
        public void onRemoved(Download download) {
        }

        @Override
        public void onDeleted(Download download) {

        }

    }

    /**
     * Rebuilds both lists from the last server response, putting each track in a group by whether
     * its file is in the meditation folder, and refreshes the adapter when the array has entries.
     * With no stored response the lists stay as they are; items missing a key are skipped.
     */
    public void refreshDownloaded() {
        String response = jsonStr;
        try {
            if (response != null) {
                JSONObject jsonObj = new JSONObject(response);
                JSONArray data = jsonObj.getJSONArray("data");
                if (data == null) {

                } else {
                    // Both lists are cleared first, so the rebuild does not keep duplicates from
                    // earlier loads.
                    pro_List_New.clear();
                    pro_List.clear();
                    for (int i = 0; i < data.length(); i++) {
                        try {
                            JSONObject c = data.getJSONObject(i);
                            String itemId = c.getString("sub_id");
                            String itemName = c.getString("Name");
                            String mp3Name = c.getString("mp3_name");
                            final String time = c.getString("time");
                            final String image = c.getString("image");
                            String bg_name = c.getString("bg_image");
                            File file = new File(dir, mp3Name);
                            if (file.exists()) {
                                Feed_Category_Meditation_Data feedCategoryProData = new Feed_Category_Meditation_Data(itemId, itemName, image, mp3Name, time, bg_name, true);
                                pro_List_New.add(feedCategoryProData);
                            } else {
                                Feed_Category_Meditation_Data feedCategoryProData = new Feed_Category_Meditation_Data(itemId, itemName, image, mp3Name, time, bg_name, false);
                                pro_List.add(feedCategoryProData);
                            }
                        } catch (Exception itemError) {
                            itemError.printStackTrace();
                        }
                    }
                    try {
                        if (data.length() != 0) {
                            try {
                                mAdapter.notifyDataSetChanged();
                            } catch (Exception notifyError) {
                                notifyError.printStackTrace();
                            }
                        }
                    } catch (Exception lengthError) {
                        lengthError.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
