package TorteVo;

/**
 * The five kinds of bound a window frame can take.
 */
public enum WindowFrameBound {
   UNBOUNDED_PRECEDING,
   UNBOUNDED_FOLLOWING,
   CURRENT_ROW,
   PRECEDING,
   FOLLOWING
}
