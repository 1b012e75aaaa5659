/*
 * Shows an exit screen with confirm buttons, a rate button and three grids of app entries read
 * from a JSON list cached in preferences. onCreate wires the buttons, then calls refreshExitApps,
 * which works out how many hours old the cached list is and calls populateAppGrids.
 * populateAppGrids parses the cached "data" array, splits it across nine static lists, and binds
 * one adapter per grid. When the cache is stale, empty or unusable, fetchExitApps requests the
 * list on a background thread, stores the response and its fetch time, then runs refreshExitApps
 * again on the UI thread. Back needs a second press within two seconds unless the screen was
 * opened from a notification.
 */
package garrerel.djsongmixer.Activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garrerel.djsongmixer.R;
import garrerel.djsongmixer.adapter.AppStoreAdapter;
import garrerel.djsongmixer.adapter.AppStoreAdapterThree;
import garrerel.djsongmixer.adapter.AppStoreAdapterTwo;
import garrerel.djsongmixer.api.ApiRequest;
import garrerel.djsongmixer.api.AppConfig;
import garrerel.djsongmixer.gcm_notification.PreferenceStore;
import garrerel.djsongmixer.view.ExpandableGridView;

public class BackActivity extends AppCompatActivity {

    /**
     * Top-grid data. These three lists stay index-aligned, so position i in each describes the
     * same app. The click listener reads topLinks by grid position, which relies on that
     * alignment. The lists are static, so every instance of this activity shares them and they
     * outlive any one instance.
     */
    public static ArrayList<String> topIconUrls = new ArrayList<>();
    public static ArrayList<String> topNames = new ArrayList<>();
    public static ArrayList<String> topLinks = new ArrayList<>();

    /**
     * Middle-grid data, holding entries 6 to 9 of the cached array. They are kept index-aligned in
     * the same way as the top lists.
     */
    public static ArrayList<String> midIconUrls = new ArrayList<>();
    public static ArrayList<String> midNames = new ArrayList<>();
    public static ArrayList<String> midLinks = new ArrayList<>();

    /**
     * Bottom-grid data, holding entry 10 and every entry after it. They are kept index-aligned
     * like the other two groups.
     */
    public static ArrayList<String> bottomIconUrls = new ArrayList<>();
    public static ArrayList<String> bottomNames = new ArrayList<>();
    public static ArrayList<String> bottomLinks = new ArrayList<>();

    private PreferenceStore prefs;
    /**
     * Set once a response arrives. After that, an empty cache no longer starts another request for
     * the life of this instance. A new instance starts again at false.
     */
    private boolean exitFetched = false;
    ExpandableGridView topGrid, middleGrid, bottomGrid;
    /**
     * Whole hours since the last saved fetch time. Integer division truncates, so an age of 5 h 59
     * min counts as 5.
     */
    private int hoursSinceExit;

    private TextView rateButton;

    TextView yesButton, noButton;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        prefs = PreferenceStore.getInstance(this);

        // The same extra also makes onBackPressed skip the press-twice rule.
        if(getIntent().hasExtra("fromNotification")) {

            findViewById(R.id.llConfirmExit).setVisibility(View.GONE);
        }

        yesButton = (TextView)findViewById(R.id.btnYes);
        noButton = (TextView)findViewById(R.id.btnNo);
        rateButton = (TextView) findViewById(R.id.btnRate);

        rateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(AppConfig.rateUrl);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // CLEAR_TASK only takes effect together with NEW_TASK. With both set, the viewer
                // starts in a task that is cleared first.
                goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BackActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

        yesButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Finishes only this screen.
                finish();
            }
        });

        noButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Finishing after the start keeps this exit screen off the back stack behind
                // MainActivity.
                Intent in = new Intent(BackActivity.this, MainActivity.class);
                startActivity(in);
                finish();
            }
        });

        topGrid = (ExpandableGridView) findViewById(R.id.gvAppList);
        topGrid.setExpanded(true);

        middleGrid = (ExpandableGridView) findViewById(R.id.gvAppList1);
        middleGrid.setExpanded(true);

        bottomGrid = (ExpandableGridView) findViewById(R.id.gvAppList2);
        bottomGrid.setExpanded(true);

        // Called last because populateAppGrids sets adapters and listeners on the three grid
        // fields. Calling it before the findViewById lines would dereference null fields.
        refreshExitApps();
    }

    /**
     * Returns false when there is no active network, for example in airplane mode. Otherwise it
     * returns true while the active network is connected or still connecting.
     */
    public boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * The request runs on its own thread, so onSuccess runs off the UI thread. The refresh it
     * triggers is posted to the UI thread, which alone touches the lists and the grids. On failure
     * nothing changes, and the grids keep whatever the cache gave them.
     */
    private void fetchExitApps() {

        new Thread(new Runnable() {

            public void run() {
                String endPoint = "exit_9/" + AppConfig.exitEndpoint;
                ApiRequest.request("", endPoint, false, new ApiRequest.ResponseListener() {

                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // Set before refreshing so populateAppGrids does not fetch again when this
                        // response is empty or has an empty data array, which would otherwise
                        // repeat the request endlessly.
                        exitFetched = true;
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + statusCode);
                        // The raw body is cached without parsing. populateAppGrids parses it
                        // later, so a body that is not an object with a "data" array fails there,
                        // inside its JSONException catch.
                        prefs.putString("exit_json", response);

                        // Stamping the time after caching resets the age to 0. The refresh that
                        // follows therefore only repopulates and does not fetch again.
                        saveFetchTime();
                        runOnUiThread(new Runnable() {

                            public void run() {
                                refreshExitApps();
                            }
                        });
                    }

                    @Override
                    public void onFailure(int statusCode, String str) {
                    }
                });
            }
        }).start();
    }

    /**
     * Picks between showing the cache and also refetching, based on the age of the stored fetch
     * time.
     */
    private void refreshExitApps() {
        Calendar cal = Calendar.getInstance();
        // Both times go through the same pattern, so the current time is cut to whole seconds.
        // Both are read in the default time zone, since the pattern carries none. For example, a
        // fetch at 10:15:00 and now 17:40:00 on the same day gives 26,700,000 ms / 3,600,000 = 7
        // hours, which is the refetch branch.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String curTime = sdf.format(cal.getTime());

        // This key must match the one written by saveFetchTime.
        String fetchTime = prefs.getString("time_of_get_app_EXIT");


        try {

            Date curTimeDate = sdf.parse(curTime);
            Date fetchTimeDate = sdf.parse(fetchTime);
            hoursSinceExit = (int) ((curTimeDate.getTime() - fetchTimeDate.getTime()) / (1000 * 60 * 60));
        } catch (Exception e) {

            e.printStackTrace();
            // A time that cannot be read, for example before any fetch, counts as fresh. A first
            // fetch then happens only through populateAppGrids finding the cache empty.
            hoursSinceExit = 0;
        }

        // At 0 to 5 hours the cache is used. A negative age (clock set back) or 6 or more hours
        // shows whatever is cached and, when online, triggers a refetch.
        if (hoursSinceExit >= 0 && hoursSinceExit < 6) {

            populateAppGrids();
        } else {

            if (isNetworkAvailable()) {

                // Cached entries are bound first so they appear at once. The fetch's own refresh
                // then rebinds the grids with the new list.
                populateAppGrids();
                fetchExitApps();
            } else {
                populateAppGrids();
            }
        }
    }

    /**
     * Rebuilds all three grids from the cached JSON and, on every call, installs new item-click
     * listeners that replace the earlier ones. It is called once from onCreate and again after
     * each successful fetch.
     */
    private void populateAppGrids() {

        String exitJSON = prefs.getString("exit_json");

        if (!TextUtils.isEmpty(exitJSON)) {

            try {

                JSONObject obj = new JSONObject(exitJSON);
                // Throws JSONException when "data" is missing or is not an array. The catch only
                // logs, so no fetch is started in that case.
                JSONArray exitArray = obj.getJSONArray("data");
                // An empty cache or data array triggers at most one fetch per activity instance,
                // guarded by exitFetched.
                if (exitArray.length() > 0) {


                    // All nine lists are cleared first, so a second call after a fetch replaces
                    // the entries instead of appending duplicates.
                    topIconUrls.clear();
                    topNames.clear();
                    topLinks.clear();

                    midIconUrls.clear();
                    midNames.clear();
                    midLinks.clear();

                    bottomIconUrls.clear();
                    bottomNames.clear();
                    bottomLinks.clear();

                    // Entries 0–5 go to the top grid, 6–9 to the middle grid and 10 onward to the
                    // bottom; for example, 14 entries split 6/4/4, and 8 entries split 6/2/0.
                    for (int i = 0; i < 6 && i < exitArray.length(); i++) {

                        JSONObject appObject = exitArray.getJSONObject(i);
                        // Every entry needs all three keys. A missing key throws, which leaves
                        // later entries out and skips the adapter binding for this call.
                        String appName = appObject.getString("application_name");
                        String appLink = appObject.getString("application_link");
                        String appIcon = appObject.getString("icon");

                        System.out.println("appName -" + appName);
                        System.out.println("appLink -" + appLink);
                        System.out.println("appIcon -" + appIcon);

                        // The icon URL is a fixed base prefix followed by the entry's icon file
                        // name.
                        topIconUrls.add("http://apps.example/images/" + appIcon);
                        topNames.add(appName);
                        topLinks.add(appLink);
                    }

                    for (int i = 6; i < 10 && i < exitArray.length(); i++) {

                        JSONObject appObject = exitArray.getJSONObject(i);
                        String appName = appObject.getString("application_name");
                        String appLink = appObject.getString("application_link");
                        String appIcon = appObject.getString("icon");

                        System.out.println("appName -" + appName);
                        System.out.println("appLink -" + appLink);
                        System.out.println("appIcon -" + appIcon);

                        midIconUrls.add("http://apps.example/images/" + appIcon);
                        midNames.add(appName);
                        midLinks.add(appLink);

                    }

                    for (int i = 10; i < exitArray.length(); i++) {

                        JSONObject appObject = exitArray.getJSONObject(i);
                        String appName = appObject.getString("application_name");
                        String appLink = appObject.getString("application_link");
                        String appIcon = appObject.getString("icon");

                        System.out.println("appName -" + appName);
                        System.out.println("appLink -" + appLink);
                        System.out.println("appIcon -" + appIcon);

                        bottomIconUrls.add("http://apps.example/images/" + appIcon);
                        bottomNames.add(appName);
                        bottomLinks.add(appLink);

                    }

                    // Each adapter takes its group's lists in the order links, icon URLs, names,
                    // and holds the same static list objects.
                    final AppStoreAdapter customAdapter = new AppStoreAdapter(BackActivity.this, topLinks, topIconUrls,
                            topNames);
                    // Views are only touched from the UI thread.
                    runOnUiThread(new Runnable() {

                        public void run() {
                            topGrid.setAdapter(customAdapter);
                        }
                    });

                    final AppStoreAdapterTwo customAdapterTwo = new AppStoreAdapterTwo(BackActivity.this, midLinks,
                            midIconUrls, midNames);
                    runOnUiThread(new Runnable() {

                        public void run() {
                            middleGrid.setAdapter(customAdapterTwo);
                        }
                    });

                    final AppStoreAdapterThree customAdapterThree = new AppStoreAdapterThree(BackActivity.this, bottomLinks,
                            bottomIconUrls, bottomNames);
                    runOnUiThread(new Runnable() {

                        public void run() {
                            bottomGrid.setAdapter(customAdapterThree);
                        }
                    });

                } else {
                    if (!exitFetched) {

                        fetchExitApps();
                    }
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        } else if (!exitFetched) {

            fetchExitApps();
        }

        // Set even when no data was bound. The position indexes topLinks, which is in the same
        // order the adapter shows.
        topGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Uri uri = Uri.parse(topLinks.get(position));
                // Unlike the rate button, no task flags are set, so the viewer opens in the
                // current task.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BackActivity.this,
                            "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        middleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Uri uri = Uri.parse(midLinks.get(position));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BackActivity.this,
                            "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        bottomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Uri uri = Uri.parse(bottomLinks.get(position));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(BackActivity.this,
                            "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Uses the same pattern that refreshExitApps parses, under the key it reads.
     */
    void saveFetchTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String timeOfGetApp = sdf.format(cal.getTime());
        prefs.putString("time_of_get_app_EXIT", timeOfGetApp);
    }

    @Override
    public void onBackPressed() {

        if(!getIntent().hasExtra("fromNotification")) {

            // A second press inside the window performs the normal back, which finishes this
            // activity.
            if (backPressedOnce) {
                super.onBackPressed();
            } else {

                backPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

                // The Handler is created on the UI thread and uses its looper. After 2000 ms it
                // resets the flag, so a later press starts a new window.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        } else{

            super.onBackPressed();
        }
    }

    /**
     * True only during the two seconds after a first back press.
     */
    boolean backPressedOnce = false;
}
