/*
 * Splits a SQL text into tokens all at once in setText, then serves them through a cursor. peek
 * returns the token at pos, clamped by the limit and by the list's last entry, the END token. next
 * does the same and advances unless that token is END, so reads past the end keep returning END.
 * close drops the tokens so isOpen turns false until setText runs again. Errors give the line and
 * column of the next token, found by scanning the text up to its offset.
 */
package TorteVo;

import java.math.BigDecimal;
import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.List;

/**
 * The SQL tokenizer behind ReaderWrapper. peek() looks at the next token, next()
 * consumes it; the END token repeats at the end.
 */
final class ReaderCore {
  /**
   * One-character symbols; of these, the pairs <>, <=, >=, != and || are taken as a single
   * two-character token.
   */
  private static final String SYMBOLS = "<>=!|(),.*;+-/%{}&";
  private final ReaderOptions options;
  private String sql;
  private List<Token> tokens;
  private int pos;
  /**
   * Index that peek never reads past; Integer.MAX_VALUE leaves only the list's end as a bound.
   */
  private int limit = Integer.MAX_VALUE;

  ReaderCore(String sql) {
    this(sql, new ReaderOptions());
  }

  ReaderCore(String sql, ReaderOptions options) {
    this.options = options;
    setText(sql);
  }

  boolean isOpen() {
    return tokens != null;
  }

  Token peek() {
    // Once pos reaches the limit, the token at that index comes back on every call; past the
    // list's end, the final END token does.
    return tokens.get(Math.min(Math.min(pos, limit), tokens.size() - 1));
  }

  Token next() {
    Token t = peek();
    if (t.kind != Token.END) {
      pos++;
    }
    return t;
  }

  Token readFirst() {
    pos = 0;
    return peek();
  }

  Token readCurrent() {
    // The token the last next call consumed, or null when nothing has been consumed since the
    // start.
    return pos == 0 ? null : tokens.get(pos - 1);
  }

  Token[] readBatch(int count) {
    Token[] batch = new Token[count];
    for (int i = 0; i < count; i++) {
      batch[i] = next();
    }
    return batch;
  }

  /** A syntax error that tells the line and column of the next token. */
  Exception createError(String message) {
    int at = peek().position, line = 1, col = 1;
    for (int i = 0; i < at; i++) {
      if (sql.charAt(i) == '\n') {
        line++;
        col = 1;
      } else {
        col++;
      }
    }
    return new SQLSyntaxErrorException(message + " (line " + line + ", column " + col + ")", "42000");
  }

  /** Starts over on another SQL text. */
  void setText(String text) {
    // A null text is tokenized as empty, which leaves a list holding only END.
    sql = text == null ? "" : text;
    tokens = tokenize(sql);
    pos = 0;
  }

  /** Takes the next token, which must be the given one. */
  void expect(String expected) throws Exception {
    if (!peek().matches(expected)) {
      throw createError(SqlErrors.create("Expected '{0}' but found '{1}'.", new Object[] { expected, peek().text }));
    }
    next();
  }

  int getPosition() {
    return pos;
  }

  int getTokenCount() {
    // The trailing END token is not counted.
    return tokens.size() - 1;
  }

  /** Tokens from this index on read as the end. */
  void setLimit(int limit) {
    this.limit = limit;
  }

  String getText() {
    return sql;
  }

  String peekText() {
    return peek().text;
  }

  void close() {
    tokens = null;
  }

  /** The value as a SQL literal. */
  static String formatValue(Value v, FormatOptions opts) {
    if (v == null || v.getType() == ValueType.NULL) {
      return "NULL";
    }
    // Numbers and booleans are written bare; other text is wrapped in opts.quote with each inner
    // quote doubled, so O'Brien becomes 'O''Brien'.
    String s = v.asString("");
    if (v.getType() == ValueType.NUMBER || v.getType() == ValueType.BOOLEAN) {
      return s;
    }
    String q = String.valueOf(opts.quote);
    return q + s.replace(q, q + q) + q;
  }

  private List<Token> tokenize(String s) {
    List<Token> list = new ArrayList<>();
    int i = 0, n = s.length();
    while (i < n) {
      char c = s.charAt(i);
      int start = i;
      if (Character.isWhitespace(c)) {
        i++;
      } else if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
        // Skips a -- comment up to the newline, which the whitespace branch then skips.
        while (i < n && s.charAt(i) != '\n') {
          i++;
        }
      } else if (c == '\'' || c == '[' || c == '`' || c == '"') {
        char close = c == '[' ? ']' : c;
        StringBuilder b = new StringBuilder();
        for (i++;; i++) {
          if (i >= n) {
            // An unclosed quote reads as one bad symbol, which the parser reports where it starts.
            list.add(new Token(Token.SYMBOL, s.substring(start), start));
            list.add(new Token(Token.END, "", n));
            return list;
          }
          if (s.charAt(i) == close) {
            // A doubled closing character stands for one literal character, so 'it''s' reads as
            // it's.
            if (i + 1 < n && s.charAt(i + 1) == close) {
              i++;
            } else {
              break;
            }
          }
          b.append(s.charAt(i));
        }
        i++;
        // Single quotes always give a STRING; brackets and backquotes always a QUOTED name; double
        // quotes give a name only when options.quotedNames is set.
        boolean name = c != '\'' && (c != '"' || options.quotedNames);
        list.add(new Token(name ? Token.QUOTED : Token.STRING, b.toString(), start));
      } else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1))) {
        // A sign directly after e or E stays in the run, so 1e-5 is one token; a run BigDecimal
        // rejects, such as 12abc, becomes a SYMBOL.
        while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '.'
            || (s.charAt(i) == '-' || s.charAt(i) == '+') && Character.toLowerCase(s.charAt(i - 1)) == 'e')) {
          i++;
        }
        list.add(new Token(isNumber(s.substring(start, i)) ? Token.NUMBER : Token.SYMBOL, s.substring(start, i), start));
      } else if (Character.isLetter(c) || c == '_' || c == '@' || c == '#' || c == ':') {
        // A word may start with @, # or :, so markers like :name stay whole, and continues through
        // letters, digits, _ and #.
        for (i++; i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '#'); i++) {
        }
        list.add(new Token(Token.WORD, s.substring(start, i), start));
      } else if (c == '?') {
        list.add(new Token(Token.PARAM, "?", i++));
      } else if (SYMBOLS.indexOf(c) >= 0) {
        String two = i + 1 < n ? s.substring(i, i + 2) : "";
        // At the last character two is empty, so a single character is taken.
        i += two.equals("<>") || two.equals("<=") || two.equals(">=") || two.equals("!=") || two.equals("||") ? 2 : 1;
        list.add(new Token(Token.SYMBOL, s.substring(start, i), start));
      } else {
        // Any other character becomes a one-character SYMBOL, so tokenizing never fails.
        list.add(new Token(Token.SYMBOL, String.valueOf(c), i++));
      }
    }
    list.add(new Token(Token.END, "", n));
    return list;
  }

  private static boolean isNumber(String s) {
    try {
      new BigDecimal(s);
      return true;
    } catch (NumberFormatException e) {
      return false;
    }
  }
}
