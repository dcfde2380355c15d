package unnamed;

public final class ActorPool {
   // scripted "play animation n times" and "slide" commands still running
   public static int busyAnims;
   public static int busyMoves;
   public static boolean eventRunning;

   // a reset actor's event trigger may fire again
   public static void onReset(Actor actor) {
      actor.dead = false;
   }

   // event trigger of the actor's group (Actor.groupId). The group's event
   // commands are neither in the code nor in the data, so nothing fires here
   // and the trigger stays unconsumed (actor.dead stays false).
   public static void onTrigger(Actor actor) {
   }
}
