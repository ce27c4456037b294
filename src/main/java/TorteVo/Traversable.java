package TorteVo;

/** A node that a TableVisitor walks. */
public interface Traversable {
  void accept(TableVisitor visitor) throws Exception;
}
