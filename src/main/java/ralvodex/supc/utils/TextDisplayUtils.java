/*
 * Builds a copy of a text in which every case-insensitive occurrence of a search term gets a
 * background highlight.
 */
package ralvodex.supc.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;

public class TextDisplayUtils {

    /**
     * Get SpannableString with the highlighted search term.
     */
    public static Spannable getHighlightedText(String txtToBeHighlight, String originText) {
        Spannable spannable;
        // A null or blank term returns the text without any spans.
        if (txtToBeHighlight == null || txtToBeHighlight.trim().equals("")) {
            spannable = new SpannableString(originText);
        } else {
            // Matches are found in a lowercased copy and the spans are set on the original at the
            // same indices, which stay aligned only while lowercasing keeps the length; the term
            // is trimmed first.
            String originTextLowerCase = originText.toLowerCase();
            String textToBeHighlightLowerCase = txtToBeHighlight.toLowerCase().trim();
            Spannable sequence = new SpannableString(originTextLowerCase);
            spannable = new SpannableString(originText);
            BackgroundColorSpan[] backgroundSpans = sequence.getSpans(0, sequence.length(), BackgroundColorSpan.class);
            for (BackgroundColorSpan span : backgroundSpans) {
                sequence.removeSpan(span);
            }
            int indexOfKeyword = TextUtils.indexOf(sequence, textToBeHighlightLowerCase);
            while (indexOfKeyword >= 0) {
                spannable.setSpan(new BackgroundColorSpan(0xfffff200), indexOfKeyword, indexOfKeyword + textToBeHighlightLowerCase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the end of each match, so matches never overlap: "aa"
                // in "aaa" marks only 0–2.
                indexOfKeyword = TextUtils.indexOf(sequence, textToBeHighlightLowerCase, indexOfKeyword + textToBeHighlightLowerCase.length());
            }
        }
        return spannable;
    }
}
