package com.brivelio.ta.util;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Static helpers locate words and bracketed elements in a string; an instance tokenizes on one
 * delimiter while keeping quoted sections whole.
 */
public class StringFormatter {

  static final Logger logger = Logger.getLogger(LogUtils.loggerName(StringFormatter.class
	    .getName()));
	    
	public static final int NOT_FOUND = -1;
	public static final int OPEN_BRACKET = '(';
	public static final int CLOSE_BRACKET = ')';
	public static final char DOUBLE_QUOTE_CHAR = '\"';
	public static final String DOUBLE_QUOTE = "\"";
	public static final String EMPTY_TOKEN = "";
	public static final char ESCAPE_CHAR = '\\';

	public static String findWord(String s) {
		if (logger.isInfoEnabled()) {
		   logger.info(">>findWord(String s)");
		}
		return findWord(s, 0);
	}

	/**
	 * Returns the nthWord-th word (zero based) from start, or null. A word starting with a double
	 * quote runs to the next quote, and the quotes are left out.
	 */
	public static String findWord(String s, int nthWord, int start) {
		if (logger.isInfoEnabled()) {
		   logger.info(">>findWord(String " + s + ", int "
			+ nthWord + ", int " + start + ")");
		}
		int begin = findWordPosition(s, nthWord, start);
		int end = begin;
		if (begin == -1)
			return null;
		boolean quotes = false;
		// if it starts with a quote- we want the rest of the string until another quote
		if (s.charAt(begin) == DOUBLE_QUOTE_CHAR) {
			quotes = true;
			// With no closing quote indexOf gives -1, and end is held at -1 so the rest of the
			// string is returned.
			end = Math.max(-1, s.indexOf(DOUBLE_QUOTE_CHAR, (begin + 1)) - 1);
			begin = begin + 1;
		} else {
			end = findNextSpace(s, begin);
		}

		if (end == -1) {
			return s.substring(begin, s.length());
		} else {
			// if we had quotes we want quotes shed
			if (quotes) {
				// Here end is one before the closing quote, so end+1 excludes it. For "\"a b\"",
				// begin is 1, end is 3, and the result is "a b".
				return s.substring(begin, end+1);
			}
			return s.substring(begin, end);
		}
	}
	
	
	public static String findWord(String s, int nthWord) {
		if (logger.isInfoEnabled()) {
		   logger.info(">>findWord(String s, int nthWord)");
		}
		return findWord(s, nthWord, 0);
	}

	public static int findWordPosition(String s) {
		if (logger.isInfoEnabled()) {
		   logger.info(">>findWordPosition(String s");
		}
		return findWordPosition(s, 0, 0);
	}

	public static int findWordPosition(String s, int nthWord) {
		if (logger.isInfoEnabled()) {
		   logger.info(">>findWordPosition(String s, int nthWord)");
		}
		return findWordPosition(s, nthWord, 0);
	}

	/**
	 * Returns the index of the nthWord-th word (zero based), skipping leading whitespace from
	 * start, or -1 when the string runs out first.
	 */
	public static int findWordPosition(String s, int nthWord, int start) {

		if (logger.isInfoEnabled()) {
		   logger.info(">>findWordPosition(String " + s + ", int "
			+ nthWord + ", int " + start + ")");
		}

		// An empty string or a start at or past the end yields -1 before charAt can be called.
		if (s.length() <= 0 || s.length() <= start)
			return -1;

		int word = 0;
		int position = start;

		if (s.length() > 0) {
			if (Character.isWhitespace(s.charAt(position))) {
				while (Character.isWhitespace(s.charAt(position))) {
					position++;
					if (position >= s.length())
						return -1;
				}
			}
		}

		while (word < nthWord) {
			word++;
			// A quoted word is skipped past its closing quote; the whitespace loop below then
			// skips the whitespace that follows.
			if (s.charAt(position) == DOUBLE_QUOTE_CHAR) {
				do {
					position++;
					if (position >= s.length())
					return -1;
				} while (s.charAt(position) != DOUBLE_QUOTE_CHAR);
				position++;
				if (position >= s.length())
					return -1;
			} else
				while (!Character.isWhitespace(s.charAt(position))) {
					position++;
					if (position >= s.length())
					return -1;
				}

			while (Character.isWhitespace(s.charAt(position))) {
				position++;
				if (position >= s.length())
				return -1;
			}
		}

		// The loop only exits with word equal to nthWord and position inside the string, so this
		// returns position in practice.
		return (word <= nthWord && position < s.length()) ? position : -1;
	}

	public static String quoteWhitespace(String s) {
		if (logger.isInfoEnabled()) {
		   logger.info(">>quoteWhitespace(String " + s + ")");
		}
		// Only strings containing whitespace are wrapped, so findWord later reads them back as one
		// word.
		if (findNextSpace(s, 0) != -1) {
			return new String(DOUBLE_QUOTE + s + DOUBLE_QUOTE);
		} else {
			return s;
		}
	}
	
	public static int findNextSpace(String s) {
		if (logger.isInfoEnabled()) {
		   logger.info(">>findNextSpace( String s )");
		}
		return findNextSpace( s , 0 );
	}
	
	/**
	 * Returns the index of the first whitespace at or after start, or -1 if there is none.
	 */
	public static int findNextSpace(String s, int start) {

		if (logger.isInfoEnabled()) {
		   logger.info(">>findNextSpace(String s, int start)");
		}

		if (s.length() == 0) {
			return -1;
		}

		int position = start;

		while (position < s.length() && position < s.length()
			&& !Character.isWhitespace(s.charAt(position))) {
			position++;
		}

		if (position < s.length()) {
			if (Character.isWhitespace(s.charAt(position))) {
				return position;
			} else {
				return -1;
			}
		} else {
			return -1;
		}

	}

	public static int findElement(String s, StringBuffer element,
		int nthElement) throws UtilException {

		if (logger.isInfoEnabled()) {
		   logger.info(">>findElement(String s, StringBuffer element, int nthElement)");
		}

		return findElement(s, element, nthElement, 0);
	}

	/**
	 * Copies the nthElement-th top-level bracketed section, from "(" up to but not including its
	 * matching ")", to the front of element and returns its start index, or -1.
	 */
	public static int findElement(String s, StringBuffer element, int nthElement,
		int startPosition) throws UtilException {

		if (logger.isInfoEnabled()) {
		   logger.info(">>findElement(String" + s + " , StringBuffer "
			+ element + " , int " + nthElement + ")");
		}

		if (startPosition >= s.length()) {
			return -1;
		}

		int begin = startPosition;
	    int end   = begin;
	    
		int elementNumber = 0;

		do {
			begin = end;

			int depth = 0;

			// find next element in text
			for (begin = end; begin < s.length(); begin++) {
				if (s.charAt(begin) == OPEN_BRACKET)
					break;
			}

			if (begin >= s.length())
				return -1;

			// scan for matching closing bracket

			for (depth = 1, end = begin; depth > 0 && ++end < s.length();) {
				switch (s.charAt(end)) {
				case OPEN_BRACKET:
					depth++;
					break;

				case CLOSE_BRACKET:
					depth--;

					// depth starts at 1 and the loop stops as soon as it reaches 0, so this check
					// cannot fire.
					if (depth < 0)
						throw new UtilException();
					break;
				}
			}

		} while ((++elementNumber <= nthElement) && end < s.length());

		// An unmatched "(" leaves end equal to the length, which is reported as not found.
		if (end < s.length()) {

			element.insert(0, s.substring(begin, end));

			return (begin);
		}

		return -1;
	}

	/** The inputString from which the  tokens are extracted. */
	private final String inputString;

	/** The token delimiter character. */
	private final String delimiter;

	/** The length of the delimiter. */
	private final int delimLen;

		  /** The internal tokenizer used to extract tokens. */
	private final StringTokenizer internalTokenizer;

	/** Determines whether delimiters are returned. */
	private final boolean includeDelim;

	/** The previously returned token. */
	private String previousToken;

	/**
	 * The total number of tokens in the stored inputString. The value is
	 * initialized to -1. It is set the first time countTokens is called.
	 */
	private int totalTokens = -1;

	/** The number of tokens returned so far. */
	private int tokenNo = 0;

	
	/**
	* Whether surrounding double quotes are removed from returned tokens.
	*/
	private boolean stripQuotes;

	/**
	 * Construct a string formatter that will search through the given str.
	 * Quoted sections are treated as part of a single token.
	 * 
	* @param  str  The str to parse
	* @param  sep     The delimiter
	*/
	public StringFormatter(String str, char sep) {
		this(str,sep,false);

	}

	/**
	 * Construct a string formatter that will search through the given
	 * str, optionally returning the delimiter as a token.
	 * <p>
	 * @param  str  The string to parse
	 * @param  sep     The delimiter
	 * @param  includeDelim returns delimiter
	 */
	public StringFormatter(String str, char sep, boolean includeDelim) {
		inputString = str;
		delimiter = String.valueOf(sep);
		delimLen = delimiter.length();
		// The tokenizer always returns delimiters (true) so that quoted sections can be rebuilt;
		// includeDelim only decides whether callers see them.
		internalTokenizer = new StringTokenizer(inputString, delimiter, true);
		this.includeDelim = includeDelim;

	} 

	public void setStripQuotes(boolean stripQuotes ) {
		this.stripQuotes = stripQuotes;
	}

	public boolean getStripQuotes() {
		return stripQuotes;
	}
	
	  /**
	* Returns the number of tokens within the stored inputString.
	* Delimiters inside quotes are not counted; delimiters count as tokens
	* when they are returned.
	* <p>
	* E.g. if the delimiter is a blank "My weekly report" results in three.
	*
	* @return the number of tokens within the stored inputString.
	*/
	public int countTokens() {
        // The count is computed once and cached, so the input must not be changed afterwards; the
        // instance is also not thread safe.
        if (totalTokens == -1) {
            int tokens = 1;
			int index = inputString.indexOf(delimiter, 0);
			while (NOT_FOUND != index) {
				// Each delimiter outside quotes adds one token, plus one more when delimiters are
				// returned. For ',' and "a,\"b,c\"" this gives 2.
				if (!isWithinQuotes(index)) {
					tokens++;
					if (includeDelim) {
						tokens++;
					}
				}
				
				index = inputString.indexOf(delimiter, index + 1);
			}
            totalTokens = tokens;
        }

        return totalTokens;
    }

	public String nextToken() {
		String token = null;
		// A leading delimiter produces an empty first token.
		if (null == previousToken && inputString.startsWith(delimiter)) {
			token = EMPTY_TOKEN;
			
			if (!includeDelim) {
				internalTokenizer.nextToken(); // skip the delim
			}
		} else if (!internalTokenizer.hasMoreTokens() && hasMoreTokens()) {
			// a trailing delimiter leaves one empty token
			token = EMPTY_TOKEN;
		} else {
			String nextToken = internalTokenizer.nextToken();
			if (nextToken.equals(delimiter)) {
				// we found a delimiter; it is returned only if delimiters are included
				if (!includeDelim) {
					token = EMPTY_TOKEN;
				}
				else {
					token = nextToken;
				}
			} else {
				token = nextToken;
				
				// we need to build a StringBuffer here to contain the ultimate token
				StringBuffer tokenBuffer = new StringBuffer(token);
	
				// we found something that isn't the delimiter. If we are in the
				// middle of a quoted section we need to get the rest of the chars
				// up to and including the next double quote character and return them as part of this
				// token

				while(isWithinQuotes(token, token.length() - 1) && internalTokenizer.hasMoreTokens()) {
					nextToken = internalTokenizer.nextToken();
					tokenBuffer.append(nextToken);
					token = tokenBuffer.toString();
				}

				// we finished our quoted section and found something...it is going to be a delimiter
				if (!includeDelim) { // we want to skip it
					// The delimiter after a token is used up here, so the next call starts at the
					// next token.
					if (internalTokenizer.hasMoreTokens()) {
						internalTokenizer.nextToken(); // skip the delim
					}
				}

			}
		}

		// count the returned tokens so hasMoreTokens does not need to query the tokenizer
		tokenNo++;
		previousToken = token;

		// strip quotes useful for args and cfg files
		if ( stripQuotes ) {
			if ( token.length() > 0 && token.charAt(0) == DOUBLE_QUOTE_CHAR ) {
				if ( token.length() > 0 ) {
					token = token.substring(1);
				} else {
					token = EMPTY_TOKEN;
				}
			}
		
			if ( token.length() > 0 && token.charAt(token.length()-1) == DOUBLE_QUOTE_CHAR ) {
				if ( token.length() > 0 ) {
					token = token.substring(0,token.length()-1);
				} else {
					token = EMPTY_TOKEN;
				}
			}

		}
		return token;
	}

	/**
	 * Returns whether more tokens are available.
	 */
	public boolean hasMoreTokens() {
		int tokens = countTokens();
		return (tokenNo < tokens);
	}

	private boolean isWithinQuotes(int index) {
		return isWithinQuotes(this.inputString, index);
	}

	/**
	 * True if index lies strictly between a pair of unescaped quotes, or after an opening quote
	 * that is never closed.
	 */
	private static boolean isWithinQuotes(String string, int index) {
		int startQuote = nextQuote(string, 0);
		boolean ret = false;
		while (-1 != startQuote && index >= startQuote) {
			// could be open or close quote
			int endQuote = nextQuote(string, startQuote + 1);

			// is this an open quote with no close quote - in this case the
			// index should be greater than the start quote...
			if (-1 == endQuote) {
			  ret = (index > startQuote);
			  break;
			} else if (index > startQuote && index < endQuote) {
				// we have an open and close quote and the index is between the quotes
				ret = true;
				break;
			}

			startQuote = nextQuote(string, endQuote + 1);
		}

		return ret;
	}

	private static int nextQuote(String string, int index) {
		int nextQuote = string.indexOf(DOUBLE_QUOTE, index);
		if (NOT_FOUND == nextQuote) {
			return NOT_FOUND;
		} else if (nextQuote > 0 && string.charAt(nextQuote - 1) == ESCAPE_CHAR) {
			return nextQuote(string, nextQuote + 1);
		} else {
			return nextQuote;
		}
	}
	
}
