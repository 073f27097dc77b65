package com.brivelio.ta.logging.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * Class to assist with splitting out tokens from a sql statement to allow for more advanced processing of SQL statements to take place. Currently
 * this is limited to obfuscating the sql statement.
 */
public class SQLStatementTokenizer {

    private static final String QUOTE = "\'";
    private static final String LINE_COMMENT = "--";
    private static final String BLOCK_COMMENT_START = "/*";
    private static final String BLOCK_COMMENT_END = "*/";
    private static final String CR = "\r";
    private static final String LF = "\n";
    private static List<String> sqlTokenList = Arrays.asList(QUOTE, LINE_COMMENT, BLOCK_COMMENT_START, BLOCK_COMMENT_END, CR, LF);

    /**
     * Groups the raw pieces into quoted strings, comments and normal text; a doubled quote inside
     * quotes stands for one quote.
     */
    public static List<Token> getSqlTokens(String sql) {

        List<Token> sqlTokens = new ArrayList<Token>();
        // The delimiters are pure symbols, so lowercasing the text does not affect matching.
        EnhancedStringTokenizer st = EnhancedStringTokenizer.createTokenizer(sql, sqlTokenList, false);
        Stack<String> tokenList = st.asStack();

        StringBuilder tokenBuilder = new StringBuilder();
        boolean inBlockComment = false;
        boolean inQuotes = false;

        String token = null;
        String nextToken = null;
        // Loop through all of the tokens
        while (!tokenList.isEmpty()) {

            token = tokenList.pop();

            // check for quote
            if (QUOTE.equals(token)) {

                if (inBlockComment) {
                    tokenBuilder.append(token);
                } else {
                    // If we are in quotes, check the next char
                    // For ' we need ''
                    if (inQuotes) {
                        // Two quotes in a row inside a string are one escaped quote; in "'it''s'"
                        // the content becomes "it's".
                        if (!tokenList.isEmpty() && QUOTE.compareTo(tokenList.peek()) == 0) {
                            tokenBuilder.append(QUOTE);
                            // This consumes the trailing quote - we don't need it
                            tokenList.pop();
                        } else {
                            inQuotes = false;
                            sqlTokens.add(new Token(TokenType.QUOTE, tokenBuilder.toString()));
                            tokenBuilder.setLength(0);
                        }
                    } else {
                        // The opening quote is not kept; only the content goes into the QUOTE
                        // token.
                        inQuotes = true;
                    }
                }
            } else if (LINE_COMMENT.equals(token)) {
                // A line comment will ignore any other tokens
                if (!inQuotes && !inBlockComment) {
                    // Consume all tokens up until we get a CR or LF or the end
                    // of the list
                    while (!tokenList.isEmpty()) {
                        nextToken = tokenList.peek();

                        // The line end itself stays in the stack and is later emitted as a normal
                        // token.
                        if (CR.compareTo(nextToken) != 0 && LF.compareTo(nextToken) != 0) {
                            tokenBuilder.append(nextToken);
                            tokenList.pop();
                        } else {
                            break;
                        }
                    }

                    sqlTokens.add(new Token(TokenType.LINE_COMMENT, tokenBuilder.toString()));
                    tokenBuilder.setLength(0);
                } else {
                    tokenBuilder.append(token);
                }
            } else if (BLOCK_COMMENT_START.equals(token)) {

                // A block comment start is only taken as such outside quotes
                if (!inQuotes) {
                    inBlockComment = true;
                } else {
                    tokenBuilder.append(token);
                }
            } else if (BLOCK_COMMENT_END.equals(token)) {
                // A block comment end is only taken as such outside quotes
                if (!inQuotes) {
                    inBlockComment = false;
                    sqlTokens.add(new Token(TokenType.BLOCK_COMMENT, tokenBuilder.toString()));
                    tokenBuilder.setLength(0);
                } else {
                    tokenBuilder.append(token);
                }
            } else if (inBlockComment || inQuotes) {
                // append all tokens to the token builder
                tokenBuilder.append(token);
            } else {
                // Normal Token
                sqlTokens.add(new Token(TokenType.NORMAL, token));
            }
        }

        // Unterminated input still yields a token, so no text is lost.
        if (inBlockComment) {
            // Unbalanced block comment - add what we have
            sqlTokens.add(new Token(TokenType.BLOCK_COMMENT, tokenBuilder.toString()));
            tokenBuilder.setLength(0);
        } else if (inQuotes) {
            // Unbalanced quote
            sqlTokens.add(new Token(TokenType.QUOTE, tokenBuilder.toString()));
            tokenBuilder.setLength(0);
        } else {
            // Add what is left over
            if (tokenBuilder.length() > 0) {
                sqlTokens.add(new Token(TokenType.NORMAL, tokenBuilder.toString()));
                tokenBuilder.setLength(0);
            }
        }

        return sqlTokens;
    }

    /**
     * Replaces every quoted literal with 'scrubbed' and keeps comments and other text; null input
     * gives null.
     */
    public static String obfuscateSql(String sql) {

        if (sql != null) {

            StringBuilder newSql = new StringBuilder();
            List<Token> sqlTokens = getSqlTokens(sql);

            for (Token token : sqlTokens) {
                switch (token.getTokenType()) {
                case BLOCK_COMMENT:
                    // Comment markers were dropped while tokenizing and are written back here.
                    newSql.append(BLOCK_COMMENT_START).append(token.getText()).append(BLOCK_COMMENT_END);
                    break;
                case LINE_COMMENT:
                    newSql.append(LINE_COMMENT).append(token.getText());
                    break;
                case QUOTE:
                    newSql.append('\'').append("scrubbed").append('\'');
                    break;
                case NORMAL:
                    newSql.append(token.getText());
                    break;
                }
            }
            return newSql.toString();
        }

        return null;
    }
}
