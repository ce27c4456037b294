package TorteVo;

import java.util.BitSet;

/** A set of row numbers. */
class RowSet extends BitSet {
}
