/*
 * Renders a sub-query to text in a new server session that uses a copy of the given environment,
 * or of Environment.DEFAULT when none is given.
 */
package TorteVo;

class StringEvaluator extends ExpressionEvaluator {

   private Environment environment;

   public StringEvaluator(Environment env) {
      if (env == null)
         environment = Environment.DEFAULT.copy();
      else
         environment = env.copy();
   }

   @Override
   public String evaluate(SubQueryNode query) throws Exception {
      ServerSession session = ServerSession.create(this);
      session.setEnvironment(environment);
      session.setStatement(query);
      return session.render();
   }

}
