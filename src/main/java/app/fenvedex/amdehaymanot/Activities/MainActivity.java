/*
 * Shows a two-level list of topic headers and topics built in code, opens the chosen topic's
 * bundled HTML asset in ActivityWebview, and hosts an adaptive banner ad. onCreate sets up the
 * action bar and starts the ads SDK and the banner load. It then runs prepareListData, which fills
 * the header list, the topic map and the filename map, and builds the adapter from the first two.
 * handleChildClick later reads the filename map with the same header/position keys. The banner
 * view, its container, and the retry handler and runnable are fields shared by the loading code,
 * the no-fill retry and the lifecycle callbacks that pause, resume and tear them down. Starting
 * activities and finishing this one both play a fade transition.
 */
package app.fenvedex.amdehaymanot.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.fenvedex.amdehaymanot.Adapters.ExpandableListAdapter;
import app.fenvedex.amdehaymanot.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Entry screen of the topic browser; it owns the list data, the banner ad and the options menu.
 */
public class MainActivity extends AppCompatActivity {

    private ExpandableListAdapter listAdapter;
    private ExpandableListView expListView;
    /**
     * Header titles in display order; a header's index here is the group position the list reports
     * and the index prepareListData uses in its get(n) calls.
     */
    private List<String> listDataHeader;
    /**
     * Maps each header title to its topic titles in insertion order and is handed as-is to the
     * adapter, so a header's list order is the on-screen child order.
     */
    private HashMap<String, List<String>> listDataChild;
    /**
     * Maps "header/childIndex" to an asset base name without the .html extension, e.g. the first
     * header plus "/0" maps to "haymanot".
     */
    private HashMap<String, String> htmlFileMap;
    /**
     * Used only by shareAppLink as the text that is sent.
     */
    private static final String APP_URL = "https://play.google.com/store/apps/details?id=app.fenvedex.amdehaymanot";

    private AdView mAdView;
    private FrameLayout adViewContainer;
    /**
     * Created lazily on the first no-fill failure, reused for every later retry, and cleared of
     * pending posts in onDestroy.
     */
    private Handler adHandler;
    private Runnable adRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The action bar title and the ad load are set up before the list; the banner container is
        // found by id in the same content view set just above.
        setupActionBar();
        initializeMobileAds();
        loadAdaptiveBannerAd();

        expListView = findViewById(R.id.lvExp);
        // Must run before the adapter is built, because the adapter receives listDataHeader and
        // listDataChild and they stay null until this call.
        prepareListData();

        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);

        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Holds the last expanded group, with -1 meaning none yet; expanding group 3 after
            // group 1 collapses group 1, so at most one group stays open.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousGroup) {
                    expListView.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;
            }
        });

        expListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            handleChildClick(groupPosition, childPosition);
            // Returning true marks the click as handled by this listener.
            return true;
        });
    }

    private void setupActionBar() {
        TextView titleTextView = new TextView(this);
        titleTextView.setText("ኦርቶዶክሳዊ ትምህርቶች");
        titleTextView.setTextSize(22);
        titleTextView.setTextColor(Color.WHITE);
        // The title font comes from the app's assets, so the custom title depends on jiret.ttf
        // being bundled.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "jiret.ttf");
        titleTextView.setTypeface(typeface, Typeface.BOLD);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // setDisplayOptions replaces all display flags, so only the custom view shows; the
            // default title and home flags are cleared.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(titleTextView);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * A small three-argument callback type so the child-adding lambda below can be called by name.
     */
    private interface ChildAdder {
        void addChild(String parent, String child, String filename);
    }

    private void prepareListData() {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        htmlFileMap = new HashMap<>();

        // computeIfAbsent creates a header's topic list on its first topic. The new topic's index
        // is the list size minus one after the add, so a header's first topic gets 0. For example,
        // "egziabhertwo", the third topic under header 1, is stored under that header plus "/2".
        ChildAdder addChild = (parent, child, filename) -> {
            List<String> list = listDataChild.computeIfAbsent(parent, k -> new ArrayList<>());
            list.add(child);
            htmlFileMap.put(parent + "/" + (list.size() - 1), filename); // keyed by header and position, since topic titles can repeat
        };

        // Headers
        listDataHeader.add("ትምህርተ ሃይማኖት");
        // Headers are referred to below only by index, so reordering these lines moves every topic
        // block under a different title. The titles are map keys, so two identical headers would
        // share one topic list.
        listDataHeader.add("ነገረ መለኮት");
        listDataHeader.add("ትምህርተ ድኅነት");
        listDataHeader.add("አዕማደ ምሥጢራት");
        listDataHeader.add("ነገረ ክርስቶስ");
        listDataHeader.add("ክብረ ቅድስት ድንግል ማርያም");
        listDataHeader.add("ክብረ ቅዱሳን");
        listDataHeader.add("ክብረ መላእክተ ቅዱሳን");
        listDataHeader.add("ቤተ ክርስቲያንና ዓለም አቀፍ ጉባኤያት");
        listDataHeader.add("ምሥጢራተ ቤተክርስትያን");
        listDataHeader.add("ታቦት በሐዲስ ኪዳን");
        listDataHeader.add("መጽሐፍ ቅዱስ");
        listDataHeader.add("አዋልድ መጽሐፍት፣ ትውፊት");
        listDataHeader.add("ክብረ ቅዱስ መስቀል");
        listDataHeader.add("ልዩ ልዩ ትምህርቶች");

        // Topics under each header, with the HTML asset name of each
        addChild.addChild(listDataHeader.get(0), "እምነት እና ሃይማኖት", "haymanot");
        addChild.addChild(listDataHeader.get(0), "አንዲት እምነት/ሃይማኖት", "anditemnet");
        addChild.addChild(listDataHeader.get(0), "ኦርቶዶክስ ተዋሕዶ", "orthodox");
        addChild.addChild(listDataHeader.get(0), "የእውቀት እምነትና የእውነት እምነት", "emnetewket");
        addChild.addChild(listDataHeader.get(0), "ዶግማ እና ቀኖና", "dogma");
        addChild.addChild(listDataHeader.get(0), "ቅዱስ ትውፊት", "twfit");

        addChild.addChild(listDataHeader.get(1), "ሀልዎተ እግዚአብሔር", "egziabher");
        addChild.addChild(listDataHeader.get(1), "ምሥጢረ ኩነት አምላካዊ", "mistrekunet");
        addChild.addChild(listDataHeader.get(1), "ባህርያተ እግዚአብሔር", "egziabhertwo");
        addChild.addChild(listDataHeader.get(1), "የእግዚአብሔር አንድነትና ሶስትነት (ምስጢረ ሥላሴ)", "Trinity");
        addChild.addChild(listDataHeader.get(1), "የመንፈስ ቅዱስ መለኮታዊ ክብር", "menfesone");

        addChild.addChild(listDataHeader.get(2), "ድኅነት ማለት ምን ማለት ነው?", "dhnetand");
        addChild.addChild(listDataHeader.get(2), "ሰው የዳነው እንዴት ነው?", "dhnethulet");
        addChild.addChild(listDataHeader.get(2), "ሰው ለመዳን ምን ያስፈልገዋል?", "dhnetsost");
        addChild.addChild(listDataHeader.get(2), "የእያንዳንዱ ሰው ድኅነት በራሱ ላይ የተመሠረተ ስለ መሆኑ", "dhnetarat");
        addChild.addChild(listDataHeader.get(2), "ኦርቶዶክሳዊ የድኅነት ትምህርት(ድነናል ፥ እየዳንን ነው ፥ እንድናለን)", "orthodoxsalivation");

        addChild.addChild(listDataHeader.get(3), "አምስቱ አዕማደ ምስጢራት- መግቢያ", "aemademistratintroduction");
        // "Trinity" is also the asset for a topic under header 1. Because keys use header and
        // position, both entries open the same file without clashing.
        addChild.addChild(listDataHeader.get(3), "ምሥጢረ ሥላሴ", "Trinity");
        addChild.addChild(listDataHeader.get(3), "ምሥጢረ ሥጋዌ", "flesh");
        addChild.addChild(listDataHeader.get(3), "ምሥጢረ ጥምቀት", "babtism");
        addChild.addChild(listDataHeader.get(3), "ምሥጢረ ቁርባን", "qurban");
        addChild.addChild(listDataHeader.get(3), "ምሥጢረ ትንሣኤ ሙታን", "tinsae");

        addChild.addChild(listDataHeader.get(4), "የነገረ ክርስቶስ መግቢያ Christology", "negerekrstosmegbiya");
        addChild.addChild(listDataHeader.get(4), "ነገረ ተዋሕዶ Miaphysitism", "negrekrsistosnegeretewahido");
        addChild.addChild(listDataHeader.get(4), "አንድ ባህርይ One incarnate Nature", "negrekrsistosandibhari");
        addChild.addChild(listDataHeader.get(4), "ኢየሱስ ክርስቶስ ማን ነው?", "whojesus");
        addChild.addChild(listDataHeader.get(4), "የክርስቶስ የማስታረቅ አገልግሎት", "astaraki");
        addChild.addChild(listDataHeader.get(4), "ወደ አምላኬና ወደ አምላካችሁ[ዮሐ  20:17]", "wedeamlake");
        addChild.addChild(listDataHeader.get(4), "ከእኔ አብ ይበልጣል [ዮሐ 14:27]", "abkene");
        addChild.addChild(listDataHeader.get(4), "አምላኬ አምላኬ ለምን ተውከኝ[ማቴ 27:46]", "amlakeamlake");
        addChild.addChild(listDataHeader.get(4), "የኢየሱስ ክርስቶስ አምላክና አባት[ኤፌ 1:3]", "amlaknaabat");
        addChild.addChild(listDataHeader.get(4), "በኔ በቀር ወደ አብ የሚመጣ የለም[ዮሐ 14:6]", "kenebeqer");
        addChild.addChild(listDataHeader.get(4), "ስለ እኛ የሚማልደው[ሮሜ 8:34]", "yemimaldew");
        addChild.addChild(listDataHeader.get(4), "ስለ እነርሱ ሊያማልድ [ዕብ 7:24]", "limald");
        addChild.addChild(listDataHeader.get(4), "ከአብ ዘንድ ጠበቃ አለን [1ኛ ዮሐ 2:1]", "tebeqa");
        addChild.addChild(listDataHeader.get(4), "የአዲስ ኪዳን መካከለኛ [1ኛ ጢሞ 2:5]", "mekakelena");
        addChild.addChild(listDataHeader.get(4), "ፀሎትና ምልጃን አቀረበ [ዕብ 5:7]", "tselotnamilja");
        addChild.addChild(listDataHeader.get(4), "ስለ እኛ አሁን ይታይ ዘንድ [ዕብ 9:24]", "ahunyitayzend");
        addChild.addChild(listDataHeader.get(4), "ክርስቶስን እንደግል አዳኝ አድርገህ ተቀበለው?", "yegl");

        addChild.addChild(listDataHeader.get(5), "የእመቤታችን ንጽሕናዋና ቅድስናዋ ", "maryamhulet");
        addChild.addChild(listDataHeader.get(5), "ነገረ ጥንተ አብሶ/ ድቀተ ባህርይ እና እመቤታችን", "maryamtinteabiso");
        addChild.addChild(listDataHeader.get(5), "የእመቤታችን ዘላለማዊ ድንግልና ", "maryamsost");
        addChild.addChild(listDataHeader.get(5), "እመቤታችን የአምላክ እናትነት (ወላዲተ አምላክ)", "maryamarat");
        addChild.addChild(listDataHeader.get(5), "እጮኛ : ሳይገናኙ [ማቴ1፥18]", "maryamamst");
        addChild.addChild(listDataHeader.get(5), "የበኩር ልጇን እስክትወልድ ድረስ[ማቴ1:25]", "maryamsdst");
        addChild.addChild(listDataHeader.get(5), "ወንድሞቹና እህቶቹ [ማቴ13:55]", "maryamsebat");
        addChild.addChild(listDataHeader.get(5), "የእመቤታችን አማላጅነቷ", "maryamsmnt");
        addChild.addChild(listDataHeader.get(5), "አንቺ ሴት ከአንቺ ጋር ምን አለኝ[ዮሐ2:4", "maryamzetegn");
        addChild.addChild(listDataHeader.get(5), "ድንግል ማርያም በመጽሐፍ ቅዱስ", "maryamasr");
        addChild.addChild(listDataHeader.get(5), "ዕረፍቷ፣ ትንሣኤዋና ዕርገቷ ", "maryamasraand");
        addChild.addChild(listDataHeader.get(5), "ቤተ ክርስትያን ስለ ድንግል ማርያም ለምን ታስተምራለች? ", "maryamasrahulet");
        addChild.addChild(listDataHeader.get(5), "ለምን ኪዳነ ምህረት ትባላለች?", "maryamasrasost");
        addChild.addChild(listDataHeader.get(5), "ሴቲቱ ማን ናት?[ራእይ 12፡1]", "maryamsettumanat");

        addChild.addChild(listDataHeader.get(6), "ነገረ ቅዱሳን: ለምን ስለቅዱሳን እንማራለን?", "negereone");
        addChild.addChild(listDataHeader.get(6), "የባህሪ ቅድስና የጸጋ ቅድስና", "negeretwo");
        addChild.addChild(listDataHeader.get(6), "ቤተክርስቲያን ቅዱሳን የምትላቸው እነማንን ነው?", "negeretree");
        addChild.addChild(listDataHeader.get(6), "የቅዱሳኑ ክብራቸው በቤተክርስቲያን", "negerefour");
        addChild.addChild(listDataHeader.get(6), "አማላጅነታቸው በአጸደ ሥጋ", "negerefive");
        addChild.addChild(listDataHeader.get(6), "አማላጅነታቸው በአጸደ ነፍስ", "negeresix");
        addChild.addChild(listDataHeader.get(6), "ያልሞተ ውሻ ከሞተ አንበሳ ይሻላል[መክ 9:4]", "negereseven");

        addChild.addChild(listDataHeader.get(7), "ነገረ መላአክት", "melaektneger");
        addChild.addChild(listDataHeader.get(7), "የቅዱሳን መላእክት አማላጅነት", "melaektamalajnet");
        addChild.addChild(listDataHeader.get(7), "ስግደት ለቅዱሳን መላእክት ", "melaektsgdet");
        addChild.addChild(listDataHeader.get(7), "እንዳታደርገው ተጠንቀቅ ‹‹አትስገድልኝ››ራእ19፥10", "melaektnosgdet");

        addChild.addChild(listDataHeader.get(8), "የቤተክርስቲያን ትርጉም", "betekrstyanand");
        addChild.addChild(listDataHeader.get(8), "አሐቲ ቤተክርስቲያን", "churchahati");
        addChild.addChild(listDataHeader.get(8), "የአማናዊት ቤተክርስቲያን ምስጢራዊ ስያሜዎች", "churchamanawit");
        addChild.addChild(listDataHeader.get(8), "ቤተክርስቲያን በዘመነ ሐዋርያት", "betekrstyanhulet");
        addChild.addChild(listDataHeader.get(8), "ጉባኤ ኒቂያ", "nikiya");
        addChild.addChild(listDataHeader.get(8), "ጉባኤ ቁስጥንጥንያ", "kustentiniya");
        addChild.addChild(listDataHeader.get(8), "ጉባኤ ኤፌሶን", "efeson");
        addChild.addChild(listDataHeader.get(8), "ጉባኤ ኬልቄዶንና የአባቶች ተጋድሎ", "kelqedon");
        addChild.addChild(listDataHeader.get(8), "እውነተኛው የቤተ ክርስቲያን ድምፅ የትኛው ነው?", "churchwhoisthevoice");

        // "babtism" and "qurban" repeat assets already used under header 3; here they get header 9
        // keys at positions 0 and 2.
        addChild.addChild(listDataHeader.get(9), "ምሥጢረ ጥምቀት", "babtism");
        addChild.addChild(listDataHeader.get(9), "ምሥጢረ ሜሮን", "meron");
        addChild.addChild(listDataHeader.get(9), "ምሥጢረ ቁርባን", "qurban");
        addChild.addChild(listDataHeader.get(9), "ምሥጢረ ክህነት", "khnet");
        addChild.addChild(listDataHeader.get(9), "ምሥጢረ ተክሊል", "teklil");
        addChild.addChild(listDataHeader.get(9), "ምሥጢረ ንስሃ", "nsha");
        addChild.addChild(listDataHeader.get(9), "ምሥጢረ ቀንዲል", "qendil");

        addChild.addChild(listDataHeader.get(10), "ታቦት በሐዲስ ኪዳን?", "tabotbehadiskidan");
        addChild.addChild(listDataHeader.get(10), "እነዚህ ሁሉ ታቦቶች ከየት መጡ?", "tabothulet");
        addChild.addChild(listDataHeader.get(10), "ታቦቱ በቤተ ክርስትያን(በቅዱሳን ስም ይሰየማል?)", "tabotsost");

        addChild.addChild(listDataHeader.get(11), "የመጽሐፍ ቅዱስ ታሪክና ትርጉም", "bibleone");
        addChild.addChild(listDataHeader.get(11), "የመጽሐፍ ቅዱስ ቀኖና", "biblekenona");
        addChild.addChild(listDataHeader.get(11), "የብሉይ ኪዳን መጽሐፍት ዝርዝር ጥናት", "biblebiluy");
        addChild.addChild(listDataHeader.get(11), "የሐዲስ ኪዳን መጽሐፍት ዝርዝር ጥናት", "biblehadis");
        addChild.addChild(listDataHeader.get(11), "ኦርቶዶክሳዊ የመጽሐፍ ቅዱስ አረዳድ", "metshafkidusorthodoxunderstanding");

        addChild.addChild(listDataHeader.get(12), "ቅዱስ ትውፊት (Holy Tradition)", "kidustwufit");
        addChild.addChild(listDataHeader.get(12), "አዋልድ መጽሐፍት", "awald");
        addChild.addChild(listDataHeader.get(12), "ዜና አበው", "zenaabew");
        addChild.addChild(listDataHeader.get(12), "መጽሕፍተ መነኮሳት", "bookofmonk");
        addChild.addChild(listDataHeader.get(12), "ገድላት", "gedlat");
        addChild.addChild(listDataHeader.get(12), "ድርሳናት", "drsan");
        addChild.addChild(listDataHeader.get(12), "ስንክሳር", "snksar");
        addChild.addChild(listDataHeader.get(12), "ተአምረ ማርያም", "tamremaryamand");
        addChild.addChild(listDataHeader.get(12), "ተአምሯን የሰማ ሥጋውን ደሙን እንደ ?", "tamremaryamsost");
        addChild.addChild(listDataHeader.get(12), "ፍጥረት ሁሉ እመቤታችንን ለማመስገን ተፈጠረ", "tamremaryamhulet");
        // Same title as the entry two lines up, but it is position 10 under header 12 and the
        // earlier one is position 8, so each keeps its own file.
        addChild.addChild(listDataHeader.get(12), "ተአምሯን የሰማ ሥጋውን ደሙን እንደ ?", "tamremaryamarat");
        addChild.addChild(listDataHeader.get(12), "ገድለ ተክለ ሃይማኖት‘ሰይጣን ተጠመቀ’?", "teklehaymanotand");
        addChild.addChild(listDataHeader.get(12), "የእናንተ ጌታና አምላክ ተክለ ሃይማኖት ነው", "teklehaymanotnew");
        addChild.addChild(listDataHeader.get(12), "በውኑ የተክለ ሃይማኖት__ከክርስቶስ ደም ጋር እኩል ነው’ይላል?", "teklehaymanothulet");
        addChild.addChild(listDataHeader.get(12), "ገድለ ተክለ ሃይማኖት 'ወደ መቃብርህ የሄደውን'", "teklehaymanotsost");
        addChild.addChild(listDataHeader.get(12), "ገድለ ተክለሐይማኖት'እባብን የገደለ ይጽድቃል'ይላል?", "teklehaymanotarat");
        addChild.addChild(listDataHeader.get(12), "አቡነ ተክለሃይማኖት የሰማዕታትን ዋጋ የሚያገኙበት ሕመም...?", "teklehaymanotfinal");
        addChild.addChild(listDataHeader.get(12), "አቡነ አረጋዊ እና ዘንዶው", "aregawi");

        addChild.addChild(listDataHeader.get(13), "ክርስቶስ በመስቀሉ", "meskeland");
        addChild.addChild(listDataHeader.get(13), "ለቅዱስ መስቀል ክብር", "meskelhulet");
        addChild.addChild(listDataHeader.get(13), "ማማተብ", "meskelsost");
        addChild.addChild(listDataHeader.get(13), "መስቀል መሳለም (መሳም)", "meskelarat");
        addChild.addChild(listDataHeader.get(13), "በመስቀል መባረክ", "meskelamst");
        addChild.addChild(listDataHeader.get(13), "ማዕተብ", "meskelsdst");
        addChild.addChild(listDataHeader.get(13), "መስቀል የአባታችን ገዳይ ነው?", "meskelsebat");

        addChild.addChild(listDataHeader.get(14), "ሥርዓተ ቅዳሴ", "kidase");
        addChild.addChild(listDataHeader.get(14), "ስግደት", "sgdet");
        addChild.addChild(listDataHeader.get(14), "ጾም", "tsom");
        addChild.addChild(listDataHeader.get(14), "ጸበል", "tsebel");
        addChild.addChild(listDataHeader.get(14), "ሱባኤ", "subae");
        addChild.addChild(listDataHeader.get(14), "ቅዱሳት ስዕላት", "image");
        addChild.addChild(listDataHeader.get(14), "እምነትና ሥራ", "emnet");
        addChild.addChild(listDataHeader.get(14), "ስእለት", "slet");
        addChild.addChild(listDataHeader.get(14), "በዓላት", "bealat");
        addChild.addChild(listDataHeader.get(14), "ልሳን", "lisan");
        addChild.addChild(listDataHeader.get(14), "ምጽዋት", "mswat");
        addChild.addChild(listDataHeader.get(14), "የዜማ እቃዎች", "instrument");
        addChild.addChild(listDataHeader.get(14), "የሕፃናት ጥምቀት", "child");
        addChild.addChild(listDataHeader.get(14), "የጽዋ ማህበር", "tswa");
        addChild.addChild(listDataHeader.get(14), "ዕጣን", "etan");
        addChild.addChild(listDataHeader.get(14), "መብራ(ጧፍ፡ ሻማ", "mebrat");
        // Last topic of header 14, at position 16; all fifteen headers receive at least one topic,
        // so every group has a child list.
        addChild.addChild(listDataHeader.get(14), "ዣንጥላ (ድባብ)", "jantla");
    }

    /**
     * Rebuilds the key that prepareListData stored for this group and child. For example, group 2,
     * child 1 yields the asset "dhnethulet", which is loaded as dhnethulet.html from the app's
     * asset folder.
     */
    private void handleChildClick(int groupPosition, int childPosition) {
        String header = listDataHeader.get(groupPosition);
        // The positions come from the adapter, which was built from these same lists, so each
        // header/position pair has a stored filename.
        String htmlFilename = htmlFileMap.get(header + "/" + childPosition);

        // A missing or empty filename makes the click do nothing instead of launching the viewer
        // with a bad path.
        if (htmlFilename != null && !htmlFilename.isEmpty()) {
            Intent intent = new Intent(MainActivity.this, ActivityWebview.class);
            // The viewer receives a full asset URL, not just the base name, under the extra name
            // "keyHTML".
            intent.putExtra("keyHTML", "file:///android_asset/" + htmlFilename + ".html");
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAdView stays null when the layout has no ad container, so each lifecycle hook checks it
        // first.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        // The ad is paused before the superclass pause runs, mirroring resume, which runs after
        // the superclass.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            if (adViewContainer != null) {
                // The view is detached from its container before it is destroyed.
                adViewContainer.removeView(mAdView);
            }
            mAdView.destroy();
        }
        if (adHandler != null && adRunnable != null) {
            // Drops any queued no-fill retry so it cannot call loadAd on the destroyed view 30
            // seconds later.
            adHandler.removeCallbacks(adRunnable);
        }
        super.onDestroy();
    }

    // ----- ADS SETUP -----
    private void initializeMobileAds() {
        // The completion callback is empty, and the banner load starts right after this returns
        // without waiting for initialization to finish.
        MobileAds.initialize(this, initializationStatus -> {
        });
    }

    private void loadAdaptiveBannerAd() {
        adViewContainer = findViewById(R.id.adViewContainer);
        // No container means no AdView is created, and every other ad path then sees a null
        // mAdView.
        if (adViewContainer != null) {
            mAdView = new AdView(this);
            adViewContainer.addView(mAdView);
            mAdView.setAdUnitId("YOUR_AD_UNIT_ID");
            loadAd();
        }
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The size is computed once per loadAd call from the current screen width and set on the
        // view before the first request. Retries reuse the view with that size.
        AdSize adSize = getAdSize();
        if (mAdView != null) {
            mAdView.setAdSize(adSize);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Only the no-fill error schedules a retry; any other failure leaves the
                    // banner empty with no further attempt.
                    if (loadAdError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                        if (adHandler == null) {
                            adHandler = new Handler();
                        }
                        if (adRunnable == null) {
                            // The runnable is built once and captures the request from this loadAd
                            // call, so every retry resends that same request.
                            adRunnable = () -> mAdView.loadAd(adRequest);
                        }
                        // Each retry that again gets no fill lands back here and posts another
                        // attempt 30000 ms (30 s) later. Retries therefore continue until an ad
                        // fills or a different error occurs.
                        adHandler.postDelayed(adRunnable, 30000);
                    }
                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdOpened() {
                }
            });
            mAdView.loadAd(adRequest);
        }
    }

    private AdSize getAdSize() {
        android.util.DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        // Converts the screen width to dp for the adaptive size; e.g. 1080 px at density 2.75
        // gives 392.7, truncated to 392.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    // ----- MENU -----
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_change_language) {
            Intent intent = new Intent(MainActivity.this, LanguageSelectorActivity.class);
            // Tells the language screen this launch came from the menu, under the extra name
            // "force_selection".
            intent.putExtra("force_selection", true);
            startActivity(intent);
            return true;

        } else if (id == R.id.action_about_us) {
            startActivity(new Intent(MainActivity.this, Aboutus.class));
            return true;

        } else if (id == R.id.action_share) {
            shareAppLink();
            return true;
        }

        // Items not matched above fall through to the superclass, which returns false for
        // unhandled ids.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always finishes this activity; the overridden finish below adds the fade.
        finish();
    }

    private void shareAppLink() {
        Intent indent = new Intent();
        indent.setAction(Intent.ACTION_SEND);
        indent.putExtra(Intent.EXTRA_TEXT, "Check out this app: " + APP_URL);
        indent.setType("text/plain");
        // A null chooser title lets the system use its default heading; the fade comes from the
        // overridden startActivity.
        startActivity(Intent.createChooser(indent, null));
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Each launch from this activity goes through here, including topic, menu and share
        // launches, so each one plays the fade.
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
        // The transition is set right after finishing so the exit uses the same fade as launches.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
