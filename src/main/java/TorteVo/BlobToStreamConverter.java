/*
 * Turns a JDBC Blob into its binary stream. Null yields null, non-Blob values pass through, and
 * stream errors become a SchemaException with code Blob2BinaryStreamCast.
 */
package TorteVo;

import java.sql.Blob;

class BlobToStreamConverter implements ValueConverter {

   @Override
   public Object convert(Object pValue, ConversionContext pContext) throws Exception  {
      if(pValue == null)
         return null;
      try {
         if(!(pValue instanceof Blob))
            return(pValue);

         return ((Blob)pValue).getBinaryStream();
      } catch(Exception e) {
         throw new SchemaException("Blob2BinaryStreamCast", e.getMessage());
      }
   }
}
