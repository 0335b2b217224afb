/*
 * Binds the main article list with the recent_articles_main row layout and hands each tap, with
 * its adapter position, to an optional ItemClickListener.
 */
package app.fenvedex.amdehaymanot.Adapters;

import android.content.Context;
import android.view.View;

import java.util.List;

import app.fenvedex.amdehaymanot.R;
import app.fenvedex.amdehaymanot.models.Blog;

/**
 * The main list of articles.
 */
public class DataAdapterRegularBlog extends BlogAdapter {
    /**
     * Null until setClickListener is called, and it can be replaced at any time.
     */
    private ItemClickListener clickListener;

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public DataAdapterRegularBlog(Context context, List<Blog> blogs) {
        super(context, blogs, R.layout.recent_articles_main);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onItemClick(View view, int position) {
        // With no listener set, a tap on a main-list row does nothing.
        if (clickListener != null) clickListener.onClick(view, position);
    }
}
