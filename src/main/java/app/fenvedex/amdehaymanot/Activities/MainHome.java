/*
 * Drives the app's home screen: on create it binds views, starts banner and app-open ads, the
 * navigation drawer, shortcut cards and chatbot button, asks for notification permission on
 * Android 13+, sets up Firebase messaging, then fetches recent articles. Article loading runs from
 * showShimmer through a Volley GET in fetchArticles into ParseArticlesTask, which parses the JSON
 * off the main thread with parseArticle. Back on the main thread it hides the section, fills the
 * RecyclerView or shows a tappable error text. The parsed titles, images and urls stay in allBlogs
 * so onClick can open a detail screen for the tapped row, and the app-open ad loaded in onCreate
 * is shown from onResume unless the launching intent says the splash already showed one.
 */
package app.fenvedex.amdehaymanot.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fenvedex.amdehaymanot.Activities.chat.ChatActivity;
import app.fenvedex.amdehaymanot.Adapters.DataAdapterRegularBlog2;
import app.fenvedex.amdehaymanot.R;
import app.fenvedex.amdehaymanot.models.Blog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the article list's row listener, with taps arriving in onClick, and as the drawer's
 * item listener, with picks arriving in onNavigationItemSelected.
 */
public class MainHome extends AppCompatActivity implements DataAdapterRegularBlog2.ItemClickListener, NavigationView.OnNavigationItemSelectedListener {

    private static final String APP_OPEN_AD_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String BANNER_AD_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    private static final String TAG = "MainHome";
    /**
     * Read from a string resource in onCreate; it must be set before fetchArticles first runs.
     */
    private String articlesUrl;
    /**
     * Matched in onRequestPermissionsResult to tell the notification request apart from any other
     * permission result.
     */
    private static final int REQUEST_CODE_NOTIFICATION_PERMISSION = 101;
    /**
     * Appended to the share text built in shareAppLink.
     */
    private static final String APP_URL = "https://play.google.com/store/apps/details?id=app.fenvedex.amdehaymanot";



    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private RecyclerView articlesRecyclerView;
    private TextView noArticlesText;
    private LinearLayout shimmerContainer;
    private ShimmerFrameLayout shimmerFrameLayout;
    private ImageView chatbotImage;
    private LinearLayout studyCard;
    private LinearLayout resourceCard;
    private LinearLayout progressCard;
    private LinearLayout bookmarkCard;
    private FrameLayout adContainerView;
    private TextView RecentArticles;
    private TextView recentArticlesTextView;
    /**
     * Created in code by initializeComponents rather than found in the layout; loadAdaptiveBanner
     * attaches it to adContainerView.
     */
    private AdView adView;

    /**
     * Holds the last successful parse as three parallel lists in the order titles, images, urls;
     * onClick reads a row's values from the same index in each.
     */
    private List<List<String>> allBlogs = new ArrayList<>();
    private AlertDialog noConnectionDialog;
    /**
     * Non-null only between a successful load and the ad being shown, dismissed, failing to show
     * or the activity being destroyed.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * Created lazily by the first fetchArticles call and reused for retries; onDestroy stops it.
     */
    private RequestQueue requestQueue;
    /**
     * Kept in a field so setupFirebase registers it only once and onDestroy can unregister the
     * same instance.
     */
    private FirebaseInAppMessagingClickListener inAppClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home);
        // Must come before loadContent, because fetchArticles builds its request from this value.
        articlesUrl = getString(R.string.articles_url);
        // Runs first because every later setup step uses the view fields it fills, and setupAds
        // needs the AdView it creates.
        initializeComponents();
        setupAds();
        setupNavigation();
        setupUI();
        checkPermissions();
        setupFirebase();

        // Comes after setupUI so the shimmer placeholders already exist when showShimmer makes
        // them visible.
        loadContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Fires on every resume, including the first one right after onCreate.
        FirebaseInAppMessaging.getInstance().triggerEvent("app_resume");

        // if splash didn't already show app open ad
        if (!getIntent().getBooleanExtra("wasAdShownInSplash", false)) {
            // The ad loads asynchronously, so if the load started in onCreate has not finished by
            // this resume nothing is shown; a later resume shows it once it is ready.
            showAdIfLoaded();
        }

    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            // Detaches the banner from its container before destroying it, so the container holds
            // no destroyed view.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView.destroy();
        }
        if (appOpenAd != null) {
            appOpenAd = null;
        }
        if (noConnectionDialog != null && noConnectionDialog.isShowing()) {
            noConnectionDialog.dismiss();
        }
        if (requestQueue != null) {
            // Stops the queue's dispatchers so no further article requests are processed after the
            // activity is gone.
            requestQueue.stop();
        }
        if (inAppClickListener != null) {
            FirebaseInAppMessaging.getInstance().removeClickListener(inAppClickListener);
        }
        super.onDestroy();
    }
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every startActivity call in this activity goes through here, so cards, drawer items, the
        // chatbot button and the share chooser all open with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void initializeComponents() {
        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
        articlesRecyclerView = findViewById(R.id.recyclerviewmain);
        noArticlesText = findViewById(R.id.empty_view);

        shimmerContainer = findViewById(R.id.shimmer_container);
        shimmerFrameLayout = findViewById(R.id.shimmer_placeholder);
        studyCard = findViewById(R.id.study_card);
        resourceCard = findViewById(R.id.resource_card);
        progressCard = findViewById(R.id.progress_card);
        bookmarkCard = findViewById(R.id.bookmark_card);
        adContainerView = findViewById(R.id.ad_container);
        chatbotImage = findViewById(R.id.chatbot);
        recentArticlesTextView = findViewById(R.id.RecentArticles);

        // Initialize AdView
        adView = new AdView(this);

    }

    private void setupAds() {
        // The completion callback does nothing; the banner and app-open loads below start without
        // waiting for it.
        MobileAds.initialize(this, initializationStatus -> {
            // AdMob initialization complete
        });

        // The network is checked only here in onCreate; when offline, the banner container is
        // hidden and no ad is requested again during this activity's lifetime.
        if (isNetworkAvailable()) {
            loadAdaptiveBanner();
            // Open ad: only load if splash didn't already show it
            if (!getIntent().getBooleanExtra("wasAdShownInSplash", false)) {
                loadOpenAppAd();
            }
        } else {
            if (adContainerView != null) {
                adContainerView.setVisibility(View.GONE);
            }
        }
    }
    private void setupNavigation() {
        setSupportActionBar(toolbar);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Syncs the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);
    }

    private void setupUI() {
        articlesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        inflateShimmerPlaceholders();
        setCardViewListeners();
        setupChatbot();
    }

    private void checkPermissions() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= 33) { // Android 13+
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        REQUEST_CODE_NOTIFICATION_PERMISSION
                );
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_NOTIFICATION_PERMISSION) {
            // An empty grantResults array means the request was interrupted, so that case is
            // treated like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // This runs setupFirebase again, so the topic subscription happens once the
                // permission exists. The in-app trigger runs again as well; the click listener is
                // registered only once.
                setupFirebase();
            }
        }
    }

    private void setupFirebase() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            // Below API 33 notifications need no runtime grant, so the topic subscription goes
            // ahead without a check.
            boolean hasNotificationPermission = Build.VERSION.SDK_INT < 33 ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                            == PackageManager.PERMISSION_GRANTED;
            if (hasNotificationPermission) {
                FirebaseMessaging.getInstance().subscribeToTopic("all")
                        .addOnCompleteListener(task -> task.isSuccessful());
            }
            FirebaseInAppMessaging.getInstance().triggerEvent("app_start");
            // setupFirebase can run twice, from onCreate and after a permission grant; this guard
            // keeps a second click listener from being added.
            if (inAppClickListener == null) {
                inAppClickListener = (inAppMessage, action) -> {
                    showCustomInAppMessage(inAppMessage);
                };
                FirebaseInAppMessaging.getInstance().addClickListener(inAppClickListener);
            }
            // The token request's outcome is ignored here, just like the subscription's.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> task.isSuccessful());
        }
    }



    private void loadAdaptiveBanner() {

        // Three cases: the AdView is still unattached, so attach it and load; it is already
        // attached, so just show the container; or a view is missing, so hide the container.
        if (adContainerView != null && adView != null && adView.getParent() == null) {
            adContainerView.addView(adView);
            // The unit id and size must be set before loadAd, because the AdView reads them when
            // the request starts.
            adView.setAdUnitId(BANNER_AD_ID);
            adView.setAdSize(getAdSize());
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The container is revealed only after an ad actually arrives, and hidden
                    // again if loading fails.
                    adContainerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    adContainerView.setVisibility(View.GONE);
                }
            });
        } else if (adContainerView != null && adView != null && adView.getParent() != null) {
            // If ad is already loaded and added, just ensure visibility
            Log.d(TAG, "Banner ad already in container. Ensuring visibility.");
            adContainerView.setVisibility(View.VISIBLE);
        } else {
            // Reached only when the container or the AdView is null.
            if (adContainerView != null) adContainerView.setVisibility(View.GONE);
            Log.e(TAG, "Ad container or AdView is null, cannot load banner ad.");
        }
    }

    private AdSize getAdSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int adWidthPixels = displayMetrics.widthPixels;
        // Converts the screen width from pixels to dp for the adaptive size: for example 1080 px
        // at density 2.75 gives 392.7, truncated to 392 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadOpenAppAd() {
        AppOpenAd.load(
                this,
                APP_OPEN_AD_ID,
                new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        // Stored so showAdIfLoaded can show it on a later onResume.
                        appOpenAd = ad;
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        appOpenAd = null;
                    }
                }
        );
    }
    private void showAdIfLoaded() {
        // Stops an ad from being shown over an activity that is closing, and drops the loaded ad.
        if (isFinishing() || isDestroyed()) {
            appOpenAd = null;
            return;
        }


        if (appOpenAd != null) {
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Cleared after use so the same ad is never shown twice; loadOpenAppAd is
                    // called only from setupAds in onCreate, so this activity instance shows at
                    // most one app-open ad.
                    appOpenAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    appOpenAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {

                }
            });
            // Shows the ad over this activity; the callbacks above clear the field once it closes
            // or fails.
            appOpenAd.show(this);
        }
    }

    private void loadContent() {
        // Starts the placeholder animation before the request so the user sees loading until
        // ParseArticlesTask finishes.
        showShimmer();
        fetchArticles();
    }

    /**
     * One Volley queue serves every call, including retries from the error text, and stops at
     * destroy. The response is parsed off the main thread by ParseArticlesTask.
     */
    private void fetchArticles() {
        JsonObjectRequest articlesRequest = new JsonObjectRequest(Request.Method.GET, articlesUrl, null,
                response -> {
                    // The JSONObject is turned back into a string so the background task can
                    // reparse it without touching the main thread's object.
                    if (response != null) {
                        new ParseArticlesTask().execute(response.toString());
                    } else {
                        handleArticleError();
                    }
                }, error -> {
            handleArticleError();
        });
        // Reuses one queue, so taps on the error text do not create a new queue each time.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(articlesRequest);
    }

    /**
     * Returns three equal-length lists (titles, images, urls) for at most the first four rows, a
     * single "Hide-True" title when the first row carries that flag, or null when the JSON has no
     * readable "values" array.
     */
    private List<List<String>> parseArticle(String json) {
        List<String> titles = new ArrayList<>();
        List<String> images = new ArrayList<>();
        List<String> urls = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing "values" key throws JSONException, which the outer catch turns into a null
            // result.
            JSONArray values = jsonObject.getJSONArray("values");

            // Check for "Hide-True" only in the first row
            if (values.length() > 0) {
                JSONArray firstRow = values.getJSONArray(0);
                // For example, a first row with seven cells whose seventh cell is "hide-true"
                // matches, because the check ignores case. The method then returns titles
                // ["Hide-True"] with empty image and url lists.
                if (firstRow.length() > 6 && "Hide-True".equalsIgnoreCase(firstRow.getString(6))) {
                    titles.add("Hide-True");
                    List<List<String>> allData = new ArrayList<>();
                    allData.add(titles);
                    allData.add(images);
                    allData.add(urls);
                    return allData;
                }
            }

            // Reads at most four rows; for example, ten rows give four entries and two rows give
            // two.
            for (int i = 0; i < Math.min(4, values.length()); i++) {
                // This read sits outside the inner try, so a row that is not an array fails the
                // whole parse with null instead of adding a blank entry.
                JSONArray row = values.getJSONArray(i);
                try {
                    // Missing cells default to empty strings; for example, a row of length 5 gives
                    // a title from index 2, a url from index 4 and an empty image.
                    String title = row.length() > 2 ? row.getString(2) : "";
                    String url = row.length() > 4 ? row.getString(4) : "";
                    String image = row.length() > 5 ? row.getString(5) : "";
                    titles.add(title);
                    images.add(image);
                    urls.add(url);
                } catch (JSONException e) {
                    // Adds blanks on a bad cell so the three lists stay the same length and row
                    // indexes stay aligned.
                    titles.add("");
                    images.add("");
                    urls.add("");
                }
            }

            List<List<String>> allData = new ArrayList<>();
            allData.add(titles);
            allData.add(images);
            allData.add(urls);
            return allData;
        } catch (JSONException e) {
            return null;
        }
    }



    private void updateRecyclerView(List<List<String>> allData) {

        // Requires a non-empty titles list; an empty "values" array shows the no-articles text
        // instead of an empty list.
        if (allData != null && !allData.isEmpty() && allData.get(0) != null && !allData.get(0).isEmpty()) {
            noArticlesText.setVisibility(View.GONE);
            articlesRecyclerView.setVisibility(View.VISIBLE);
            recentArticlesTextView.setVisibility(View.VISIBLE);
            // A new adapter is built on each call, replacing any earlier one.
            ArrayList<Blog> blogs = prepareAllBlogs(allData);
            DataAdapterRegularBlog2 adapter = new DataAdapterRegularBlog2(this, blogs);
            articlesRecyclerView.setAdapter(adapter);
            adapter.setClickListener(this);
        } else {
            noArticlesText.setVisibility(View.VISIBLE);
            articlesRecyclerView.setVisibility(View.GONE);
            recentArticlesTextView.setVisibility(View.GONE);
        }
    }


    /**
     * Builds one Blog per index from the titles and images only; urls are not copied onto Blog but
     * read from allBlogs in onClick.
     */
    private ArrayList<Blog> prepareAllBlogs(List<List<String>> allData) {
        ArrayList<Blog> blogs = new ArrayList<>();
        if (allData == null || allData.size() < 3) {
            return blogs;
        }
        List<String> titles = allData.get(0);
        List<String> images = allData.get(1);
        List<String> urls = allData.get(2);
        // The shortest list bounds the loop; parseArticle keeps all three the same length, so
        // every row becomes a Blog at the same index as in allBlogs.
        int maxDataSize = Math.min(titles.size(), Math.min(images.size(), urls.size()));
        for (int i = 0; i < maxDataSize; i++) {
            try {
                Blog blog = new Blog();
                blog.setTitle(titles.get(i));
                blog.setImage(images.get(i));
                blogs.add(blog);
            } catch (IndexOutOfBoundsException e) {
            }
        }
        return blogs;
    }


    private void setupChatbot() {
        chatbotImage.setOnClickListener(v -> startActivity(new Intent(MainHome.this, ChatActivity.class)));
        // Starts the bounce animation once when the screen is set up.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fabbounce);
        chatbotImage.startAnimation(animation);
    }

    private void setCardViewListeners() {
        // Each card opens one fixed activity through launchActivity, which picks up the fade
        // transition from the startActivity override.
        studyCard.setOnClickListener(v -> launchActivity(MainActivity.class));
        resourceCard.setOnClickListener(v -> launchActivity(ProfileActivity.class));
        progressCard.setOnClickListener(v -> launchActivity(ArticlesMainActivity.class));
        bookmarkCard.setOnClickListener(v -> launchActivity(SettingsActivity.class));
    }

    private void launchActivity(Class<?> activityClass) {
        Intent intent = new Intent(MainHome.this, activityClass);
        startActivity(intent);
    }

    private void inflateShimmerPlaceholders() {
        // Clears old placeholders first, so calling this again never stacks more than seven.
        shimmerContainer.removeAllViews();
        int shimmerItemCount = 7;
        for (int i = 0; i < shimmerItemCount; i++) {
            View shimmerPlaceholder = getLayoutInflater().inflate(R.layout.shimmer_placeholder, shimmerContainer, false);
            shimmerContainer.addView(shimmerPlaceholder);
        }
    }

    private void showShimmer() {
        shimmerFrameLayout.startShimmer();
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        shimmerContainer.setVisibility(View.VISIBLE);
        articlesRecyclerView.setVisibility(View.GONE);
        noArticlesText.setVisibility(View.GONE);
        recentArticlesTextView.setVisibility(View.GONE);
    }

    private void hideShimmer() {
        // Stops the animation as well as hiding it, so it does not keep running out of sight.
        shimmerFrameLayout.stopShimmer();
        shimmerFrameLayout.setVisibility(View.GONE);
        shimmerContainer.setVisibility(View.GONE);
    }

    /**
     * Used for network failures and for null parse results; the error text it shows doubles as a
     * retry button.
     */
    private void handleArticleError() {
        hideShimmer();
        showError();
        recentArticlesTextView.setVisibility(View.GONE);
    }

    /**
     * Used when the data carries the hide flag: the whole section disappears with no error or
     * empty text.
     */
    private void hideArticlesSection() {
        hideShimmer();
        recentArticlesTextView.setVisibility(View.GONE);
        articlesRecyclerView.setVisibility(View.GONE);
        noArticlesText.setVisibility(View.GONE);
    }

    private void showError() {
        articlesRecyclerView.setVisibility(View.GONE);
        noArticlesText.setVisibility(View.VISIBLE);
        // The font is loaded from assets again on every error display.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "robotoregular.ttf");
        noArticlesText.setTypeface(typeface);
        noArticlesText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // A retry calls fetchArticles directly without showShimmer, so the error text stays
        // visible until the new response is handled; this is the only place the no-articles text
        // gets a click listener.
        noArticlesText.setOnClickListener(v -> fetchArticles());
        recentArticlesTextView.setVisibility(View.GONE);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_change_language) {
            launchLanguageSelector();
        } else if (id == R.id.nav_about_us) {
            launchAboutUs();
        } else if (id == R.id.nav_privacy_policy) {
            launchPrivacyPolicy();
        } else if (id == R.id.action_share_thisapp) {
            // Sharing returns early and leaves the drawer open; every other item, including
            // unmatched ids, falls through to close it.
            shareAppLink();
            // don't close the drawer immediately
            return true;
        }
        drawerLayout.closeDrawer(navigationView);
        return true;
    }

    private void shareAppLink() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The text joins a fixed invitation line, a message line and the store link from APP_URL.
        sendIntent.putExtra(Intent.EXTRA_TEXT,"Invitation to Amde Haymanot\n\n" +
                "\u12a6\u122d\u1276\u12f6\u12ad\u1233\u12ca \u1275\u121d\u1205\u122d\u1276\u127d\u1295\u1293 \u1218\u120d\u1236\u127d\u1295 \u1260\u12da\u1205 \u1290\u133b App \u12a5\u1295\u12f2\u1320\u1240\u1219 \u130d\u1265\u12e3\u12ec\u1295 \u12a0\u1235\u1270\u120b\u120d\u134b\u1208\u1201\u1362" +
                ": "+APP_URL
        );
        sendIntent.setType("text/plain");

        // A null chooser title leaves the system's default title.
        Intent shareIntent = Intent.createChooser(sendIntent,null);
        startActivity(shareIntent);
    }
    private void launchLanguageSelector() {
        Intent intent = new Intent(MainHome.this, LanguageSelectorActivity.class);
        // The selector screen receives force_selection set to true.
        intent.putExtra("force_selection", true);
        startActivity(intent);
    }

    private void launchAboutUs() {
        Intent intent = new Intent(MainHome.this, Aboutus.class);
        startActivity(intent);
    }

    private void launchPrivacyPolicy() {
        Intent intent = new Intent(MainHome.this, ActivityWebview.class);
        // Passes a local asset page under the keyHTML key to the web view activity.
        intent.putExtra("keyHTML", "file:///android_asset/privacypolicy.html");
        startActivity(intent);
    }

    private void showCustomInAppMessage(InAppMessage inAppMessage) {
        // Builds the dialog inside runOnUiThread, so views are created on the main thread whatever
        // thread the click listener runs on.
        runOnUiThread(() -> {
            // Skips the dialog if the activity is closing, because showing a dialog on a finished
            // activity fails.
            if (isFinishing() || isDestroyed()) return;

            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_inapp_message);
            // Replaces the dialog window's default background with a transparent one, leaving only
            // the layout's own drawing around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView messageTitle = dialog.findViewById(R.id.message_title);
            TextView messageBody = dialog.findViewById(R.id.message_body);
            ImageView messageImage = dialog.findViewById(R.id.message_image);
            Button dismissButton = dialog.findViewById(R.id.dismiss_button);

            // Falls back to fixed placeholder text when the message has no title, and below when
            // it has no body.
            messageTitle.setText(inAppMessage.getTitle() != null
                    ? inAppMessage.getTitle().getText()
                    : "Default Title");

            messageBody.setText(inAppMessage.getBody() != null
                    ? inAppMessage.getBody().getText()
                    : "Default Body");

            // Show the image only when the message has one
            if (inAppMessage.getImageUrl() != null
                    && !inAppMessage.getImageUrl().isEmpty()) {

                messageImage.setVisibility(View.VISIBLE);

                // Glide loads the image asynchronously into the view, which is made visible first
                // so the image appears when ready.
                Glide.with(this)
                        .load(inAppMessage.getImageUrl())
                        .into(messageImage);

            } else {
                messageImage.setVisibility(View.GONE);
            }

            dismissButton.setOnClickListener(v -> dialog.dismiss());

            // The dialog can be closed with back or an outside tap as well as with the dismiss
            // button.
            dialog.setCancelable(true);
            dialog.show();
        });
    }


    @Override
    public void onClick(View view, int position) {
        // Ignores taps until allBlogs holds three lists long enough for this position, for example
        // before the first parse or when a row index is out of range.
        if (allBlogs == null || allBlogs.size() < 3 || allBlogs.get(0) == null || allBlogs.get(1) == null || allBlogs.get(2) == null || position < 0 || position >= allBlogs.get(0).size() || position >= allBlogs.get(1).size() || position >= allBlogs.get(2).size()) {
            return;
        }
        Intent intent = new Intent(MainHome.this, BlogDetailActivity.class);
        // Reads the same index from the titles, images and urls lists; prepareAllBlogs kept the
        // adapter's row order identical to allBlogs.
        intent.putExtra("title", allBlogs.get(0).get(position));
        intent.putExtra("img", allBlogs.get(1).get(position));
        intent.putExtra("url", allBlogs.get(2).get(position));
        startActivity(intent);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, as in airplane mode, counts as offline.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    /**
     * Inner class, so it can call the activity's parse and view methods; doInBackground runs on a
     * worker thread and onPostExecute on the main thread.
     */
    private class ParseArticlesTask extends AsyncTask<String, Void, List<List<String>>> {
        /**
         * Starts false for each task instance, since a new task is created per response.
         */
        private boolean hideContent = false;
        @Override
        protected List<List<String>> doInBackground(String... strings) {
            if (strings != null && strings.length != 0 && strings[0] != null) {
                return parseArticle(strings[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<List<String>> allData) {
            super.onPostExecute(allData);
            // Check if the "Hide-True" marker was found
            if (allData != null && !allData.isEmpty() && !allData.get(0).isEmpty() && "Hide-True".equals(allData.get(0).get(0))) {
                hideContent = true;
            }

            // Only parseArticle's hide branch produces a first title that is exactly "Hide-True",
            // so for example a flagged sheet hides the section instead of listing it.
            if (hideContent) {
                hideArticlesSection();
            } else if (allData != null) {
                // Stores the result before updating the list so onClick reads the same data the
                // adapter shows.
                allBlogs = allData;
                updateRecyclerView(allBlogs);
            } else {
                handleArticleError();
            }
            // Runs on every path because updateRecyclerView does not stop the shimmer itself; on
            // the other paths it repeats a stop already done.
            hideShimmer();
        }
    }
}
