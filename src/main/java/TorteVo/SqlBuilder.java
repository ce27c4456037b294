package TorteVo;

/** Writes a provider's SQL. */
public interface SqlBuilder {
}
