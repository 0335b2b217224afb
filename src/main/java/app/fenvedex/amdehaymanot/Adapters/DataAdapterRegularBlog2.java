/*
 * Binds the home screen's recent articles with the recent_articles row layout and hands each tap,
 * with its adapter position, to an optional ItemClickListener.
 */
package app.fenvedex.amdehaymanot.Adapters;

import android.content.Context;
import android.view.View;

import java.util.List;

import app.fenvedex.amdehaymanot.R;
import app.fenvedex.amdehaymanot.models.Blog;

/**
 * The home screen's short list of recent articles.
 */
public class DataAdapterRegularBlog2 extends BlogAdapter {
    /**
     * Null until setClickListener is called, and it can be replaced at any time.
     */
    private ItemClickListener clickListener;

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public DataAdapterRegularBlog2(Context context, List<Blog> blogs) {
        super(context, blogs, R.layout.recent_articles);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected void onItemClick(View view, int position) {
        // With no listener set, a tap on a recent-article row does nothing.
        if (clickListener != null) clickListener.onClick(view, position);
    }
}
