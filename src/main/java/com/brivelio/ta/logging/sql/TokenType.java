/*
 * Kinds of piece that SQLStatementTokenizer produces, each with a fixed integer code.
 */
package com.brivelio.ta.logging.sql;

public enum TokenType {

    NORMAL(0), QUOTE(1), LINE_COMMENT(2), BLOCK_COMMENT(3);

    private int type;

    private TokenType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
