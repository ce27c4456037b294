package TorteVo;

import java.util.ArrayList;

/** Rows kept for a query position. */
final class RowBuffer extends ArrayList<Object[]> {
}
