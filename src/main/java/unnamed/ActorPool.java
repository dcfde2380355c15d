package unnamed;

import game.MainCanvas;

public final class ActorPool {
   // scripted "play animation n times" and "slide" commands still running
   public static int busyAnims;
   public static int busyMoves;
   public static boolean eventRunning;

   // a reset actor's event trigger may fire again
   public static void onReset(Actor actor) {
      actor.triggerUsed = false;
   }

   // event trigger of the actor's group (Actor.groupId): the player touching
   // the actor starts its script group if it has one, else opens its dialog
   // (and, from it, the group's service menu); the trigger stays consumed
   // until the actor is reset
   public static void onTrigger(Actor actor) {
      if (actor != MainCanvas.player && actor.collidesWith(MainCanvas.player)) {
         actor.triggerUsed = true;
         if (MainCanvas.findGroupIndex(actor.actorId) >= 0) {
            actor.startScript();
         } else {
            MainCanvas.openDialog(actor);
         }
      }
   }
}
