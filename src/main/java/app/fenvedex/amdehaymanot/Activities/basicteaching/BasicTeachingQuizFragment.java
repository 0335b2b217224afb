/*
 * Runs a multiple-choice quiz: the screen first shows the last saved score and a start button, and
 * starting reads the questions from a raw JSON resource into an inner adapter shown one per page
 * in a ViewPager2. The adapter holds three arrays indexed by question position (answered flags,
 * chosen option text and correctness), which the fragment's page callback and results step read
 * directly. The page callback locks swiping on an unanswered page, and the adapter's answer
 * listener unlocks it. Results go to ResultsFragment in a Bundle, either from the last page's Next
 * button, which also saves the score, or from the page callback when the last page is selected
 * with every question answered.
 */
package app.fenvedex.amdehaymanot.Activities.basicteaching;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.fenvedex.amdehaymanot.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasicTeachingQuizFragment extends Fragment {

    private TextView previousScoreText;
    private Button startButton;
    private ViewPager2 quizPager;
    /**
     * Null until startQuiz runs; the page callback reads its size to find the last page.
     */
    private List<QuizQuestion> quizQuestions;
    /**
     * Null until startQuiz runs, which is why the page callback, allQuestionsAnswered and
     * showResults check it.
     */
    private QuizPagerAdapter quizPagerAdapter;
    /**
     * Stops repeated taps from building a second adapter and page callback. Each new view, for
     * example after Back from the results, starts unstarted.
     */
    private boolean isQuizStarted = false;

    public BasicTeachingQuizFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_basic_teaching_quiz, container, false);
        isQuizStarted = false;

        // Initialize views
        previousScoreText = rootView.findViewById(R.id.previousScore);
        startButton = rootView.findViewById(R.id.startButton);
        quizPager = rootView.findViewById(R.id.quizPager);
        // A pager re-created by Back from the results keeps no page, so the quiz starts again on
        // the first question.
        quizPager.setSaveEnabled(false);

        // Retrieve and display last score
        SharedPreferences prefs = requireActivity().getSharedPreferences("quiz_prefs", android.content.Context.MODE_PRIVATE);
        // Defaults to 0 before any quiz has been finished. Only the last page's Next button writes
        // this key, so a result reached through the page callback leaves it unchanged.
        int lastScore = prefs.getInt("last_score", 0);
        previousScoreText.setText("Previous Score: " + lastScore);

        startButton.setOnClickListener(v -> {
            if (!isQuizStarted) {
                startQuiz();
            }
        });

        return rootView;
    }

    /**
     * The adapter is set before the callback is registered, so the callback never reads a null
     * adapter. The arrays are sized from the list loaded here, so a failed load gives a pager with
     * no question pages.
     */
    private void startQuiz() {
        // Hide previous score and start button
        previousScoreText.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);

        quizQuestions = loadQuizQuestions();
        quizPagerAdapter = new QuizPagerAdapter(quizQuestions, quizPager);
        quizPager.setAdapter(quizPagerAdapter);

        quizPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // With an empty question list the arrays have length 0, so every position returns
                // here.
                if (quizPagerAdapter == null || position >= quizPagerAdapter.getIsAnswered().length) {
                    return;
                }
                // Swiping is turned off on an unanswered page, so the user must answer before
                // leaving it; the adapter's answer listener turns it back on. Revisiting an
                // answered page keeps swiping on.
                if (!quizPagerAdapter.getIsAnswered()[position]) {
                    quizPager.setUserInputEnabled(false);
                } else {
                    quizPager.setUserInputEnabled(true);
                }

                // Example with 5 questions: arriving at position 4 by Next while it is still
                // unanswered shows nothing. Swiping back to 3 and forward to 4 after all five are
                // answered opens the results.
                if (position == quizQuestions.size() - 1 && allQuestionsAnswered()) {
                    showResults();
                }
            }
        });

        isQuizStarted = true;
    }

    /**
     * Reads the whole resource into one string, joining lines without separators, which JSON
     * tolerates between tokens. InputStreamReader uses the platform default charset, UTF-8 on
     * Android. The expected shape is an array of objects with question, an options array of
     * strings, answer, and an optional description.
     */
    private List<QuizQuestion> loadQuizQuestions() {
        List<QuizQuestion> questions = new ArrayList<>();
        try (InputStream inputStream = getResources().openRawResource(R.raw.quiz);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder jsonFromFile = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                jsonFromFile.append(line);
            }

            JSONArray jsonArray = new JSONArray(jsonFromFile.toString());

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String questionText = jsonObject.getString("question");
                JSONArray optionsArray = jsonObject.getJSONArray("options");
                String correctAnswer = jsonObject.getString("answer");
                // A missing description becomes an empty string, which bind treats as having no
                // explanation.
                String description = jsonObject.optString("description", "");

                List<String> options = new ArrayList<>();
                for (int j = 0; j < optionsArray.length(); j++) {
                    options.add(optionsArray.getString(j));
                }

                // The answer is later matched by exact text against the option labels, so it must
                // equal one option string character for character, or no choice is ever marked
                // correct.
                questions.add(new QuizQuestion(questionText, options, correctAnswer, description));
            }

        } catch (Exception e) {
            // Any read or parse error, such as a missing key, ends the loop, but the questions
            // parsed before it are still returned. A bad third entry therefore yields a
            // two-question quiz.
            e.printStackTrace();
            if (getContext() != null) {
                Toast.makeText(getContext(), "Error loading quiz questions.", Toast.LENGTH_SHORT).show();
            }
        }
        return questions;
    }

    /**
     * Returns false before the quiz starts. With zero questions the loop never runs and it returns
     * true.
     */
    private boolean allQuestionsAnswered() {
        if (quizPagerAdapter == null) {
            return false;
        }
        for (boolean answered : quizPagerAdapter.getIsAnswered()) {
            if (!answered) {
                return false;
            }
        }
        return true;
    }

    private void showResults() {
        // Sends the same Bundle keys as the Next button path but does not write the score to
        // preferences. The transaction goes on the back stack, so Back returns to this fragment
        // with a new view that starts unstarted.
        if (quizPagerAdapter != null && quizQuestions != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("score", quizPagerAdapter.getScore());
            bundle.putInt("total", quizQuestions.size());
            bundle.putStringArray("userAnswers", quizPagerAdapter.userAnswers);
            bundle.putBooleanArray("isCorrect", quizPagerAdapter.isCorrect);

            ResultsFragment resultsFragment = new ResultsFragment();
            resultsFragment.setArguments(bundle);
            FragmentManager fragmentManager = getParentFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, resultsFragment)
                        .addToBackStack(null)
                        .commit();
            } else {
                if (getContext() != null) {
                    Toast.makeText(getContext(), "Error showing results: FragmentManager not available.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Holds one parsed question; the constructor stores the options list it is given, not a copy.
     */
    public static class QuizQuestion {
        private String question;
        private List<String> options;
        private String answer;
        private String description;

        public QuizQuestion(String question, List<String> options, String answer, String description) {
            this.question = question;
            this.options = options;
            this.answer = answer;
            this.description = description;
        }

        public String getQuestion() {
            return question;
        }

        public List<String> getOptions() {
            return options;
        }

        public String getAnswer() {
            return answer;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /**
     * Every array is sized once from the list, and each position indexes all of them, so the list
     * must not change length after construction. The arrays are public and read directly by
     * showResults.
     */
    class QuizPagerAdapter extends RecyclerView.Adapter<QuizPagerAdapter.QuizViewHolder> {
        private final List<QuizQuestion> quizList;
        private final ViewPager2 viewPager; // Reference to ViewPager2
        public boolean[] isAnswered;
        public String[] userAnswers; // Store user answers
        public boolean[] isCorrect; // Store correctness

        public QuizPagerAdapter(List<QuizQuestion> quizList, ViewPager2 viewPager) {
            this.quizList = quizList;
            this.viewPager = viewPager;
            this.isAnswered = new boolean[quizList.size()]; // Initialize isAnswered array
            this.userAnswers = new String[quizList.size()]; // Initialize userAnswers array
            this.isCorrect = new boolean[quizList.size()]; // Initialize isCorrect array
        }

        @NonNull
        @Override
        public QuizViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quiz_question, parent, false);
            return new QuizViewHolder(view);
        }

        /**
         * Same check as the fragment's allQuestionsAnswered, used by the last page's Next button.
         */
        private boolean allAnswered() {
            for (boolean answered : isAnswered) {
                if (!answered) {
                    return false;
                }
            }
            return true;
        }

        public boolean[] getIsAnswered() {
            return isAnswered;
        }

        @Override
        public void onBindViewHolder(@NonNull QuizViewHolder holder, int position) {
            holder.bind(quizList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return quizList.size();
        }

        /**
         * Counts true entries in isCorrect. Unanswered questions stay false and count as wrong, so
         * 3 right out of 5 gives 3.
         */
        public int getScore() {
            int score = 0;
            for (boolean correct : isCorrect) {
                if (correct) {
                    score++;
                }
            }
            return score;
        }

        class QuizViewHolder extends RecyclerView.ViewHolder {
            TextView questionText;
            RadioGroup radioGroup;
            Button nextButton;
            TextView explanationText;

            public QuizViewHolder(@NonNull View itemView) {
                super(itemView);
                questionText = itemView.findViewById(R.id.questionText);
                radioGroup = itemView.findViewById(R.id.radioGroup);
                nextButton = itemView.findViewById(R.id.nextButton);
                explanationText = itemView.findViewById(R.id.explanationText);
            }

            /**
             * Holders are recycled between pages, so the option buttons are rebuilt and Next and
             * the explanation are hidden on every bind. Rebinding an answered question shows its
             * options disabled and black; the chosen answer and its colours are not redrawn.
             */
            public void bind(QuizQuestion question, int position) {
                questionText.setText(question.getQuestion());
                radioGroup.removeAllViews();
                nextButton.setVisibility(View.GONE);
                explanationText.setVisibility(View.GONE);

                for (String option : question.getOptions()) {
                    RadioButton radioButton = new RadioButton(itemView.getContext());
                    radioButton.setText(option);
                    radioButton.setTextColor(Color.BLACK);
                    radioButton.setPadding(8, 16, 8, 16);
                    radioButton.setTextSize(16); // Set default text size
                    radioButton.setEnabled(!isAnswered[position]);
                    // RadioGroup gives each added button a generated id, and that id is the
                    // checkedId the listener looks up.
                    radioGroup.addView(radioButton);
                }

                // Set anew on each bind, so the captured position and question belong to the page
                // now shown.
                radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                    // The first choice is final: a later check on the same question is ignored.
                    if (isAnswered[position]) {
                        return;
                    }

                    RadioButton selectedRadioButton = itemView.findViewById(checkedId);
                    String selectedAnswer = selectedRadioButton.getText().toString();
                    userAnswers[position] = selectedAnswer; // Store the user's answer

                    isAnswered[position] = true;

                    // Example: the answer is B and the user taps A. A turns red, the loop finds B
                    // and turns it green, and isCorrect stays false.
                    if (!selectedAnswer.equals(question.getAnswer())) {
                        isCorrect[position] = false;
                        selectedRadioButton.setTextColor(Color.RED);
                        Toast.makeText(itemView.getContext(), "Incorrect!", Toast.LENGTH_SHORT).show();

                        // Find and highlight the correct answer
                        for (int i = 0; i < group.getChildCount(); i++) {
                            RadioButton child = (RadioButton) group.getChildAt(i);
                            if (child.getText().toString().equals(question.getAnswer())) {
                                child.setTextColor(Color.GREEN);
                                break;
                            }
                        }
                    } else {
                        isCorrect[position] = true;
                        selectedRadioButton.setTextColor(Color.GREEN);
                        Toast.makeText(itemView.getContext(), "Correct!", Toast.LENGTH_SHORT).show();
                    }

                    // Disabling every option keeps the answer from being changed on this holder.
                    for (int i = 0; i < group.getChildCount(); i++) {
                        group.getChildAt(i).setEnabled(false);
                    }

                    // Undoes the swipe lock that the page callback set for this unanswered page.
                    viewPager.setUserInputEnabled(true);

                    nextButton.setVisibility(View.VISIBLE);

                    // Only a non-empty description is shown.
                    if (question.getDescription() != null && !question.getDescription().isEmpty()) {
                        explanationText.setText("ምላሽ: \n " + question.getDescription());
                        explanationText.setVisibility(View.VISIBLE);
                    }
                });

                nextButton.setOnClickListener(v -> {
                    // Moving by Next selects the next page, so the fragment's page callback locks
                    // swiping there until that question is answered.
                    if (position < quizList.size() - 1) {
                        viewPager.setCurrentItem(position + 1, true);
                    } else {
                        // If any question is still unanswered, the tap does nothing.
                        if (allAnswered()) {
                            // The cast requires the item view's context to be a FragmentActivity;
                            // any other context throws ClassCastException here.
                            FragmentActivity activity = (FragmentActivity) itemView.getContext();
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();

                            // Pass the score and total to ResultsFragment
                            int score = getScore();
                            int total = quizList.size();

                            // Save the score to SharedPreferences
                            SharedPreferences prefs = activity.getSharedPreferences("quiz_prefs", android.content.Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("last_score", score);
                            editor.putInt("total_questions", total);
                            editor.apply();

                            Bundle bundle = new Bundle();
                            bundle.putInt("score", score);
                            bundle.putInt("total", total);
                            bundle.putStringArray("userAnswers", userAnswers);
                            bundle.putBooleanArray("isCorrect", isCorrect);

                            ResultsFragment resultsFragment = new ResultsFragment();
                            resultsFragment.setArguments(bundle);
                            // Uses the activity's manager and container, which replaces the whole
                            // quiz fragment. Because of the back-stack entry, Back returns to a
                            // fresh quiz view and the activity's listener marks the quiz tab.
                            fragmentManager.beginTransaction()
                                    .replace(R.id.fragment_container, resultsFragment)
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }
                });
            }
        }
    }
}
