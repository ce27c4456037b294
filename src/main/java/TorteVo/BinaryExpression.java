package TorteVo;

/**
 * Immutable node applying an Operator to two child expressions.
 */
public final class BinaryExpression extends Expression {

   private final Operator operator;
   private final Expression left;
   private final Expression right;

   public BinaryExpression(Operator pOperator, Expression pLeft, Expression pRight) {
      operator = pOperator;
      left = pLeft;
      right = pRight;
   }

   public Operator getOperator() {
      return operator;
   }

   public String getOperatorSymbol() {
      // Returns null for any operator not listed here.
      return Operator.PLUS == operator ? "+" : (Operator.MINUS == operator ? "-" : (Operator.MULTIPLY == operator ? "*" : (Operator.DIVIDE == operator ? "/" : (Operator.MODULUS == operator ? "%" : (Operator.CONCAT == operator ? "||" : (Operator.BitwiseAND == operator ? "&" : null))))));
   }

   @Override
   protected void visitChild(Expression child) {
   }

   @Override
   public boolean isConstant() {
      // Missing either operand makes the expression non-constant.
      return this.left != null && this.right != null ? this.left.isConstant() && this.right.isConstant() : false;
   }

   public static Value applyOperator(Operator pOperator, Value pLeftValue, Value pRightValue) {
      // A null or NULL-typed operand on either side yields a null value.
      if (pLeftValue != null && ValueType.NULL != pLeftValue.getType()) {
         if (pRightValue != null && ValueType.NULL != pRightValue.getType()) {
            String left = pLeftValue.asString((String)null);
            String right = pRightValue.asString((String)null);
            if (Operator.CONCAT == pOperator) {
               return new Value(ValueType.STRING, left + right);
            } else if (Operator.PLUS == pOperator && pLeftValue.getType() == ValueType.STRING && pRightValue.getType() == ValueType.STRING) {
               return new Value(ValueType.STRING, left + right);
            } else {
               double dleft = 0.0;
               double dright = 0.0;

               try {
                  // Text that does not parse counts as 0.0, so "abc" * 2 gives 0.0.
                  dleft = PlatformUtil.parseDouble(left, 0.0D);
               } catch (Exception e) {
               }

               try {
                  dright = PlatformUtil.parseDouble(right, 0.0D);
               } catch (Exception e) {
               }

               double dres;
               if (Operator.PLUS == pOperator) {
                  dres = dleft + dright;
               } else if (Operator.MINUS == pOperator) {
                  dres = dleft - dright;
               } else if (Operator.MODULUS == pOperator) {
                  dres = dleft % dright;
               } else if (Operator.MULTIPLY == pOperator) {
                  dres = dleft * dright;
               } else if (Operator.DIVIDE == pOperator) {
                  // Only division checks for zero; modulus by zero yields NaN under double
                  // arithmetic.
                  if (dright == 0.0D) {
                     throw new RuntimeException(Messages.get("Divide by zero."));
                  }

                  dres = dleft / dright;
               } else {
                  // Operators without a numeric rule here, such as BitwiseAND, give 0.0.
                  dres = 0.0D;
               }

               return new Value(8, Double.valueOf(dres), null);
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
      // Non-constant expressions evaluate to null rather than being computed.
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
      // Shares the child expressions instead of copying them.
      return new BinaryExpression(this.operator, this.left, this.right);
   }

}
