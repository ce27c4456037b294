/*
 * Represents a two-operand expression node and evaluates it by combining both operand values with
 * the operator. evaluate computes only when both children exist and report themselves constant.
 * applyOperator does the arithmetic or string joining, and it is static so it can combine values
 * without a node.
 */
package TorteVo;

public final class BinaryExpression extends Expression {

   private final Operator operator;
   private final Expression left;
   private final Expression right;

   public BinaryExpression(Operator operator, Expression left, Expression right) {
      this.operator = operator;
      this.left = left;
      this.right = right;
   }

   public Operator getOperator() {
      return operator;
   }

   /**
    * Maps the operator to its source symbol; any operator outside the seven listed yields null.
    */
   public String getOperatorSymbol() {
      return Operator.PLUS == operator ? "+" : (Operator.MINUS == operator ? "-" : (Operator.MULTIPLY == operator ? "*" : (Operator.DIVIDE == operator ? "/" : (Operator.MODULUS == operator ? "%" : (Operator.CONCAT == operator ? "||" : (Operator.BitwiseAND == operator ? "&" : null))))));
   }

   @Override
   protected void visitChild(Expression child) {
   }

   @Override
   public boolean isConstant() {
      // A missing operand makes the node non-constant rather than throwing.
      return this.left != null && this.right != null ? this.left.isConstant() && this.right.isConstant() : false;
   }

   /**
    * A null operand, or one of NULL type, yields a null value before the operator is looked at.
    */
   public static Value applyOperator(Operator operator, Value leftValue, Value rightValue) {
      if (leftValue != null && ValueType.NULL != leftValue.getType()) {
         if (rightValue != null && ValueType.NULL != rightValue.getType()) {
            String left = leftValue.asString(null);
            String right = rightValue.asString(null);
            // CONCAT always joins the text forms, while PLUS joins only when both sides are
            // STRING: STRING "3" PLUS STRING "4" gives "34", but STRING "3" PLUS a number 4 gives
            // 7.0.
            if (Operator.CONCAT == operator) {
               return new Value(ValueType.STRING, left + right);
            } else if (Operator.PLUS == operator && leftValue.getType() == ValueType.STRING && rightValue.getType() == ValueType.STRING) {
               return new Value(ValueType.STRING, left + right);
            } else {
               // Text that does not parse as a number counts as 0.0, through both the default and
               // the swallowed exceptions, so "abc" MINUS "2" gives -2.0.
               double dleft = 0.0;
               double dright = 0.0;

               try {
                  dleft = PlatformUtil.parseDouble(left, 0.0D);
               } catch (Exception e) {
               }

               try {
                  dright = PlatformUtil.parseDouble(right, 0.0D);
               } catch (Exception e) {
               }

               double dres;
               if (Operator.PLUS == operator) {
                  dres = dleft + dright;
               } else if (Operator.MINUS == operator) {
                  dres = dleft - dright;
               } else if (Operator.MODULUS == operator) {
                  // This uses Java's double remainder, so a zero divisor gives NaN instead of the
                  // divide-by-zero error.
                  dres = dleft % dright;
               } else if (Operator.MULTIPLY == operator) {
                  dres = dleft * dright;
               } else if (Operator.DIVIDE == operator) {
                  if (dright == 0.0D) {
                     throw new RuntimeException(Messages.get("Divide by zero."));
                  }

                  dres = dleft / dright;
               } else {
                  // Any operator not handled numerically, such as BitwiseAND, produces 0.0.
                  dres = 0.0D;
               }

               // Numeric results are tagged with the JDBC DOUBLE type code.
               return new Value(java.sql.Types.DOUBLE, Double.valueOf(dres), null);
            }
         } else {
            return Value.nullValue();
         }
      } else {
         return Value.nullValue();
      }
   }

   @Override
   public Value evaluate() {
      return this.isConstant() ? applyOperator(this.operator, this.left.evaluate(), this.right.evaluate()) : Value.nullValue();
   }

   public Expression getLeft() {
      return left;
   }

   public Expression getRight() {
      return right;
   }

   @Override
   public Object clone() {
      // The copy shares the same operand objects; only the node itself is new.
      return new BinaryExpression(this.operator, this.left, this.right);
   }

}
