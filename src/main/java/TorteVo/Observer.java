/*
 * Contract for attaching and detaching Attachable objects.
 */
package TorteVo;

interface Observer {
   void attach(Attachable observerImpl);

   void detach(Attachable observerImpl);
}
