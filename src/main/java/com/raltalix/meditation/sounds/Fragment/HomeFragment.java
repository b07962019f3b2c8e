/*
 * Shows the home screen as a two-column grid fed by two chained background requests: first the
 * slider list, then the banner list. Each request's JSON "data" array is parsed into model objects
 * that are appended to the shared homeDataList, which HomeAdapter displays. Each successful
 * response is stored through DatabaseHandler under its request URL, and when a request fails, the
 * stored copy is parsed instead. When neither the network nor the store yields data, an indefinite
 * snackbar offers a retry. The Load flag lives on the instance and keeps re-created views from
 * starting the chain again; the database helper opened in onActivityCreated is closed in onDetach.
 */
package com.raltalix.meditation.sounds.Fragment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalix.meditation.sounds.API.HttpHandler;
import com.raltalix.meditation.sounds.API.Validation;
import com.raltalix.meditation.sounds.Ad_Global;
import com.raltalix.meditation.sounds.Adapter.HomeAdapter;
import com.raltalix.meditation.sounds.Contact;
import com.raltalix.meditation.sounds.DatabaseHandler;
import com.raltalix.meditation.sounds.MainActivity;
import com.raltalix.meditation.sounds.Model.Feed_Home_Data;
import com.raltalix.meditation.sounds.Model.Feed_Home_Image;
import com.raltalix.meditation.sounds.R;
import com.raltalix.meditation.sounds.SizeSpan_Item;
import com.raltalix.meditation.sounds.Utility.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Host context, stored in onAttach and used later for assets, the network check and the cast
     * to AppCompatActivity.
     */
    Context con;
    /**
     * The most recently started banner task; a fresh instance is assigned each time, because an
     * AsyncTask can be executed only once.
     */
    GetHomeItem getHomeItem;
    RecyclerView home_list;
    public HomeAdapter mAdapter;
    View view;
    RelativeLayout relativeLayout;
    /**
     * True while no fetch is pending or done. GetHomeImage sets it back to true only when it finds
     * neither a live nor a cached slider. GetHomeItem sets it to false on both of its outcomes, so
     * after a failed banner request only the snackbar's RETRY can fetch again.
     */
    Boolean Load = true;
    /**
     * Holds at most four slider entries. GetHomeImage adds this whole array to homeDataList as one
     * element.
     */
    Feed_Home_Image[] feed_home_image = new Feed_Home_Image[4];
    /**
     * Mixed item list read by HomeAdapter. When the slider loads, its Feed_Home_Image array is
     * added before any Feed_Home_Data banner item, because GetHomeItem is started only after that
     * add.
     */
    public ArrayList<Object> homeDataList;
    /**
     * Created in onActivityCreated and closed in onDetach; both tasks read and write the offline
     * response cache through it.
     */
    DatabaseHandler dbh;
    SQLiteDatabase db;
    String mParam1;
    String mParam2;
    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     * homeDataList and Load are set here, so they outlive view re-creation while this instance
     * lives.
     */
    public HomeFragment() {
        try {
            Load = true;
            homeDataList = new ArrayList<>();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Without an arguments bundle both params stay null.
            if (getArguments() != null) {
                mParam1 = getArguments().getString(ARG_PARAM1);
                mParam2 = getArguments().getString(ARG_PARAM2);
            }

            // Any exception in these two calls falls into the empty catch, so if the drawer toggle
            // call throws, setHasOptionsMenu is skipped as well.
            MainActivity.actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
            setHasOptionsMenu(true);
        }
        catch (Exception e){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view= inflater.inflate(R.layout.fragment_home, container, false);
        // Asks the container and its ancestors not to intercept touch events, leaving gestures to
        // this fragment's views.
        container.requestDisallowInterceptTouchEvent(true);
        return view;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            if(Ad_Global.homeload){
                Ad_Global.homeload=false;
            }
            // con is already set here because onAttach runs before onActivityCreated.
            Typeface textfont = Typeface.createFromAsset(con.getAssets(), "fonts/Toolbar_Text.ttf");
            MainActivity.toolbarText.setText(getResources().getString(R.string.app_name));
            MainActivity.toolbarText.setTypeface(textfont);
            // If the host is not an AppCompatActivity, the cast throws and the outer catch logs
            // it, skipping all list setup below.
            AppCompatActivity activity = (AppCompatActivity) con;
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            dbh = new DatabaseHandler(getActivity());
            db = dbh.getReadableDatabase();
            relativeLayout=(RelativeLayout)view.findViewById(R.id.home_relative);

            home_list=(RecyclerView)view.findViewById(R.id.home_list);
            try {
                // The adapter is built on the same homeDataList instance that the tasks append to,
                // so notifyDataSetChanged is enough to show new items.
                mAdapter = new HomeAdapter(homeDataList, getActivity());
                home_list.setHasFixedSize(true);
                // A grid with 2 columns; the span lookup set next decides, per position, how many
                // of those columns an item fills.
                GridLayoutManager gridLayout = new GridLayoutManager(con, 2);
                gridLayout.setSpanSizeLookup(new SizeSpan_Item(2));
                home_list.setLayoutManager(gridLayout);
                home_list.setItemAnimator(new DefaultItemAnimator());
                home_list.setAdapter(mAdapter);
                // Items are only fetched once; later re-creations reuse the loaded list. Load is
                // cleared as the fetch starts, so a view re-created meanwhile starts no second one.
                if(!Load){

                }
                else {
                    // The slider loads first; GetHomeImage then starts GetHomeItem.
                    Load = false;
                    new GetHomeImage().execute();

                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        catch(Exception e){
            Log.e("Home Fragment","Problem in Adapter"+e.getMessage());
        }
    }

    /**
     * Hides the progress overlay and shows an indefinite "No Internet Connection" snackbar on
     * relativeLayout. RETRY re-checks the network. When the network is available, it starts a new
     * GetHomeItem only, so the slider task is not re-run. When it is not, this method is called
     * again and a new snackbar is shown. The styling looks up the snackbar's own action and text
     * views; any failure is only logged.
     */
    public void CustomSnackBar() {
        try {
            MainActivity.relProgress.setVisibility(View.GONE);
            Snackbar snackbar = Snackbar.make(relativeLayout, "No Internet Connection", Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (Validation.isNetworkAvailable(con)) {
                                try {
                                    getHomeItem = new GetHomeItem();
                                    getHomeItem.execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                CustomSnackBar();
                            }
                        }
                    });
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            Button button= (Button) sbView.findViewById(R.id.snackbar_action);
            button.setTextColor(getResources().getColor(R.color.white));
            Typeface buttonfont = Typeface.createFromAsset(con.getAssets(), "fonts/Limerick-Regular.ttf");
            button.setTypeface(buttonfont);
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.white));
            Typeface textfont = Typeface.createFromAsset(con.getAssets(), "fonts/Limerick-Regular.ttf");
            textView.setTypeface(textfont);
            snackbar.show();
        }
        catch(Exception e){
            Log.e("Main","Main"+e.getMessage());
        }
    }

    @Override
    public void onAttach(Context context) {
        // Stored before calling super, so con is set for every later lifecycle callback.
        con=context;
        super.onAttach(context);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // dbh is null if onActivityCreated never got as far as creating it.
        if (dbh != null) {
            dbh.close();
        }
    }
    /**
     * Loads the slider from "meditation/getslider" into feed_home_image. Then, on both the live
     * path and the cached path, it starts GetHomeItem, so the slider element comes before the
     * banner items in homeDataList.
     */
    private class GetHomeImage extends AsyncTask {
        /**
         * Kept as a field so onPostExecute can cache the raw response text after a successful
         * parse.
         */
        String jsonStr = "";
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request. The overlay stays visible until
            // GetHomeItem's onPostExecute or CustomSnackBar hides it.
            MainActivity.relProgress.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected Object doInBackground(Object[] args) {
            // The result code 0 means failure and 1 means the "data" array was read. A null
            // response, a JSON error or any thrown error leaves 0.
            int response = 0;

            try {
                HttpHandler sh = new HttpHandler();
                jsonStr = sh.makeServiceCall(Utils.URI + "meditation/getslider");
                if (jsonStr != null) {
                    try {

                        JSONObject jsonObj = new JSONObject(jsonStr);
                        JSONArray data = jsonObj.getJSONArray("data");
                        // Each slot index equals the JSON index, so with six entries, slots 0 to 3
                        // are filled and entries 4 and 5 throw an index error that the inner catch
                        // swallows. An entry missing a key is skipped the same way, leaving its
                        // slot unchanged.
                        for (int i = 0; i < data.length(); i++) {
                            try {
                                JSONObject c = data.getJSONObject(i);
                                String pgId = c.getString("pg_id");
                                String pgName = c.getString("pg_name");
                                String imageName = c.getString("pg_image");
                                feed_home_image[i] = new Feed_Home_Image(pgId,pgName,imageName);
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        // The code is set to 1 even when "data" is empty; in that case an array of
                        // nulls is added to the list.
                        response=1;
                    } catch (final JSONException e) {
                        Log.e("tag", "Json parsing error: " + e.getMessage());
                    }


                } else {
                    Log.e("TAG", "Couldn't get json from server.");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return response;
        }
        protected void onPostExecute(Object result) {
            try {
            // The int returned by doInBackground is autoboxed, so the cast back to Integer
            // succeeds.
            if ((Integer) result == 1) {
                try {

                    homeDataList.add(feed_home_image);
                    // Keep the latest response cached for offline use
                    if(dbh.getResponseCount(Utils.URI + "meditation/getslider")>0) {
                        dbh.deleteResponse(Utils.URI + "meditation/getslider");
                    }
                    dbh.addoffline(new Contact(Utils.URI + "meditation/getslider", jsonStr));
                    mAdapter.notifyDataSetChanged();
                    getHomeItem = new GetHomeItem();
                    getHomeItem.execute();

                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
            else {
                // Fallback when the live request failed: the stored slider response is parsed with
                // the same per-entry rules as in doInBackground.
                if(dbh.getResponseCount(Utils.URI + "meditation/getslider")>0) {
                try {
                    JSONObject jsonObj = new JSONObject(dbh.getResponse(Utils.URI + "meditation/getslider"));
                    // If "data" is not an array, the cast throws into the empty catch below:
                    // nothing is added and GetHomeItem is not started.
                    JSONArray data = (JSONArray) jsonObj.get("data");

                    for (int i = 0; i < data.length(); i++) {

                        try {
                            JSONObject c = data.getJSONObject(i);
                            String pgId = c.getString("pg_id");
                            String pgName = c.getString("pg_name");
                            String imageName = c.getString("pg_image");
                            Log.d("pg_name", pgName);
                            feed_home_image[i] = new Feed_Home_Image(pgId, pgName, imageName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    homeDataList.add(feed_home_image);
                    mAdapter.notifyDataSetChanged();
                    getHomeItem = new GetHomeItem();
                    getHomeItem.execute();
                }
                catch(Exception e)
                {

                }

                }
                else {
                    // With neither a live nor a cached slider, GetHomeItem isn't started, and a
                    // re-created view fetches again.
                    Load = true;
                    CustomSnackBar();
                }
            }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Loads banner items from "meditation/getbanner" and appends them as Feed_Home_Data to
     * homeDataList. It caches the raw response, or replays the cache when the request fails.
     */
    private class GetHomeItem extends AsyncTask {
        /**
         * Raw banner response, cached in onPostExecute after a successful parse.
         */
        String jsonStr = "";
        /** Parsed on the background thread; onPostExecute appends them to homeDataList. */
        ArrayList<Object> items = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Uses the same result codes as GetHomeImage: 1 only when the "data" array was read.
         */
        protected Object doInBackground(Object[] args) {
            int response = 0;

            try {
                HttpHandler sh = new HttpHandler();
                jsonStr = sh.makeServiceCall(Utils.URI + "meditation/getbanner");
                if (jsonStr != null) {
                    try {

                        JSONObject jsonObj = new JSONObject(jsonStr);
                        JSONArray data = jsonObj.getJSONArray("data");
                        // An entry missing any of the three keys throws and is skipped, so the
                        // remaining entries keep their order.
                        for (int i = 0; i < data.length(); i++) {
                            try {
                                JSONObject c = data.getJSONObject(i);
                                String tagId = c.getString("mt_id");
                                String imageName = c.getString("banner");
                                String tagName = c.getString("mt_name");
                                Feed_Home_Data feed_home_data = new Feed_Home_Data(tagId, tagName, imageName);
                                // homeDataList, which the adapter reads, gets the items only in
                                // onPostExecute, on the UI thread.
                                items.add(feed_home_data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        response = 1;
                    } catch (final JSONException e) {
                        Log.e("tag", "Json parsing error: " + e.getMessage());
                    }


                } else {
                    Log.e("TAG", "Couldn't get json from server.");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return response;
        }
        protected void onPostExecute(Object result) {
            try {
                // Hides the overlay that GetHomeImage showed, whatever the result.
                MainActivity.relProgress.setVisibility(View.GONE);
                if ((Integer) result == 1) {

                    try {
                        // Set to false on success and failure alike, so a re-created view does not
                        // restart the chain.
                        Load = false;
                        // All parsed items are added in one step and the adapter is then notified
                        // once. The cache is written afterwards, so a cache error cannot hide
                        // items already shown.
                        homeDataList.addAll(items);
                        mAdapter.notifyDataSetChanged();
                        // Keep the latest response cached for offline use
                        if(dbh.getResponseCount(Utils.URI + "meditation/getbanner")>0) {
                            dbh.deleteResponse(Utils.URI + "meditation/getbanner");
                        }
                        dbh.addoffline(new Contact(Utils.URI + "meditation/getbanner", jsonStr));
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    try {
                        // Fallback path: the stored banner response is replayed if one exists,
                        // otherwise the retry snackbar is shown.
                        Load = false;
                        if(dbh.getResponseCount(Utils.URI + "meditation/getbanner")>0) {
                            try {
                                JSONObject jsonObj = new JSONObject(dbh.getResponse(Utils.URI + "meditation/getbanner"));
                                // A non-array "data" makes this cast throw into the empty catch,
                                // so no cached item is added and no snackbar appears.
                                JSONArray data = (JSONArray) jsonObj.get("data");
                                for (int i = 0; i < data.length(); i++) {
                                    try {
                                        JSONObject c = data.getJSONObject(i);
                                        String tagId = c.getString("mt_id");
                                        String imageName = c.getString("banner");
                                        String tagName = c.getString("mt_name");
                                        Feed_Home_Data feed_home_data = new Feed_Home_Data(tagId, tagName, imageName);
                                        // Added straight to homeDataList, because onPostExecute
                                        // already runs on the UI thread that the adapter reads
                                        // from.
                                        homeDataList.add(feed_home_data);
                                    }
                                    catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                            catch(Exception e){

                            }
                        }
                        else {
                            // Neither the live request nor the store gave banner data.
                            CustomSnackBar();
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }

            }
            catch(Exception e){
                e.printStackTrace();
            }
            // Called after both outcomes have been handled.
            super.onPostExecute(result);
        }
    }


}
