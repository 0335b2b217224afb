/*
 * Shows a chapter's description as swipeable pages. onCreateView scales a page length to the
 * screen width and cuts the text into blocks at lines that start with an Ethiopic numeral. It
 * splits any overlong block by length, trying not to break words or bold runs. A ViewPager2
 * adapter then renders each page's markdown-like markers ("**", ">", "* ") as text spans. The
 * selected page is stored in the "MyPrefs" preferences under "lastPage_" plus the title, and it is
 * restored the next time this chapter opens.
 */
package app.fenvedex.amdehaymanot.Activities.basicteaching;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.QuoteSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.fenvedex.amdehaymanot.R;

import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build instances through newInstance. Without arguments, onCreateView returns the inflated layout
 * with no adapter attached.
 */
public class BasicTeachingDescriptionFragment extends Fragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_DESCRIPTION = "description";

    // Regex for Ethiopic number bullets. The \\s+ at the end ensures it matches the number and following whitespace.
    private static final String GEEZ_NUMBER_LINE_REGEX = "^\\s*[፩፪፫፬፭፮፯፰፱፲]\\.?\\s+";
    /**
     * Base page length for a 360dp-wide screen. onCreateView scales it linearly by width.
     */
    private static final int DEFAULT_CHAR_LIMIT = 600;
    /**
     * A block up to 1.5 times the page limit stays on one page. At a limit of 600, a 900-character
     * block is kept whole and a 901-character block is split.
     */
    private static final float LONG_BLOCK_MULTIPLIER = 1.5f;
    /**
     * After a cut, if the next "**" starts fewer than this many characters later, the page is
     * stretched up to it.
     */
    private static final int BOLD_LOOKAHEAD_THRESHOLD = 20;


    /**
     * The title is also part of the preference key for the saved page, so chapters with equal
     * titles share one saved position.
     */
    public static BasicTeachingDescriptionFragment newInstance(String title, String description) {
        BasicTeachingDescriptionFragment fragment = new BasicTeachingDescriptionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_DESCRIPTION, description);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basic_teaching_description, container, false);
        ViewPager2 viewPager = view.findViewById(R.id.viewPager);
        WormDotsIndicator dotsIndicator = view.findViewById(R.id.dotsIndicator);

        if (getArguments() != null) {
            String title = getArguments().getString(ARG_TITLE);
            String description = getArguments().getString(ARG_DESCRIPTION);

            int calculatedCharLimit = DEFAULT_CHAR_LIMIT;
            try {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
                // Worked example: a 720dp-wide screen gives 600 * 720 / 360 = 1200 characters, and
                // a 300dp screen gives 500.
                calculatedCharLimit = (int) (DEFAULT_CHAR_LIMIT * (screenWidthDp / 360f));
                // The floor only applies below 120dp of width, where the scaled value would drop
                // under 200.
                if (calculatedCharLimit < 200) calculatedCharLimit = 200;
            } catch (Exception e) {
                e.printStackTrace();
            }
            final int finalCharLimit = calculatedCharLimit > 0 ? calculatedCharLimit : DEFAULT_CHAR_LIMIT;

            // Every page in this list is trimmed and non-empty, and the adapter relies on that.
            List<String> pagesData = splitTextByGeezNumbers(description, finalCharLimit);

            DescriptionPagerAdapter descriptionPagerAdapter = new DescriptionPagerAdapter(pagesData);
            viewPager.setAdapter(descriptionPagerAdapter);
            dotsIndicator.attachTo(viewPager);

            SharedPreferences prefs = requireContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            int lastPage = prefs.getInt("lastPage_" + title, 0);
            // The position is restored without animation, so the pager opens directly on the saved
            // page.
            viewPager.setCurrentItem(lastPage, false);

            // Each selected page overwrites the saved position for this title. apply() writes in
            // the background without blocking the swipe.
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("lastPage_" + title, position);
                    editor.apply();
                }
            });
        }
        return view;
    }

    /**
     * Each numeral-line match starts a new block, and any text before the first match forms a
     * block of its own. For "Intro\n፩. A\n፪. B" the blocks are "Intro\n", "፩. A\n" and "፪. B". A
     * null or empty description yields an empty list.
     */
    private List<String> splitTextByGeezNumbers(String description, int charLimit) {
        List<String> finalPages = new ArrayList<>();
        if (TextUtils.isEmpty(description) || charLimit <= 0) {
            if (!TextUtils.isEmpty(description)) finalPages.add(description.trim());
            return finalPages;
        }

        // MULTILINE lets ^ match at every line start, so a numeral in the middle of a line never
        // starts a block.
        Pattern pattern = Pattern.compile(GEEZ_NUMBER_LINE_REGEX, Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(description);
        int lastMatchEnd = 0;

        while (matcher.find()) {
            int currentMatchStart = matcher.start();
            // A match at offset 0 has nothing before it, so no empty leading block is produced.
            if (currentMatchStart > lastMatchEnd) { // Previous block
                processBlock(description.substring(lastMatchEnd, currentMatchStart), charLimit, finalPages);
            }
            // Set to the match start rather than its end, so the numeral stays at the head of its
            // own block.
            lastMatchEnd = currentMatchStart; // New block starts here
        }

        // Process the last block (or the entire text if no Geez numbers were found)
        if (lastMatchEnd < description.length()) {
            processBlock(description.substring(lastMatchEnd), charLimit, finalPages);
        }

        if (finalPages.isEmpty() && !TextUtils.isEmpty(description.trim())) {
            finalPages.add(description.trim());
        }
        return finalPages;
    }

    /**
     * Whitespace-only blocks add nothing. Otherwise the block is added whole, or as several pages
     * when it exceeds 1.5 times the limit.
     */
    private void processBlock(String blockText, int charLimit, List<String> finalPages) {
        if (TextUtils.isEmpty(blockText)) return;

        // Trim the blockText here. This handles leading/trailing whitespace of the block itself.
        String trimmedBlockText = blockText.trim();
        if (trimmedBlockText.isEmpty()) return; // Don't process if only whitespace remains

        if (trimmedBlockText.length() <= (int) (charLimit * LONG_BLOCK_MULTIPLIER)) {
            finalPages.add(trimmedBlockText); // Add trimmed block
        } else {
            // splitBlockByCharLimit will also handle trimming of its page outputs
            finalPages.addAll(splitBlockByCharLimit(trimmedBlockText, charLimit));
        }
    }

    /**
     * Pages are cut at the last space before start + charLimit. If no usable space exists, the cut
     * is made hard at that position. The cut is then adjusted so bold markers stay paired. Each
     * page is trimmed, so the space at a cut becomes leading whitespace of the next page and
     * disappears.
     */
    private List<String> splitBlockByCharLimit(String longBlockText, int charLimit) {
        List<String> subPages = new ArrayList<>();
        if (TextUtils.isEmpty(longBlockText) || charLimit <= 0) {
            if (!TextUtils.isEmpty(longBlockText)) subPages.add(longBlockText.trim());
            return subPages;
        }

        Pattern boldDelimiterPattern = Pattern.compile("\\*\\*");
        int currentPageStart = 0;

        while (currentPageStart < longBlockText.length()) {
            int preferredEnd = currentPageStart + charLimit;
            int actualPageEnd;

            if (preferredEnd >= longBlockText.length()) {
                actualPageEnd = longBlockText.length();
            } else {
                // In this branch preferredEnd is below the length, so the search starts at the
                // last character that can still belong to the page.
                int boundaryStart = Math.min(preferredEnd -1, longBlockText.length() -1);
                int boundaryEnd = -1;
                for (int i = boundaryStart; i >= currentPageStart; i--) {
                    if (longBlockText.charAt(i) == ' ') {
                        boundaryEnd = i;
                        break;
                    }
                }
                // A space at the page start itself is rejected because cutting there would produce
                // an empty page. Example: start 0, limit 600, last space at 590, so the end is
                // 590.
                actualPageEnd = (boundaryEnd != -1 && boundaryEnd > currentPageStart) ? boundaryEnd : preferredEnd;

                // Markers are counted from the block start, not the page start, so a bold run
                // opened on an earlier page is still seen as open. The regex matches without
                // overlap, so "***" counts once.
                String textSegmentForBoldCheck = longBlockText.substring(0, actualPageEnd);
                Matcher boldMatcher = boldDelimiterPattern.matcher(textSegmentForBoldCheck);
                int boldCount = 0;
                while(boldMatcher.find()) boldCount++;

                // If the opening delimiter lies at or before the page start (an unpaired "**" or a
                // bold run longer than a page), the cut stays inside the run, so no text is lost.
                if (boldCount % 2 != 0) {
                    // Don't cut inside a bold section: end the page before its opening delimiter
                    Matcher lastBoldMatcher = boldDelimiterPattern.matcher(longBlockText.substring(0, actualPageEnd));
                    // The last "**" before the cut is the one that opened the run. Example: cut at
                    // 590 with an odd count and the last marker at 570 gives an end of 570, and
                    // the whole bold run moves to the next page.
                    int modStart = -1;
                    while(lastBoldMatcher.find()) modStart = lastBoldMatcher.start();
                    if (modStart > currentPageStart) {
                        actualPageEnd = modStart;
                    }
                } else {
                    // Extend the page to a bold section that starts shortly after the end
                    Matcher nextBoldMatcher = boldDelimiterPattern.matcher(longBlockText);
                    // find(int) resets the matcher and searches from the cut position onward.
                    if (nextBoldMatcher.find(actualPageEnd)) {
                        int nextBoldStart = nextBoldMatcher.start();
                        // Only a marker strictly after the cut and closer than the threshold
                        // counts. Example: cut at 590 and next marker at 605 gives an end of 605,
                        // so the bold run starts the next page.
                        if (nextBoldStart > actualPageEnd && (nextBoldStart - actualPageEnd < BOLD_LOOKAHEAD_THRESHOLD)) {
                            actualPageEnd = nextBoldStart;
                        }
                    }
                }
            }

            actualPageEnd = Math.min(actualPageEnd, longBlockText.length()); // Clamp end to be within bounds

            // Keeps substring from receiving a start beyond its end.
            if (actualPageEnd < currentPageStart) {
                actualPageEnd = currentPageStart;
            }

            String page = longBlockText.substring(currentPageStart, actualPageEnd);
            String trimmedPage = page.trim(); // Explicitly trim the page content
            // A page that trims to nothing is dropped. If its end still moved forward, the loop
            // continues from that end below.
            if (!trimmedPage.isEmpty()) {
                subPages.add(trimmedPage);
            } else if (actualPageEnd <= currentPageStart && currentPageStart < longBlockText.length()) {
                // The page end didn't advance; skip ahead to avoid getting stuck
                currentPageStart += Math.max(1, charLimit / 10);
                if (currentPageStart >= longBlockText.length()) currentPageStart = longBlockText.length();
                continue;
            }

            currentPageStart = actualPageEnd; // Move to the end of the current page
        }
        // Fallback if splitting logic somehow fails to produce non-empty trimmed pages for a non-empty block
        if (subPages.isEmpty() && !TextUtils.isEmpty(longBlockText.trim())) {
            subPages.add(longBlockText.trim());
        }
        return subPages;
    }

    /**
     * Keeps the page strings as given and rebuilds the styled text for a page on each bind.
     */
    static class DescriptionPagerAdapter extends RecyclerView.Adapter<DescriptionPagerAdapter.ViewHolder> {

        private final List<String> pages;

        public DescriptionPagerAdapter(List<String> pages) {
            this.pages = pages;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_description_page, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            String pageText = pages.get(position); // This pageText is already trimmed and segregated
            SpannableStringBuilder finalSpannableBuilder = new SpannableStringBuilder();

            // Markers are handled line by line. String.split drops trailing empty lines, and the
            // joins below add newlines only between the remaining lines.
            String[] lines = pageText.split("\n");

            // The non-greedy group pairs markers within a single line. A lone "**" or a run that
            // spans lines shows its markers as plain text.
            Pattern boldPattern = Pattern.compile("\\*\\*(.*?)\\*\\*");
            Pattern geezLinePattern = Pattern.compile(GEEZ_NUMBER_LINE_REGEX, Pattern.MULTILINE);
            int citationColor = Color.parseColor("#8B0000");
            int citationTextColor = Color.parseColor("#4A6D8C");

            for (int i = 0; i < lines.length; i++) {
                String originalLineRaw = lines[i];
                String lineTrimmedForCheck = originalLineRaw.trim();

                // Line kinds are checked in order of priority: quote, then bullet, then numeral
                // line. A line gets at most one kind.
                boolean isCitation = lineTrimmedForCheck.startsWith(">");
                boolean isBulletPoint = !isCitation && lineTrimmedForCheck.startsWith("* ");

                Matcher geezMatcher = geezLinePattern.matcher(originalLineRaw);
                boolean isGeezNumberLine = false;
                // Leading whitespace is allowed before the numeral, as in the regex.
                if (!isCitation && !isBulletPoint && geezMatcher.find() && geezMatcher.start() == 0) {
                    isGeezNumberLine = true;
                }

                String lineContentToProcess = originalLineRaw;

                if(isCitation) {
                    // Content is everything after the first '>', trimmed. A bare ">" gives empty
                    // content and a zero-length styled line.
                    int markerIndex = originalLineRaw.indexOf('>');
                    if (markerIndex != -1 && markerIndex + 1 < originalLineRaw.length()) {
                        lineContentToProcess = originalLineRaw.substring(markerIndex + 1).trim();
                    } else {
                        lineContentToProcess = "";
                    }
                } else if (isBulletPoint) {
                    // The bullet line is recognised on the trimmed text, so indexOf finds the "* "
                    // after any indentation.
                    int bulletPointIndex = originalLineRaw.indexOf("* ");
                    if (bulletPointIndex != -1 && bulletPointIndex + 2 < originalLineRaw.length()) {
                        lineContentToProcess = originalLineRaw.substring(bulletPointIndex + 2).trim();
                    } else if (bulletPointIndex != -1 && bulletPointIndex + 1 < originalLineRaw.length()){
                        lineContentToProcess = originalLineRaw.substring(bulletPointIndex + 1).trim();
                    }
                }

                SpannableStringBuilder contentSpan = new SpannableStringBuilder();
                Matcher boldMatcher = boldPattern.matcher(lineContentToProcess);
                int currentPosition = 0;

                // Markers are removed and the inner text is made bold. "a **b** c" becomes "a b c"
                // with only "b" bold.
                while (boldMatcher.find()) {
                    contentSpan.append(lineContentToProcess.substring(currentPosition, boldMatcher.start()));
                    int spanStart = contentSpan.length();
                    contentSpan.append(boldMatcher.group(1));
                    int spanEnd = contentSpan.length();
                    contentSpan.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentPosition = boldMatcher.end();
                }
                contentSpan.append(lineContentToProcess.substring(currentPosition));

                SpannableStringBuilder processedLineBuilder = new SpannableStringBuilder();
                if (isCitation) {
                    processedLineBuilder.append(contentSpan);
                    // A quote line gets a quote bar, a 50-pixel indent and the citation text
                    // color, all spanning the whole line.
                    processedLineBuilder.setSpan(new QuoteSpan(citationColor), 0, processedLineBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    processedLineBuilder.setSpan(new LeadingMarginSpan.Standard(50), 0, processedLineBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    processedLineBuilder.setSpan(new ForegroundColorSpan(citationTextColor), 0, processedLineBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (isBulletPoint) {
                    // A literal bullet character is written and a BulletSpan with a 2-pixel gap is
                    // also set over the line.
                    processedLineBuilder.append("• ");
                    processedLineBuilder.append(contentSpan);
                    processedLineBuilder.setSpan(new BulletSpan(2), 0, processedLineBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (isGeezNumberLine) {
                    processedLineBuilder.append(contentSpan);
                    // The numeral stays in the text, and the whole line, numeral included, takes
                    // the citation bar color.
                    processedLineBuilder.setSpan(new ForegroundColorSpan(citationColor), 0, processedLineBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    processedLineBuilder.append(contentSpan);
                }

                finalSpannableBuilder.append(processedLineBuilder);
                if (i < lines.length - 1) {
                    finalSpannableBuilder.append("\n");
                }
            }

            holder.textView.setText(finalSpannableBuilder);
            // Long pages scroll inside the TextView. scrollTo resets the offset that a recycled
            // holder keeps from its previous page.
            holder.textView.setMovementMethod(new ScrollingMovementMethod());
            holder.textView.scrollTo(0, 0);

            // Inter-word justification requires API 26 or later, so older devices keep the default
            // alignment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                holder.textView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            }
            if (holder.pageIndicator != null) {
                // The page number is one-based: the first of five pages shows 1 and 5.
                holder.pageIndicator.setText("ገጽ " + (position + 1) + " ከ " + pages.size());
            }
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        /**
         * pageIndicator is null when the item layout has no view with that id, which is why the
         * bind checks it.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView textView;
            TextView pageIndicator;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.pageText);
                pageIndicator = itemView.findViewById(R.id.pageIndicator);
            }
        }
    }
}
