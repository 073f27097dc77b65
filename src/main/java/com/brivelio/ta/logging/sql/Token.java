package com.brivelio.ta.logging.sql;

/**
 * One piece of a tokenized SQL statement: its type and its text (without quote or comment
 * markers).
 */
public class Token {

    private final TokenType tokenType;

    private final String text;

    /**
     * Both values are fixed at construction; the text comes without its markers.
     */
    public Token(TokenType tokenType, String text) {
        this.tokenType = tokenType;
        this.text = text;
    }

    public TokenType getTokenType() {
        return tokenType;
    }

    public String getText() {
        return text;
    }
}
