/*
 * Runs per-class actor behaviour, chosen by the AI id that GameData.classAiIds gives for the
 * actor's class. reset does one-time setup while an init flag mask is set: it copies stats into
 * params, then clears the mask. update runs each tick after Actor.update succeeds. It drives
 * hostile actors, camera and zone triggers, pickups, launch pads, moving and collapsing platforms,
 * breakable objects, attack effects and scripted steps. State is shared through static fields of
 * Actor, Camera and MainCanvas. hitEnemies lets an attack effect flag breakables and hit
 * damageable actors.
 */
package unnamed;

import game.GameUtil;
import game.Item;
import game.MainCanvas;

public final class QuestHandler extends Actor {
   public final void reset() {
      // Actors with attribute 8 get their bounds recomputed and moveFlags bits 0 and 24 set before
      // the base reset runs.
      if (this.hasAttr(8)) {
         this.resetBounds();
         this.moveFlags |= 0x1000001;
      }

      super.reset();
      // Per-class setup runs only while this mask is set. The mask is cleared at the end, so later
      // resets skip the setup.
      if (this.hasFlag(1074266112)) {
         switch (GameData.classAiIds[this.classId]) {
            case 1:
               // enemy: level (param 26) on its growth curve (param 27)
               this.stats[37] = this.getStat(16411);
               this.levelUp(this.getStat(16410));
               this.markerColor = 16711680; // red marker on the minimap
               break;
            case 3:
               // update reads params[0]-[5] as mode switches and params[6]-[9] as ids of linked
               // actors.
               this.allocParams(10);
               this.params[0] = this.getStat(16399);
               this.params[1] = this.getStat(16400);
               this.params[2] = this.getStat(16401);
               this.params[3] = this.getStat(16402);
               this.params[4] = this.getStat(16403);
               this.params[5] = this.getStat(16404);
               this.params[6] = this.getStat(16405);
               this.params[7] = this.getStat(16406);
               this.params[8] = this.getStat(16407);
               this.params[9] = this.getStat(16408);
               break;
            case 7:
               // params[0] picks how update hands the item over (0 or 1). Both params go to
               // Item.createItem.
               this.allocParams(2);
               this.params[0] = this.getStat(16399);
               this.params[1] = this.getStat(16400);
               break;
            case 8:
               // params[0] is the amount update gives the player on contact.
               this.allocParams(1);
               this.changeState(0);
               this.params[0] = this.getStat(16399);
               break;
            case 9:
               this.playAnim(0);
               break;
            case 151:
               // params[1] is stored negated, so the launch velY in update has the opposite sign
               // to the stored stat.
               this.allocParams(2);
               this.params[0] = this.getStat(16400);
               this.params[1] = -this.getStat(16399);
               this.playAnim(1);
               break;
            case 152:
               // stats[0] is reused as the tick counter of the move cycle. Speeds are shifted left
               // 8 into the same fixed-point units as posX and posY.
               this.allocParams(5);
               this.stats[0] = 0;
               this.params[0] = this.getStat(16399);
               this.params[1] = this.getStat(16400) << 8;
               this.params[2] = this.getStat(16402) << 8;
               this.params[3] = this.getStat(16401);
               this.params[4] = this.getStat(16403);
               // Mode 1 starts moving at once. Mode 2 gets its velocity in update, only when the
               // player rides it.
               if (this.params[0] == 1) {
                  this.velX = this.params[1];
                  this.velY = this.params[2];
               }
               break;
            case 154:
               this.playAnim(0);
               this.stats[4] = 100;
               break;
            case 300:
               this.playAnim(0);
               // Placed at the camera origin before the dialog opens for it.
               this.setPos(Camera.camX, Camera.camY);
               MainCanvas.openDialog(this);
               break;
            case 500:
               // params[2] is the step count, and each step takes three slots from params[4]: a
               // value, a flag mask and an animation index. 28 slots fit at most 8 steps, and
               // stats[0] is the current step.
               this.allocParams(28);
               this.params[0] = this.getStat(16400);
               this.params[1] = this.getStat(16399);
               this.params[2] = this.getStat(16401);
               this.params[3] = this.getStat(16402);
               this.stats[0] = 0;

               for (int step = 0; step < this.params[2]; step++) {
                  this.params[4 + step * 3] = this.getStat(16403 + step * 3);
                  short flagIndex = this.getStat(16404 + step * 3);
                  int flags = 0;
                  String flagString = MainCanvas.strings[flagIndex];

                  // each character of the flag string selects one flag bit
                  for (int c = 0; c < flagString.length(); c++) {
                     // Characters not listed add nothing. For example "02a" gives 16 | 1 | 4096 =
                     // 4113.
                     switch (flagString.charAt(c)) {
                        case '0':
                           flags |= 16;
                           break;
                        case '1':
                           flags |= 32;
                           break;
                        case '2':
                           flags |= 1;
                           break;
                        case '3':
                           flags |= 64;
                           break;
                        case '4':
                           flags |= 4;
                           break;
                        case '5':
                           flags |= 16384;
                           break;
                        case '6':
                           flags |= 8;
                           break;
                        case '7':
                           flags |= 256;
                           break;
                        case '8':
                           flags |= 2;
                           break;
                        case '9':
                           flags |= 512;
                           break;
                        case 'a':
                           flags |= 4096;
                           break;
                        case 'b':
                           flags |= 8192;
                           break;
                        default:
                           break;
                     }
                  }

                  this.params[4 + step * 3 + 1] = flags;
                  this.params[4 + step * 3 + 2] = this.getStat(16405 + step * 3);
               }
               break;
            default:
               break;
         }

         this.clearFlags(1074266112);
      }
   }

   public final boolean update() {
      // If the base update reports false, the behaviour below is skipped and false is returned.
      if (!super.update()) {
         return false;
      } else {
         switch (GameData.classAiIds[this.classId]) {
            case 1:
               // enemy: takes the hits, dies at 0 HP, strikes the player within reach
               this.applyPendingAttack();
               if (this.stats[0] <= 0) {
                  this.changeState(4);
                  this.despawn();
                  break;
               }

               // Idle animation 0 switches to 2 when the player is seen within range 24. Any other
               // animation returns to 0 once it finishes.
               if (this.animIndex == 0 && this.canSeePlayer(24, false)) {
                  this.playAnim(2);
               } else if (this.animIndex != 0 && this.animation.isFinished(4)) {
                  this.playAnim(0);
               }

               this.tryAttackTarget();
               break;
            case 3:
               // The trigger ends when each linked id is negative, has no actor, or names an actor
               // with no HP for which hasFlag(1075838976) is false. Ending it unlocks the camera,
               // clears globalFlags and despawns this actor.
               if (this.params[5] != 0) {
                  int allCleared = 1;

                  for (int slot = 0; slot < 4; slot++) {
                     Actor linked;
                     if (this.params[slot + 6] >= 0
                        && (linked = Actor.acquire(this.params[slot + 6], false)) != null
                        && (linked.stats[0] > 0 || linked.hasFlag(1075838976))) {
                        allCleared = 0;
                        break;
                     }
                  }

                  if (allCleared != 0) {
                     Camera.lockCamera = false;
                     this.despawn();
                     Actor.globalFlags = 0;
                     this.params[0] = 0;
                     this.params[1] = 0;
                     break;
                  }
               }

               // While this actor's rect overlaps the view, the camera stays locked. Bounds are
               // copied only on the first locking tick, with entry 0 lowered and entry 2 raised by
               // 320. This path breaks before animIndex is merged into globalFlags.
               if (this.params[4] != 0) {
                  if (GameUtil.rectsOverlap(
                     Camera.viewRect,
                     Actor.readRect(this.actorId, Actor.tempRect)
                  )) {
                     if (!Camera.lockCamera) {
                        System.arraycopy(
                           Actor.tempRect, 0, Camera.camBounds, 0, 4
                        );
                        Camera.camBounds[0] -= 320;
                        Camera.camBounds[2] += 320;
                     }

                     Camera.lockCamera = true;
                     break;
                  }
               } else {
                  Actor.readRect(this.actorId, Actor.tempRect);
                  MainCanvas.player.computeBounds(1, Actor.tempRect2);
                  // When the player is outside the zone, axis zones without params[5] clear
                  // globalFlags, and nothing is merged.
                  if (!GameUtil.rectsOverlap(
                     Actor.tempRect, Actor.tempRect2
                  )) {
                     if (this.params[5] == 0
                        && (this.params[0] != 0 || this.params[1] != 0)) {
                        Actor.globalFlags = 0;
                     }
                     break;
                  }

                  // When the player is inside and neither axis is set, the low nibbles of
                  // params[2] and params[3] go to bits 8-11 and 0-3; for example 3 and 5 give
                  // 0x305. Otherwise the actor's integer position becomes the camera start on the
                  // set axes, with bit 27 for both axes, 25 for x or 26 for y.
                  if (this.params[0] == 0 && this.params[1] == 0) {
                     Actor.globalFlags |= (this.params[2] & 15) << 8;
                     Actor.globalFlags |= this.params[3] & 15;
                  } else if (this.params[0] != 0 && this.params[1] != 0) {
                     Actor.camStartX = this.posX >> 8;
                     Actor.camStartY = this.posY >> 8;
                     Actor.globalFlags |= 1 << 27;
                  } else if (this.params[0] != 0) {
                     Actor.globalFlags |= 1 << 25;
                     Actor.camStartX = this.posX >> 8;
                  } else if (this.params[1] != 0) {
                     Actor.globalFlags |= 1 << 26;
                     Actor.camStartY = this.posY >> 8;
                  }
               }

               // The animation index lands in bits 24 and up. Only the in-zone and
               // unfinished-linked paths get here.
               Actor.globalFlags |= this.animIndex << 24;
               break;
            case 7:
               this.updatePhysics();
               if (this.collidesWith(MainCanvas.player)) {
                  // Mode 0 adds the item directly and mode 1 adds it to the inventory. Any other
                  // mode despawns on contact without giving anything.
                  if (this.params[0] == 0) {
                     Item item = Item.createItem((short)this.params[0], (short)this.params[1]);
                     MainCanvas.player.addItem(item);
                     MainCanvas.player.addFloatText(0, item.getName(), (byte)0);
                  } else if (this.params[0] == 1) {
                     Item item = Item.createItem((short)this.params[0], (short)this.params[1]);
                     MainCanvas.player.addInventoryItem(item);
                     MainCanvas.player.addFloatText(0, item.getName(), (byte)0);
                  }

                  this.despawn();
               }

               // Short-circuiting means actionTick advances only for actors with a negative
               // actorId. Those despawn after 230 ticks unless hasFlag(-2147483520) holds.
               if (this.actorId < 0 && this.actionTick++ > 230 && !this.hasFlag(-2147483520)) {
                  this.despawn();
               }
               break;
            case 8:
               this.updatePhysics();
               // Landing stops all motion, so the pickup rests on the floor.
               if (this.hitFloor) {
                  this.accY = 0;
                  this.velY = 0;
                  this.accX = 0;
                  this.velX = 0;
               }

               Player player = MainCanvas.player;
               if (this.collidesWith(player)) {
                  // The float text shows params[0] after a fixed prefix, and the same amount is
                  // added as experience.
                  player.addFloatText(
                     this.params[0],
                     new StringBuffer("Kim tiền +")
                        .append(this.params[0])
                        .toString(),
                     (byte)1
                  );
                  player.addExperience(this.params[0]);
                  this.despawn();
                  // This is the mask that stops the timeout check below.
                  this.addFlags(-2147483520);
                  break;
               }

               // Same timeout as the item pickup, but after 130 ticks.
               if (this.actorId < 0 && this.actionTick++ > 130
                  && !this.hasFlag(-2147483520)) {
                  this.despawn();
               }
               break;
            case 9:
               // hitEnemies sets this flag on this class while it is in animation 0. It starts the
               // break: animation 1 plays and the flag masks are swapped, then animation 2 plays,
               // then state 4 is set and the actor despawns.
               if (this.hasFlag(1074790400)) {
                  this.playAnim(1);
                  this.addFlags(-2147483392);
                  this.clearFlags(1074790400);
                  this.addFlags(1075838976);
                  break;
               }

               if (this.animIndex == 1 && this.animation.isFinished(4)) {
                  this.playAnim(2);
                  break;
               }

               if (this.animIndex == 2 && this.animation.isFinished(4)) {
                  this.changeState(4);
                  this.despawn();
               }
               break;
            case 103:
               // Lets the player stand on it. Once flagged in animation 0 it plays animation 1 and
               // despawns when that ends; animation 4 chains into 5.
               MainCanvas.player.checkPlatform(this);
               switch (this.animIndex) {
                  case 0:
                     if (this.hasFlag(1074790400)) {
                        this.playAnim(1);
                     }
                     break;
                  case 1:
                     if (this.animation.isFinished(4)) {
                        this.despawn();
                     }
                     break;
                  case 4:
                     if (this.animation.isFinished(4)) {
                        this.playAnim(5);
                     }
                     break;
                  default:
                     break;
               }
               break;
            case 150:
               if (this.collidesWith(MainCanvas.player)) {
                  // Touching the player clears the same mask that hitEnemies requires before it
                  // hits an actor.
                  this.clearFlags(-2147483640);
               }
               break;
            case 151: {
               Player rider = MainCanvas.player;
               MainCanvas.player.checkPlatform(this);
               switch (this.animIndex) {
                  case 0:
                     // stats[0] counts ticks the player rides it. On the third tick (counter above
                     // 1) it plays animation 1, puts the player in action 6 at frame 8, sets the
                     // player's velocity from params shifted into fixed point, and resets the
                     // counter.
                     if (this.collidesWith(rider) && rider.parent == this) {
                        if (this.stats[0] > 1) {
                           this.playAnim(1);
                           rider.changeAction(6, false);
                           rider.playAnim(ActionGroups.groups[6][3]);
                           rider.animation.setFrame(8);
                           rider.velY = this.params[1] << 8;
                           rider.velX = this.params[0] << 8;
                           // Facing changes only for a nonzero horizontal launch, so a purely
                           // vertical one keeps the current facing.
                           if (rider.velX != 0) {
                              rider.setFacing(rider.velX);
                           }

                           this.stats[0] = 0;
                        } else {
                           this.stats[0]++;
                        }
                     }
                     break;
                  case 1:
                     if (this.animation.isFinished(4)) {
                        this.playAnim(0);
                     }
                     break;
                  default:
                     break;
               }
               break;
            }
            case 152:
               // Wait while stats[0] < params[4], move until it passes params[3] + params[4], then
               // reset and reverse. With params[4] = 10 and params[3] = 20 it waits 10 ticks,
               // moves 21, and turns on the next tick.
               if (this.stats[0] < this.params[4]) {
                  this.stats[0]++;
               } else if (this.stats[0] > this.params[3] + this.params[4]) {
                  this.stats[0] = 0;
                  this.velX = -this.velX;
                  this.velY = -this.velY;
               } else {
                  this.stats[0]++;
                  this.posX += this.velX;
                  this.posY += this.velY;
               }

               // carry the player standing on this platform
               if (MainCanvas.player.parent != null && MainCanvas.player.parent == this) {
                  // The rider is held at the animation's bounds[1] offset, shifted into fixed
                  // point, and given the platform's horizontal velocity.
                  MainCanvas.player.posY = this.posY + (this.animation.bounds[1] << 8);
                  MainCanvas.player.pendingX = this.velX;
                  // Mode 2 restarts a stopped platform with its stored speeds once ridden,
                  // resetting the counter.
                  switch (this.params[0]) {
                     case 2:
                        if (this.velX == 0 && this.velY == 0) {
                           this.stats[0] = 0;
                        }

                        this.velX = this.velX == 0 ? this.params[1] : this.velX;
                        this.velY = this.velY == 0 ? this.params[2] : this.velY;
                        break;
                     default:
                        break;
                  }
               }
               break;
            case 154:
               // Animation 1 leads into 2. During 2 it hits each tick through hitEnemies, and it
               // despawns when 2 ends.
               if (this.animIndex == 1) {
                  if (this.animation.isFinished(4)) {
                     this.playAnim(2);
                  }
                  break;
               }

               if (this.animIndex == 2) {
                  if (this.animation.isFinished(4)) {
                     this.despawn();
                     break;
                  }

                  this.hitEnemies();
               }
               break;
            case 500:
               // While steps remain, the actor holds the script slot, follows the camera and plays
               // the current step's animation. After the last step it despawns when its animation
               // ends.
               if (this.stats[0] < this.params[2]) {
                  MainCanvas.scriptActive = true;
                  MainCanvas.scriptActor = this;
                  this.setPos(Camera.camX, Camera.camY);
                  this.playAnim(this.params[4 + this.stats[0] * 3 + 2]);
                  break;
               }

               if (this.animation.isFinished(4)) {
                  this.despawn();
               }
               break;
            case 1000:
               if (this.animation.isFinished(4)) {
                  this.despawn();
               }
               break;
            default:
               break;
         }

         return true;
      }
   }

   /**
    * Uses bounds box 2 as the hit area and walks the active actor list from MainCanvas.activeHead
    * through nextActive until -1.
    */
   private void hitEnemies() {
      this.computeBounds(2, Actor.tempRect);
      // A box with zero width or height means no hit area this frame, so nothing is hit. isReady
      // must also hold.
      if (Actor.tempRect[0] != Actor.tempRect[2]
         && Actor.tempRect[1] != Actor.tempRect[3]) {
         if (!this.isReady()) {
            return;
         } else {
            for (int slot = MainCanvas.activeHead;
               slot != -1;
               slot = MainCanvas.nextActive[slot]
            ) {
               Actor other = MainCanvas.actors[slot];
               // Breakables idle in animation 0 only get the flag that their update turns into the
               // break sequence.
               if (GameData.classAiIds[other.classId] == 9
                  && other.animIndex == 0
                  && this.canAttack(other)) {
                  other.addFlags(1074790400);
               }

               // A hit needs class attribute bit 1, HP above 0, no cooldown, the flag mask and
               // canAttack. Action 2 also calls Options.shake(2, 100).
               if ((
                        GameData.classAttrs[other.classId]
                           & 1
                     )
                        != 0
                  && other.stats[0] > 0
                  && other.cooldown <= 0
                  && other.hasFlag(-2147483640)
                  && this.canAttack(other)) {
                  if (this.getAction() == 2) {
                     Options.shake(2, 100);
                  }

                  // The frame is synced before the target is flagged and evaluateAttack resolves
                  // the hit against this actor.
                  this.syncFrame();
                  other.addFlags(1082130432);
                  other.evaluateAttack(this);
               }
            }
         }
      }
   }
}
