/*
 * Builds the course progress view from two values in the MyPrefs preferences: a stored percentage
 * shown as text, and highestReadIndex, which decides how each chapter from JsonHelper is marked.
 * Chapters are added in file order as plain TextViews to pagesContainer. A read chapter gets a
 * check mark and green text; an unread one gets a circle and gray text.
 */
package app.fenvedex.amdehaymanot.Activities.basicteaching;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.fenvedex.amdehaymanot.R;
import app.fenvedex.amdehaymanot.databinding.FragmentBasicTeachingAchievementsBinding;

import java.util.List;

/**
 * Shows the reading progress saved in "MyPrefs" and one entry per chapter, the read ones (up to
 * the highest read index) marked.
 */
public class BasicTeachingAchievementsFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentBasicTeachingAchievementsBinding binding = FragmentBasicTeachingAchievementsBinding.inflate(inflater, container, false);
        SharedPreferences prefs = requireContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The percentage is shown exactly as stored; this fragment does not recompute it from the
        // chapter list.
        binding.progressText.setText(prefs.getInt("progress", 0) + "%");

        // -1 is the default when nothing has been recorded, so with no saved value every chapter
        // shows as unread.
        int highestReadIndex = prefs.getInt("highestReadIndex", -1);
        List<JsonHelper.Chapter> chapters = JsonHelper.loadChaptersFromJson(getContext());
        for (int i = 0; i < chapters.size(); i++) {
            // Every index up to and including highestReadIndex counts as read; e.g. a stored 2
            // marks the first three chapters, even if one of them was never opened.
            boolean read = i <= highestReadIndex;
            TextView entry = new TextView(getContext());
            entry.setText((read ? "\u2713 " : "\u25CB ") + chapters.get(i).getTitle());
            entry.setTextSize(16);
            entry.setPadding(8, 12, 8, 12);
            entry.setTextColor(ContextCompat.getColor(requireContext(), read ? R.color.green : R.color.gray));
            binding.pagesContainer.addView(entry);
        }
        return binding.getRoot();
    }
}
