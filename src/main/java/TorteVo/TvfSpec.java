package TorteVo;

/** Held by TableRef as it is; the parser makes none. */
public final class TvfSpec {
}
