package TorteVo;

/** Reads a sequence of tokens: readNext() looks at the next one, readPrevious() takes it. */
public interface RecordReader {
  Token readNext() throws Exception;

  Token readPrevious() throws Exception;

  Exception createError(String message) throws Exception;

  void close() throws Exception;
}
