package com.brivelio.ta.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertThrows;

import java.util.NoSuchElementException;

import org.testng.annotations.Test;

/**
 * Words, quoted words and bracketed elements found in a string, and the tokens of a delimited string.
 */
public class StringFormatterTest {

    @Test
    public void findsQuotedWordsAndTheElementThatEndsTheString() throws Exception {
        // An unclosed quote makes the word run to the end of the string.
        assertEquals(StringFormatter.findWord("copy \"my file", 1), "my file");
        // Word indexes start at 0, and "to" begins at 10: after the 9-character quoted word and a
        // space.
        assertEquals(StringFormatter.findWordPosition("\"my file\" to", 1), 10);
        assertEquals(StringFormatter.findWord("\"my file\" to", 1), "to");
        StringBuffer element = new StringBuffer();
        // Returns 3, the index of the opening bracket; the element keeps that bracket but not the
        // closing one.
        assertEquals(StringFormatter.findElement("max(a,b)", element, 0), 3);
        assertEquals(element.toString(), "(a,b");
    }

    @Test
    public void aTrailingDelimiterGivesALastEmptyToken() {
        StringFormatter tokens = new StringFormatter("a,b,", ',');
        assertEquals(tokens.countTokens(), 3);
        assertEquals(tokens.nextToken(), "a");
        assertEquals(tokens.nextToken(), "b");
        assertEquals(tokens.nextToken(), "");
        assertFalse(tokens.hasMoreTokens());
        assertThrows(NoSuchElementException.class, tokens::nextToken); // past the last, as java.util.StringTokenizer
    }
}
