/*
 * Lists the course chapters from JsonHelper in a RecyclerView, one item_chapter row each. A tap
 * first records progress by attaching a temporary BasicTeachingHomeFragment and calling its
 * updateProgress with the chapter title. It then swaps fragment_container to a
 * BasicTeachingDescriptionFragment built from that chapter's title and description.
 */
package app.fenvedex.amdehaymanot.Activities.basicteaching;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fenvedex.amdehaymanot.R;
import app.fenvedex.amdehaymanot.databinding.FragmentBasicTeachingChaptersBinding;

import java.util.List;

/**
 * Lists the chapters. A tap records the chapter as read through the home screen's updateProgress
 * and opens it in the paged reader, with a back-stack entry so Back returns to the list.
 */
public class BasicTeachingChaptersFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentBasicTeachingChaptersBinding binding = FragmentBasicTeachingChaptersBinding.inflate(inflater, container, false);
        List<JsonHelper.Chapter> chapters = JsonHelper.loadChaptersFromJson(getContext());
        binding.recyclerViewChapters.setLayoutManager(new LinearLayoutManager(getContext()));
        // The anonymous adapter closes over the chapters list loaded once above and binds by
        // position, so that list must not change while it is shown.
        binding.recyclerViewChapters.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter, parent, false);
                return new RecyclerView.ViewHolder(row) {};
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                JsonHelper.Chapter chapter = chapters.get(position);
                ((TextView) holder.itemView.findViewById(R.id.chapter_title)).setText(chapter.getTitle());
                // The click listener is set on every bind, so a recycled row opens the chapter it
                // currently shows, not the one it showed before.
                holder.itemView.setOnClickListener(v -> openChapter(chapter));
            }

            @Override
            public int getItemCount() {
                return chapters.size();
            }
        });
        return binding.getRoot();
    }

    private void openChapter(JsonHelper.Chapter chapter) {
        // The home fragment is the only writer of reading progress; a headless instance records it.
        BasicTeachingHomeFragment progress = new BasicTeachingHomeFragment();
        // commitNow adds the headless fragment synchronously, so it is already attached to the
        // manager when updateProgress runs; a plain commit would still be pending at that point.
        getParentFragmentManager().beginTransaction().add(progress, null).commitNow();
        progress.updateProgress(chapter.getTitle());
        // Removing the helper and replacing the container happen in one transaction.
        // addToBackStack makes Back undo the replace and show the list again.
        getParentFragmentManager().beginTransaction()
                .remove(progress)
                .replace(R.id.fragment_container, BasicTeachingDescriptionFragment.newInstance(chapter.getTitle(), chapter.getDescription()))
                .addToBackStack(null)
                .commit();
    }
}
