package app.fenvedex.amdehaymanot.Activities;

/**
 * The cached-articles screen's article detail: the same screen as BlogDetailActivity.
 */
public class BlogDetailActivity2 extends BlogDetailActivity {
}
