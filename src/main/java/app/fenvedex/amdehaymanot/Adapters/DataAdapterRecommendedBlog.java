/*
 * Binds recommended articles with the reccomendations row layout and hands each tap, with its
 * adapter position, to an optional ItemClickListener through onRecClick.
 */
package app.fenvedex.amdehaymanot.Adapters;

import android.content.Context;
import android.view.View;

import java.util.List;

import app.fenvedex.amdehaymanot.R;
import app.fenvedex.amdehaymanot.models.Blog;

/**
 * The horizontal list of recommended articles.
 */
public class DataAdapterRecommendedBlog extends BlogAdapter {
    /**
     * Null until setClickListener is called, and it can be replaced at any time.
     */
    private ItemClickListener clickListener;

    public interface ItemClickListener {
        void onRecClick(View view, int position);
    }

    public DataAdapterRecommendedBlog(Context context, List<Blog> blogs) {
        super(context, blogs, R.layout.reccomendations);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onItemClick(View view, int position) {
        // With no listener set, a tap on a recommended row does nothing.
        if (clickListener != null) clickListener.onRecClick(view, position);
    }
}
