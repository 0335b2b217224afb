/*
 * Shows the stored article list as two scrolling lists and opens a detail screen for the tapped
 * article. On creation it reads one JSON string from private preferences and splits it by the
 * "recommended" flag into a horizontal top list and a vertical main list. Each list is bound to
 * its adapter, and a notification channel is registered. parseArticle yields parallel lists of
 * titles, image URLs and article URLs that share one index. The prepare methods turn these into
 * Blog items, and the click handlers read them again by adapter position, so the order must stay
 * aligned.
 */
package app.fenvedex.amdehaymanot.Activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fenvedex.amdehaymanot.Adapters.DataAdapterRecommendedBlog;
import app.fenvedex.amdehaymanot.Adapters.DataAdapterRegularBlog;
import app.fenvedex.amdehaymanot.R;
import app.fenvedex.amdehaymanot.databinding.ActivityMainBinding;
import app.fenvedex.amdehaymanot.models.Blog;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityArticles extends AppCompatActivity implements  DataAdapterRegularBlog.ItemClickListener,
        DataAdapterRecommendedBlog.ItemClickListener {


    ImageButton hamburgerMenu;

    private FrameLayout adContainerView;
    private AdView adView;

    private static final String AD_UNIT_ID = "ca-app-pub";
    public InterstitialAd interstitialAd;
    private ActivityMainBinding binding;
    private DrawerLayout drawerLayout;
    RecyclerView recyclerViewTop;
    RecyclerView recyclerViewMain;
    LinearLayoutManager HorizontalLayout;
    /**
     * Each holds the parallel lists from parseArticle: index 0 titles, 1 image URLs, 2 article
     * URLs; empty when nothing matched or parsing failed.
     */
    List<List<String>> topBlogs = new ArrayList<>();
    List<List<String>> mainBlogs = new ArrayList<>();
    String TAG = "mysamariatonablis";
    private AppBarConfiguration mAppBarConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_articles);

        recyclerViewTop = findViewById(R.id.recyclerviewtop);
        recyclerViewMain = findViewById(R.id.recyclerviewmain);
        SharedPreferences sharedPreferences = getSharedPreferences("DATA_PREFERENCE",
                Context.MODE_PRIVATE);
        // Defaults to an empty string when nothing is stored; parseArticle then hits a
        // JSONException and returns an empty list, so both lists show nothing.
        String event_data = sharedPreferences.getString("articles", "");
        // "1" selects recommended articles for the top row and "0" the rest for the main list; any
        // other flag value appears in neither.
        topBlogs = parseArticle(event_data, "1");
        mainBlogs = parseArticle(event_data, "0");
        initTop();
        initMain();
        createNotificationChannel();

    }
    // ---------------------------IMPLEMENT TOP CLICKS----------------------

    private void initTop() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivityArticles.this);
        recyclerViewTop.setLayoutManager(layoutManager);
        // Replaces the manager set just above, so the top row scrolls horizontally.
        HorizontalLayout = new LinearLayoutManager(MainActivityArticles.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewTop.setLayoutManager(HorizontalLayout);

        // The cast holds because PrepareTopEvents always builds an ArrayList.
        ArrayList<Blog> object = (ArrayList<Blog>) PrepareTopEvents();
        DataAdapterRecommendedBlog adapter = new DataAdapterRecommendedBlog(this, object);
        recyclerViewTop.setAdapter(adapter);
        adapter.setClickListener(this);
    }

    private List<Blog> PrepareTopEvents() {
        ArrayList<Blog> blog_list = new ArrayList<>();

        // Guards the empty result; otherwise indexes 0 and 1 are the title and image lists, equal
        // in length because parseArticle fills them together.
        if (topBlogs.size() > 0) {
            for (int i = 0; i < topBlogs.get(0).size(); ++i) {
                Blog blog = new Blog();
                blog.setTitle(topBlogs.get(0).get(i));
                blog.setImage(topBlogs.get(1).get(i));
                blog_list.add(blog);
            }
        }
        return blog_list;
    }

    // ---------------------------IMPLEMENT Main CLICKS----------------------

    private void initMain() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivityArticles.this);
        recyclerViewMain.setLayoutManager(layoutManager);
        // The same field is reused here with a vertical orientation, so the main list scrolls top
        // to bottom.
        HorizontalLayout = new LinearLayoutManager(MainActivityArticles.this, LinearLayoutManager.VERTICAL, false);
        recyclerViewMain.setLayoutManager(HorizontalLayout);

        ArrayList<Blog> object = (ArrayList<Blog>) prepareMain();
        DataAdapterRegularBlog adapter = new DataAdapterRegularBlog(this, object);
        recyclerViewMain.setAdapter(adapter);
        adapter.setClickListener(this);
    }

    private List<Blog> prepareMain() {
        ArrayList<Blog> blog_list = new ArrayList<>();

        if (mainBlogs.size() > 0) {
            for (int i = 0; i < mainBlogs.get(0).size(); ++i) {
                Blog blog = new Blog();
                blog.setTitle(mainBlogs.get(0).get(i));
                blog.setImage(mainBlogs.get(1).get(i));
                blog_list.add(blog);
            }
        }
        return blog_list;
    }

    @Override
    public void onClick(View view, int position) {
        Intent i = new Intent(getApplicationContext(), BlogDetailActivity2.class);
        i.putExtra("title", mainBlogs.get(0).get(position));
        i.putExtra("img", mainBlogs.get(1).get(position));
        i.putExtra("url", mainBlogs.get(2).get(position));
        startActivity(i);
    }

    @Override
    public void onRecClick(View view, int position) {

        Intent i = new Intent(getApplicationContext(), BlogDetailActivity2.class);
        i.putExtra("title", topBlogs.get(0).get(position));
        i.putExtra("img", topBlogs.get(1).get(position));
        i.putExtra("url", topBlogs.get(2).get(position));
        startActivity(i);
    }



    @Override
    public void onBackPressed() {
        // Back first closes an open start drawer, but only when drawerLayout is set; otherwise the
        // default back behaviour runs.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }



    /**
     * Collects articles whose "recommended" string equals the given flag, in JSON order. Any
     * JSONException, such as empty or malformed input or a missing key, is caught, and whatever
     * was gathered before it is returned.
     */
    List<List<String>> parseArticle(String array, String recommended) {
        List<List<String>> blogs = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONObject(array).getJSONArray("articles");
            List<String> blogsTop = new ArrayList<>();
            List<String> blogsMainS = new ArrayList<>();
            List<String> blogsMainSurl = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("recommended").equals(recommended)) {
                    blogsTop.add(jsonObject.getString("title"));
                    blogsMainS.add(jsonObject.getString("img_url"));
                    blogsMainSurl.add(jsonObject.getString("article_url"));
                    // The same three list objects are added again on every match, so three
                    // matching articles give blogs nine entries. Indices 0, 1 and 2 still refer to
                    // the complete title, image and url lists, which is all that callers read.
                    blogs.add(blogsTop);
                    blogs.add(blogsMainS);
                    blogs.add(blogsMainSurl);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return blogs;
    }

    void createNotificationChannel() {

        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 4 is the value of NotificationManager.IMPORTANCE_HIGH.
            int importance = 4;
            NotificationChannel channel = new NotificationChannel( getString(R.string._notification_channel_id), getString(R.string._notification_channel_name), importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Running this on every onCreate does not duplicate the channel, because an existing
            // channel id is kept.
            notificationManager.createNotificationChannel(channel);
        }
    }

}
