/*
 * Shows, in a single text view, the score that the quiz fragment passes in the arguments Bundle.
 */
package app.fenvedex.amdehaymanot.Activities.basicteaching;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.fenvedex.amdehaymanot.R;

public class ResultsFragment extends Fragment {

    private TextView scoreTextView;

    public ResultsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_results, container, false);
        scoreTextView = view.findViewById(R.id.scoreTextView);

        // Retrieve score from arguments
        if (getArguments() != null) {
            // Only score is read, defaulting to 0; the total, answers and correctness in the
            // Bundle are not displayed. Without arguments the text view keeps its layout text.
            int score = getArguments().getInt("score", 0);
            scoreTextView.setText("Your score: " + score);
        }
        return view;
    }
}
