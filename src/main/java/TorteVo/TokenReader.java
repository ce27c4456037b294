package TorteVo;

/** Reads a sequence of tokens: peek() looks at the next one, next() takes it. */
public interface TokenReader {
  Token peek() throws Exception;

  Token next() throws Exception;

  Exception createError(String message) throws Exception;

  void close() throws Exception;
}
