/*
 * Declares an empty final class that carries no state or behaviour.
 */
package unnamed;

public final class AnimationHolder {
   /**
    * Because the class is final, only same-package code can call this.
    */
   protected AnimationHolder() {}
}
