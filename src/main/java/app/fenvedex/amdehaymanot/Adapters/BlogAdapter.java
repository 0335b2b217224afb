/*
 * Base adapter for the article lists. It inflates the item layout given by the subclass, binds
 * each Blog's title, loads its image with Glide, and forwards taps to the abstract onItemClick.
 * Each subclass only picks a layout and routes taps to its own listener interface. Every such
 * layout must contain articleTitle and articleImage.
 */
package app.fenvedex.amdehaymanot.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.fenvedex.amdehaymanot.R;
import app.fenvedex.amdehaymanot.models.Blog;

/**
 * What the article adapters share: a row per Blog with its title and image, in the item layout
 * each one names. A tap reports the row's position, which is also the index into the caller's
 * parallel lists.
 */
public abstract class BlogAdapter extends RecyclerView.Adapter<BlogAdapter.ViewHolder> {
    private final Context context;
    /**
     * The list is held by reference and not copied, so the caller's later changes show once the
     * adapter is notified.
     */
    private final List<Blog> blogs;
    private final int itemLayout;

    protected BlogAdapter(Context context, List<Blog> blogs, int itemLayout) {
        this.context = context;
        this.blogs = blogs;
        this.itemLayout = itemLayout;
    }

    /**
     * Receives the holder's current adapter position, which RecyclerView reports as NO_POSITION
     * (-1) if the row has been removed before the tap is handled.
     */
    protected abstract void onItemClick(View view, int position);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Blog blog = blogs.get(position);
        holder.title.setText(blog.getTitle());
        // Loading into a recycled ImageView replaces any earlier Glide request for that view, so
        // an old image cannot land on the new row.
        Glide.with(context).load(blog.getImage()).placeholder(R.drawable.article_placeholder).into(holder.image);
        // The position is read from the holder at click time rather than captured from the bind
        // argument, so it stays correct after inserts or removals.
        holder.itemView.setOnClickListener(v -> onItemClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return blogs.size();
    }

    /**
     * Looks up the two child views once per inflated row, so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView image;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.articleTitle);
            image = itemView.findViewById(R.id.articleImage);
        }
    }
}
