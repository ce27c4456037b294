package TorteVo;

/** Turns a value into the form that is wanted. */
interface ValueConverter {
  Object convert(Object value, ConversionContext context) throws Exception;
}
