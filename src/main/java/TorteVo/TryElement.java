/*
 * Runs a template try block: its ordinary children execute in order, a failure is offered to its
 * catch blocks in turn, and an optional finally block runs afterwards in every case. At parse time
 * addChild pulls catch and finally children out of the element's child list, so visit runs only
 * the body. Errors that no catch handles reach context.onError and are rethrown, and context.exit
 * always runs.
 */
package TorteVo;

import java.util.Enumeration;
import java.util.Vector;

public class TryElement implements ContainerElement, Visitor {

   static final SchemeResolver NAMES = new SchemeResolver("try", "rsb:try", "api:try", "arc:try");
   private String name = null;
   /**
    * Holds only catch element handlers, in the order they were added.
    */
   private Vector children;
   private TemplateSource element;
   private FinallyElement finallyElement = null;

   /**
    * Any attribute on the try tag is a parse error.
    */
   public TryElement(TemplateSource source) throws ParseException {
      this.element = source;
      this.name = NAMES.resolveName(source);
      this.children = new Vector();
      if (source.attributes != null && source.attributes.size() != 0) {
         throw new ParseException(this.getName(), this.getName() + " should not have any attributes.", this.element);
      }
   }

   @Override
   public void visit(ResponseContext context) throws SchemaException {
      context.setLine(this.element.line);
      context.enter(this);

      try {
         try {
            Enumeration nodes = this.element.getChildren().elements();

            while (nodes.hasMoreElements()) {
               TemplateSource child = (TemplateSource) nodes.nextElement();
               Visitor handler = (Visitor) child.handler;
               if (handler != null) {
                  handler.visit(context);
               }
            }
         } catch (SchemaException error) {
            this.handleError(error, context);
         } catch (Exception error) {
            // Other exceptions are wrapped as a system SchemaException, so catch blocks always
            // receive one type.
            this.handleError(new SchemaException("system", ExceptionFormatter.describe(error)), context);
         } finally {
            // Runs after the body and after any catch handling, even when handleError rethrows.
            if (this.finallyElement != null) {
               this.finallyElement.visit(context);
            }

         }
      } catch (SchemaException error) {
         context.onError(this, error);
         throw error;
      } finally {
         context.exit(this);
      }

   }

   // Passes the error to each catch block until one handles it; rethrows otherwise.
   private void handleError(SchemaException error, ResponseContext context) throws SchemaException {
      boolean handled = false;

      // With no catch blocks the loop does nothing and the error is rethrown.
      for (int i = 0; i < this.children.size(); ++i) {
         CatchElement catchElement = (CatchElement) this.children.elementAt(i);
         catchElement.setError(error);
         catchElement.visit(context);
         handled = catchElement.isHandled();
         if (handled) {
            break;
         }
      }

      if (!handled) {
         throw error;
      }
   }

   @Override
   public void addChild(TemplateSource child) throws ParseException {
      if (child.handler instanceof CatchElement) {
         // Removing catch and finally children from the element keeps visit from running them as
         // part of the body.
         this.element.removeChild(child);
         this.children.addElement(child.handler);
      } else if (child.handler instanceof FinallyElement) {
         // A second finally child is a parse error.
         if (this.finallyElement != null) {
            throw new ParseException(SchemeResolver.withScheme(this.getName(), "script"), SchemeResolver.withScheme(this.getName(), "finally") + " can not be repeated within a " + SchemeResolver.withScheme(this.getName(), "script") + " section.", this.element);
         }
         this.finallyElement = (FinallyElement) child.handler;
         this.element.removeChild(child);
      }

   }

   public String getName() {
      return this.name;
   }

}
