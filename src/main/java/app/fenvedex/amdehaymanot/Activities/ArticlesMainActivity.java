/*
 * Shows a two-part list of articles, a horizontal row of recommended items and a vertical list of
 * regular items, built from a JSON table of rows fetched with Volley or read from a
 * SharedPreferences cache. Data flows from getDataFromServer or loadOrFetchData into saveNews,
 * which calls parseArticle to turn rows into four parallel column lists, splits them by
 * recommended status into the topBlogs and mainBlogs fields, and rebuilds both RecyclerView
 * adapters. Those two fields are shared state that the click callbacks later index by adapter
 * position to open BlogDetailActivity. When there is no cache, a Handler polls connectivity every
 * five seconds and shows a dialog until a network appears. An adaptive banner ad sits in a frame
 * at the bottom.
 */
package app.fenvedex.amdehaymanot.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fenvedex.amdehaymanot.Adapters.DataAdapterRecommendedBlog;
import app.fenvedex.amdehaymanot.Adapters.DataAdapterRegularBlog;
import app.fenvedex.amdehaymanot.R;
import app.fenvedex.amdehaymanot.models.Blog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlesMainActivity extends AppCompatActivity implements
        DataAdapterRegularBlog.ItemClickListener,
        DataAdapterRecommendedBlog.ItemClickListener {

    private static final String TAG = "blogtesttag";
    /**
     * Read from a string resource in onCreate; every fetch, including polling, refresh and resume,
     * uses this address.
     */
    private String articlesUrl;
    /**
     * Kept as a field so polling, click handlers and onDestroy can tell whether a dialog is
     * already showing, and so no second dialog is stacked on the first.
     */
    private AlertDialog noConnectionDialog;
    private RecyclerView recyclerViewTop, recyclerViewMain;
    private BottomNavigationView bottomNavigationView;
    private AdView adView;
    private FrameLayout adContainer;
    private ProgressBar progressBar;
    private Handler connectivityHandler;
    private Runnable connectivityRunnable;
    /**
     * Created lazily on the first fetch and reused for all later requests; stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    private SharedPreferences sharedPreferences;
    private static final String PREFS_NAME = "ArticlesPrefs";
    private static final String KEY_JSON_DATA = "jsonData";

    /**
     * After saveNews these hold three parallel lists, [titles, images, urls], so index i in each
     * describes one article; before the first load they are empty.
     */
    private List<List<String>> topBlogs = new ArrayList<>();
    private List<List<String>> mainBlogs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles_main_actvity);
        articlesUrl = getString(R.string.articles_url);

        adContainer = findViewById(R.id.ad_container);
        progressBar = findViewById(R.id.progressBar);

        setupActionBar();
        setupBottomNavigation();
        initializeAds();
        // Both RecyclerViews must be looked up (in setupBottomNavigation) before this, because
        // cached data is rendered synchronously and saveNews touches them.
        loadAdaptiveBannerAd();

        sharedPreferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        loadOrFetchData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            getDataFromServer(articlesUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity.
        if (noConnectionDialog != null && noConnectionDialog.isShowing()) {
            noConnectionDialog.dismiss();
        }
        // Removes any pending five-second poll so the runnable does not fire against a destroyed
        // activity.
        if (connectivityHandler != null && connectivityRunnable != null) {
            connectivityHandler.removeCallbacks(connectivityRunnable);
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void setupActionBar() {
        TextView tv = new TextView(this);
        tv.setText("ኦርቶዶክሳዊ ትምህርቶች");
        tv.setTextSize(24);
        tv.setTextColor(Color.WHITE);
        Typeface jiretTypeface = Typeface.createFromAsset(getAssets(), "jiret.ttf");
        tv.setTypeface(jiretTypeface, Typeface.BOLD);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Only the custom title view is shown, which replaces the default title text.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(tv);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    private void setupBottomNavigation() {
        bottomNavigationView = findViewById(R.id.bottomNavigation);
        bottomNavigationView.setSelectedItemId(R.id.bottom_find);
        recyclerViewTop = findViewById(R.id.recyclerviewtop);
        recyclerViewMain = findViewById(R.id.recyclerviewmain);
    }

    private void initializeAds() {
        MobileAds.initialize(this, initializationStatus -> {});
    }

    private void loadAdaptiveBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainer.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Adaptive banners take their width in dp, so screen pixels are divided by density; for
     * example 1080 px at density 2.75 gives 392.7, truncated to 392.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Cached JSON is rendered immediately when present; the network path starts only when the
     * cache is missing, empty or fails to parse.
     */
    private void loadOrFetchData() {
        String savedData = sharedPreferences.getString(KEY_JSON_DATA, null);
        if (savedData != null && !savedData.isEmpty()) {
            Log.d(TAG, "Loading data from SharedPreferences.");
            try {
                JSONObject jsonObject = new JSONObject(savedData);
                saveNews(jsonObject);
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing saved JSON data from SharedPreferences: " + e.getMessage());
                startConnectivityCheck();
            }
        } else {
            Log.d(TAG, "No saved data found, fetching from server.");
            startConnectivityCheck();
        }
    }

    private void getDataFromServer(String url) {
        // The success and error callbacks both hide the progress bar again; on error the content
        // already on screen stays as it was.
        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    progressBar.setVisibility(View.GONE);
                    // Renders before caching, and the cache stores the raw response text so
                    // loadOrFetchData can re-parse it on the next launch.
                    saveNews(response);
                    saveToSharedPreferences(response.toString());
                    Toast.makeText(this, "Content updated", Toast.LENGTH_SHORT).show();
                },
                error -> {
                    progressBar.setVisibility(View.GONE);
                    Log.e(TAG, "Volley Error: " + error.getMessage(), error);
                    Toast.makeText(this, "Failed to load content", Toast.LENGTH_SHORT).show();
                }
        );
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * apply writes asynchronously; each successful fetch overwrites the previous cache entry.
     */
    private void saveToSharedPreferences(String jsonData) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_JSON_DATA, jsonData);
        editor.apply();
    }

    /**
     * Replaces topBlogs and mainBlogs with new lists on every call, then rebuilds both adapters
     * from them, so positions reported by the adapters always refer to the latest data.
     */
    private void saveNews(JSONObject response) {
        Log.d(TAG, "Data from Server received.");
        List<List<String>> parsedData = parseArticle(response);

        // Ensure there are 4 lists: Title, Image, URL, Recommended Status
        if (parsedData.size() == 4) {
            topBlogs = new ArrayList<>();
            mainBlogs = new ArrayList<>();

            List<String> allTitles = parsedData.get(0);
            List<String> allImages = parsedData.get(1);
            List<String> allUrls = parsedData.get(2);
            List<String> allRecommendedStatuses = parsedData.get(3);

            // Initialize new lists for top and main blogs
            List<String> topTitles = new ArrayList<>();
            List<String> topImages = new ArrayList<>();
            List<String> topUrls = new ArrayList<>();

            List<String> mainTitles = new ArrayList<>();
            List<String> mainImages = new ArrayList<>();
            List<String> mainUrls = new ArrayList<>();

            // Loop through all articles and separate them based on recommended status
            int minSize = Math.min(allTitles.size(), Math.min(allImages.size(), Math.min(allUrls.size(), allRecommendedStatuses.size())));

            for (int i = 0; i < minSize; i++) {
                try {
                    String recommendedStatus = allRecommendedStatuses.get(i);
                    // Only the exact string "1" counts as recommended; "", "0", " 1" or anything
                    // else sends the row to the main list. For statuses ["1","0","1"], rows 0 and
                    // 2 go to top and row 1 to main, each side keeping sheet order.
                    if ("1".equals(recommendedStatus)) {
                        // This is a recommended (top) article
                        topTitles.add(allTitles.get(i));
                        topImages.add(allImages.get(i));
                        topUrls.add(allUrls.get(i));
                    } else {
                        // This is a regular (main) article
                        mainTitles.add(allTitles.get(i));
                        mainImages.add(allImages.get(i));
                        mainUrls.add(allUrls.get(i));
                    }
                } catch (IndexOutOfBoundsException e) {
                    Log.e(TAG, "Index out of bounds while processing recommended status at index " + i + ": " + e.getMessage());
                }
            }

            // Add the separated lists to their respective member variables
            topBlogs.add(topTitles);
            topBlogs.add(topImages);
            topBlogs.add(topUrls);

            mainBlogs.add(mainTitles);
            mainBlogs.add(mainImages);
            mainBlogs.add(mainUrls);

        } else {
            Log.e(TAG, "Parsing error: Expected 4 lists (Title, Image, URL, Recommended), but got " + parsedData.size());
            // Ensure member variables are empty if parsing failed
            topBlogs = new ArrayList<>();
            mainBlogs = new ArrayList<>();
        }

        // Now, initialize the RecyclerViews with the separated data
        initTop(); // This will use the 'topBlogs' member variable
        initMain(); // This will use the 'mainBlogs' member variable
    }

    /**
     * Returns lists in the order titles, images, urls, statuses, which differs from the column
     * order: column 2 is the title, 3 the status, 4 the URL and 5 the image. If "values" is
     * missing or not an array, the outer catch leaves four empty lists.
     */
    private List<List<String>> parseArticle(JSONObject jsonResponse) {
        // This will hold the four separate lists: Title (C), Image (F), URL (E), Recommended Status (D)
        List<String> titles = new ArrayList<>();
        List<String> images = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        List<String> recommendedStatuses = new ArrayList<>(); // To store the recommended status

        try {
            JSONArray values = jsonResponse.getJSONArray("values");

            // Loop through all rows from the sheet
            // Starting from i = 0 to include all rows
            for (int i = 0; i < values.length(); i++) {
                JSONArray currentRow = values.getJSONArray(i);

                try {
                    // Extract data based on column indices (assuming A=0, B=1, C=2, etc.)
                    String title = currentRow.length() > 2 ? currentRow.getString(2) : "";
                    String recommendedStatus = currentRow.length() > 3 ? currentRow.getString(3) : "";
                    String urlStr = currentRow.length() > 4 ? currentRow.getString(4) : "";
                    String imageStr = currentRow.length() > 5 ? currentRow.getString(5) : "";

                    // Add to respective lists
                    titles.add(title);
                    recommendedStatuses.add(recommendedStatus);
                    urls.add(urlStr);
                    images.add(imageStr);

                } catch (JSONException e) {
                    Log.e(TAG, "Error processing row " + i + ": " + e.getMessage());
                    // Adding a blank entry to all four lists on a failed row keeps them the same
                    // length, so index i still lines up across columns.
                    titles.add("");
                    recommendedStatuses.add("");
                    urls.add("");
                    images.add("");
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing Google Sheets JSON: " + e.getMessage(), e);
            e.printStackTrace();
        }

        // Return a list containing the four new lists
        List<List<String>> parsedData = new ArrayList<>();
        parsedData.add(titles);
        parsedData.add(images);
        parsedData.add(urls);
        parsedData.add(recommendedStatuses); // Add the recommended status list
        return parsedData;
    }

    private void initTop() {
        LinearLayoutManager horizontalLayoutManager =
                new LinearLayoutManager(ArticlesMainActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewTop.setLayoutManager(horizontalLayoutManager);

        ArrayList<Blog> topBlogList = PrepareTopEvents(); // This method uses the 'topBlogs' member variable
        DataAdapterRecommendedBlog adapter = new DataAdapterRecommendedBlog(ArticlesMainActivity.this, topBlogList);
        recyclerViewTop.setAdapter(adapter);
        // This activity receives onRecClick for this adapter; the position it reports indexes
        // straight into topBlogs.
        adapter.setClickListener(this);
    }

    /**
     * Builds one Blog per row with only title and image; the URL stays in topBlogs and is read at
     * click time. Items are made in list order, so item i matches index i of topBlogs.
     */
    private ArrayList<Blog> PrepareTopEvents() {
        ArrayList<Blog> Blog = new ArrayList<>();
        // Use the 'topBlogs' member variable to populate the adapter
        if (topBlogs.isEmpty() || topBlogs.size() < 2 || topBlogs.get(0) == null || topBlogs.get(1) == null) {
            Log.d(TAG, "No Top Blogs found or lists are incomplete.");
            return Blog;
        }
        int minSize = Math.min(topBlogs.get(0).size(), topBlogs.get(1).size());
        // Ensure URL list is also checked if it exists
        if (topBlogs.size() > 2 && topBlogs.get(2) != null) {
            minSize = Math.min(minSize, topBlogs.get(2).size());
        }


        for (int i = 0; i < minSize; i++) {
            Blog blog = new Blog();
            blog.setTitle(topBlogs.get(0).get(i)); // Use topBlogs
            blog.setImage(topBlogs.get(1).get(i)); // Use topBlogs
            Blog.add(blog);
        }
        Log.d(TAG, "Top Blogs loaded: " + Blog.size());
        return Blog;
    }

    private void initMain() {
        LinearLayoutManager mainBlogLayoutManager =
                new LinearLayoutManager(ArticlesMainActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerViewMain.setLayoutManager(mainBlogLayoutManager);

        ArrayList<Blog> mainBlogList = prepareMain(); // This method uses the 'mainBlogs' member variable
        DataAdapterRegularBlog adapter = new DataAdapterRegularBlog(ArticlesMainActivity.this, mainBlogList);
        recyclerViewMain.setAdapter(adapter);
        adapter.setClickListener(this);
    }

    /**
     * Builds the Blog items for the vertical list from mainBlogs, in the same way as
     * PrepareTopEvents.
     */
    private ArrayList<Blog> prepareMain() {
        ArrayList<Blog> blog = new ArrayList<>();
        // Use the 'mainBlogs' member variable to populate the adapter
        if (mainBlogs.isEmpty() || mainBlogs.size() < 2 || mainBlogs.get(0) == null || mainBlogs.get(1) == null) {
            Log.d(TAG, "No Main Blogs found or lists are incomplete.");
            return blog;
        }
        int minSize = Math.min(mainBlogs.get(0).size(), mainBlogs.get(1).size());
        // Ensure URL list is also checked if it exists
        if (mainBlogs.size() > 2 && mainBlogs.get(2) != null) {
            minSize = Math.min(minSize, mainBlogs.get(2).size());
        }

        for (int i = 0; i < minSize; i++) {
            Blog blogItem = new Blog();
            blogItem.setTitle(mainBlogs.get(0).get(i)); // Use mainBlogs
            blogItem.setImage(mainBlogs.get(1).get(i)); // Use mainBlogs
            blog.add(blogItem);
        }
        Log.d(TAG, "Main Blogs loaded: " + blog.size());
        return blog;
    }

    /**
     * Uses the active network only; false when the connectivity service is unavailable or no
     * network is active.
     */
    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Each call creates a new Handler and runnable on the calling thread's looper; the runnable
     * reposts itself every 5000 ms while offline and stops reposting after it starts a fetch.
     */
    private void startConnectivityCheck() {
        progressBar.setVisibility(View.VISIBLE);
        connectivityHandler = new Handler();
        connectivityRunnable = new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    // getDataFromServer shows the progress bar again right away, so hiding it here
                    // only matters briefly.
                    progressBar.setVisibility(View.GONE);
                    getDataFromServer(articlesUrl);
                    // The runnable is running rather than queued at this point, so this mainly
                    // ensures no earlier post remains.
                    connectivityHandler.removeCallbacks(this);
                    if (noConnectionDialog != null && noConnectionDialog.isShowing()) {
                        noConnectionDialog.dismiss();
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    // While offline, the dialog is created only once even though this branch runs
                    // every five seconds.
                    if (noConnectionDialog == null || !noConnectionDialog.isShowing()) {
                        showNoConnectionDialog();
                    }
                    connectivityHandler.postDelayed(this, 5000);
                }
            }
        };
        connectivityHandler.post(connectivityRunnable);
    }

    private void showNoConnectionDialog() {
        // Showing a dialog on a finishing or destroyed activity fails, so both checks run before
        // building it and again before show.
        if (isFinishing() || isDestroyed()) { return; }
        if (noConnectionDialog != null && noConnectionDialog.isShowing()) { return; }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Connection")
                .setMessage("Please turn on your data connection to continue.")
                .setPositiveButton("Settings", (dialog, which) -> {
                    // Goes through the overridden startActivity, so the Settings screen opens with
                    // a fade.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    dialog.dismiss();
                    // The default back behavior finishes the activity through the overridden
                    // finish, which leaves the article screen with a fade.
                    onBackPressed();
                });

        noConnectionDialog = builder.create();
        if (!isFinishing() && !isDestroyed()) {
            noConnectionDialog.show();
        }
    }

    @Override
    public void onClick(View view, int position) {
        if (isConnected()) {
            Intent intent = new Intent(getApplicationContext(), BlogDetailActivity.class);

            // The size check on mainBlogs ensures the URL list at index 2 exists before it is
            // read.
            if (position >= 0 && position < mainBlogs.get(0).size() && mainBlogs.size() > 2) {
                // BlogDetailActivity receives the article under the keys "title", "img" and "url".
                intent.putExtra("title", mainBlogs.get(0).get(position)); // Title is at index 0
                intent.putExtra("img", mainBlogs.get(1).get(position));   // Image is at index 1
                intent.putExtra("url", mainBlogs.get(2).get(position));   // URL is at index 2
                startActivity(intent);
            } else {
                Log.e(TAG, "onClick: Invalid position or missing URL data for main blog at position: " + position);
                Toast.makeText(this, "Could not open article.", Toast.LENGTH_SHORT).show();
            }

        } else {
            showNoConnectionDialog();
        }
    }

    @Override
    public void onRecClick(View view, int position) {
        if (isConnected()) {
            Intent intent = new Intent(getApplicationContext(), BlogDetailActivity.class);

            if (position >= 0 && position < topBlogs.get(0).size() && topBlogs.size() > 2) {
                intent.putExtra("title", topBlogs.get(0).get(position)); // Title is at index 0
                intent.putExtra("img", topBlogs.get(1).get(position));   // Image is at index 1
                intent.putExtra("url", topBlogs.get(2).get(position));   // URL is at index 2
                startActivity(intent);
            } else {
                Log.e(TAG, "onRecClick: Invalid position or missing URL data for top blog at position: " + position);
                Toast.makeText(this, "Could not open article.", Toast.LENGTH_SHORT).show();
            }
        } else {
            showNoConnectionDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Manual refresh uses the same fetch as onResume, and offline it shows the dialog instead
        // of starting the polling loop.
        if (item.getItemId() == R.id.article_refresh) {
            if (isConnected()) {
                progressBar.setVisibility(View.VISIBLE);
                getDataFromServer(articlesUrl);
            } else {
                showNoConnectionDialog();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
