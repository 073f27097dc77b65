/*
 * Splits a string into an enumeration of delimiters and the text between them, with each delimiter
 * returned as an element of its own. Each hasMoreElements call finds the earliest delimiter at or
 * after pos, stores the next element and advances. nextElement only returns that stored element,
 * so the two calls must alternate. In case-insensitive mode only the text is lowercased for
 * matching, so the delimiters must already be lowercase; text between delimiters is cut from the
 * unchanged original.
 */
package com.brivelio.ta.logging.sql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;

public class EnhancedStringTokenizer implements Enumeration<String> {

    private String originalText = null;
    private String potentiallyLowerCaseText;
    private List<String> delimiterList;
    /**
     * Index in the text where the next search starts; it moves past each element that is returned.
     */
    private int pos = 0;
    private String nextElementStr = null;
    private boolean finished = false;

    /**
     * Converts the passed in delimiter list to lowercase to assist in case insensitive matching
     */
    public static List<String> toLowerCaseDelimiterList(List<String> delimiters) {
        // A null list gives an empty list that cannot be added to.
        if (delimiters == null) {
            return Collections.emptyList();
        }

        ArrayList<String> lowerCaseList = new ArrayList<String>(delimiters.size());

        for (String token : delimiters) {
            lowerCaseList.add(token.toLowerCase());
        }

        return lowerCaseList;
    }

    /**
     * Sorts the delimiter list in descending size order and alphabetically where the size is equal
     */
    public static List<String> sortDelimiterList(List<String> delimiters) {
        // Longer delimiters go first because a tie at the same index goes to the earlier list
        // entry. With "--" before "-", the text "a--b" yields a, --, b; in the other order "-"
        // would win. The passed list is sorted in place, so it must allow elements to be replaced.
        Collections.sort(delimiters, new Comparator<String>() {

            @Override
            public int compare(String o1, String o2) {
                String firstStr = o1;
                String secondStr = o2;

                if (firstStr.length() > secondStr.length()) {
                    return -1;
                } else if (firstStr.length() < secondStr.length()) {
                    return 1;
                } else {
                    return firstStr.compareTo(secondStr);
                }
            }
        });

        return delimiters;
    }

    public static EnhancedStringTokenizer createTokenizer(String text, List<String> delimiters) {
        if (text == null) {
            throw new IllegalArgumentException("No text passed");
        }
        if (delimiters == null) {
            throw new IllegalArgumentException("No delimiter list passed");
        }
        return createTokenizer(text, delimiters, true);
    }

    /**
     * This form does no null checks of its own.
     */
    public static EnhancedStringTokenizer createTokenizer(String text, List<String> tokens, boolean caseSensitive) {
        return new EnhancedStringTokenizer(text, tokens, caseSensitive);
    }

    private EnhancedStringTokenizer(String originalText, List<String> delimiterList, boolean caseSensitive) {
        this.originalText = originalText;
        this.delimiterList = delimiterList;
        if (caseSensitive) {
            this.potentiallyLowerCaseText = originalText;
        } else {
            this.potentiallyLowerCaseText = originalText.toLowerCase();
        }
    }

    @Override
    public boolean hasMoreElements() {

        if (finished) {
            return false;
        }

        int nextTokenPosition = -1;
        int nextTokenIndex = -1;

        for (int i = 0; i < delimiterList.size(); i++) {

            int occurance = potentiallyLowerCaseText.indexOf(delimiterList.get(i), pos);

            if (occurance != -1) {

                // Strict less-than keeps the earlier list entry on a tie, so list order decides
                // between delimiters that start at the same index.
                if (occurance < nextTokenPosition || nextTokenIndex == -1) {
                    nextTokenPosition = occurance;
                    nextTokenIndex = i;
                }
            }
        }

        if (nextTokenIndex != -1) {

            // We've found a token
            if (nextTokenPosition == pos) {

                // We are at the correct position in the string so take the delimiter as the new element
                int tokenLen = delimiterList.get(nextTokenIndex).length();
                // The delimiter is returned as written in the list, which in case-insensitive mode
                // is its lowercase form, not the text's own spelling.
                nextElementStr = delimiterList.get(nextTokenIndex);
                pos = (nextTokenPosition + tokenLen);
            } else {

                // We need to return the string up to the token
                nextElementStr = originalText.substring(pos, nextTokenPosition);
                // pos stops at the delimiter, so the next call returns the delimiter itself.
                pos = nextTokenPosition;
            }
        } else {

            // Empty text, or text that ends in a delimiter, stops here and yields no trailing
            // empty element.
            if (pos >= originalText.length()) {
                // Already consumed the entire string
                finished = true;
                return false;
            }

            // No token to return last part of the string
            nextElementStr = originalText.substring(pos, originalText.length());

            finished = true;
        }

        return true;
    }

    @Override
    public String nextElement() {
        return nextElementStr;
    }

    public Stack<String> asStack() {

        Stack<String> tokenStack = new Stack<String>();
        while (hasMoreElements()) {
            // Inserting at index 0 pushes each later element below the earlier ones. For a, --, b
            // the stack ends as [b, --, a] with a on top, so popping gives the original order.
            tokenStack.add(0, nextElement());
        }

        return tokenStack;
    }
}
