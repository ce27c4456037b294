package TorteVo;

/**
 * A table of connection-property metadata: one flat array, 19 strings per property (name, display
 * name, type, default, choices, description, required, category, common, ...).
 */
interface ConnectionPropertyProvider {
  /**
   * Length is a multiple of 19; property i starts at index 19 * i.
   */
  String[] getConnectionProperties();
}
