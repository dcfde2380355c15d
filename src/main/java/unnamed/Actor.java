/*
 * Holds one game object's position, velocity and acceleration in fixed point with 8 fractional
 * bits, its state flag word, runtime stats and sprite, and drives it through movement, tile
 * collision, combat, scripted cut-scene motion, camera following and floating text. Persistent
 * per-object values sit in GameData.actorStats at the offset GameData.actorStatStarts[actorId];
 * activate reads them, and setStat, despawn and startScript write back. A movement step goes from
 * playAnim, which can seed velocity from the animation's motion bytes, through updatePhysics,
 * which sweeps the tile grid and then runs checkTerrain to set the hit flags. A hit goes from
 * tryAttackTarget to evaluateAttack, which fills pendingHit and raises a flag, and later
 * applyPendingAttack consumes that result through tryKnockback and changeHp. The static tempRect
 * and tempRect2 are scratch boxes shared by every actor, so their contents last only until the
 * next call that fills them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.Achievements;
import game.DamageNumbers;
import game.GameLog;
import game.GameUtil;
import game.Item;
import game.MainCanvas;

/**
 * Subclasses can override changeState, setState, update, checkPlatform, onFrameEnd, tryKnockback,
 * levelUp and draw, and update returns false when the caller should skip the rest of its frame
 * logic.
 */
public class Actor {
   /**
    * Negative while the actor holds no slot: activate proceeds only when it is negative, and
    * release and despawn do nothing when it is.
    */
   public int slot;
   /**
    * Index into GameData.actorStatStarts. Copies made by spawn have a negative id and read their
    * stats through sourceId instead.
    */
   public int actorId;
   public int classId;
   public int groupId;
   /**
    * Link id whose stat block getStat reads when actorId is negative. At -1 getStat returns 0, and
    * reset sets it back to -1, so spawn assigns it only after reset.
    */
   private int sourceId = -1;

   /**
    * World position with 8 fractional bits: the pixel is posX >> 8, so 2560 is pixel 10 and 2688
    * is pixel 10.5.
    */
   public int posX;
   public int posY;

   /**
    * Per-step displacement in the same fixed point as the position; updatePhysics and updateScript
    * add it to the position once per step.
    */
   public int velX;
   public int velY;

   public int stateId;
   public int animIndex;
   public boolean airborne;

   /**
    * Scratch boxes in left, top, right, bottom order, shared by collidesWith, canAttack,
    * overlapsArea, collideDirs, followParent, updatePhysics and tryAttackTarget, so no caller may
    * rely on them after another of these calls.
    */
   public static short[] tempRect = new short[4];

   public static short[] tempRect2 = new short[4];

   /**
    * addFlags, clearFlags and hasFlag mask with 0x3FFFFFFF, so the top two bits of a constant are
    * dropped: -2147483647 tests bit 0 (facing left) and -2147483646 tests bit 2. activate assigns
    * the word directly and can store those top bits.
    */
   public int stateFlags;
   public int actionTick;

   /**
    * Added to velX each step, in the same units as velX.
    */
   public int accX;

   public int accY;

   public int animSpeed;
   /**
    * draw sets this to -1 whenever it returns without drawing the sprite.
    */
   public int markerColor = -1;
   public boolean sliding;

   /**
    * Remaining slide distance: updateSlide subtracts the absolute velocity each step and ends the
    * slide when both axes reach zero.
    */
   public int slideX;

   public int slideY;

   /**
    * While true, updateScriptedAnim advances the animation, and each such actor is counted in
    * ActorPool.busyAnims until the repeats run out.
    */
   public boolean animating;

   /**
    * Played when the repeats end and loopAnim is set; otherwise the current animIndex is
    * restarted.
    */
   public int pendingAnim;
   public int nextAnim;

   /**
    * Frames to wait before nextAnim starts; updateScriptedAnim sets it to -1 once nextAnim has
    * been played, so it is not replayed.
    */
   public int pendingDelay;
   /**
    * Remaining plays: each time the animation reports bit 4 finished this drops by one, and at
    * zero the scripted animation ends.
    */
   public int animRepeat;

   public boolean loopAnim;

   /**
    * updatePhysics sets it from the vertical sweep direction, and checkTerrain uses it to let
    * cells of kind 17 count as floor only while moving down.
    */
   public boolean movingDown; // set by the collision sweep while moving downward
   /**
    * Runtime stats: 0 and 1 are hp and its maximum, 2 and 3 mp and its maximum (see clampStats), 4
    * attack, 5 defence, 6 critical percent, 11 exp needed, 19 level, 25 and 26 current and
    * previous state, 35 exp, 37 growth table row.
    */
   public short[] stats = new short[38];

   /**
    * Left null until allocParams sizes it. Spawned drops and spawns keep an item type and id or a
    * copied stat in slots 0 and 1.
    */
   public int[] params;
   private int prevState;

   /**
    * While positive, changeHp and tryKnockback refuse damage; tickCooldown counts it down and
    * floors it at zero.
    */
   public int cooldown;
   /**
    * Index into GameData.sprites for this actor's animation; reset creates no sprite when it is
    * -1.
    */
   public int kind;
   public AnimatedSprite animation;
   /**
    * Index of this actor's track in the current script group, or -1. release refuses to free the
    * actor while a script group runs and this is set.
    */
   public int scriptIndex;
   public int scriptStep = 0;

   public byte[][] frameTable;
   public byte[][] itemTable;
   public short baseStat;
   public short attackCooldown = 0;
   public byte[] flagBytes;
   public boolean triggerUsed;
   /**
    * Camera override word read by updateCamera; its low byte and second byte replace defaultFlags
    * when non-zero, and it is cleared after a frame unless a lock bit is set.
    */
   public static int globalFlags;

   public int defaultFlags;

   /**
    * Camera anchor used by the lock bits in updateCamera.
    */
   public static int camStartX;

   public static int camStartY;
   /**
    * Kept across frames, so the vertical target holds its last value when updateCamera computes no
    * new one.
    */
   private int camTargetY;
   /**
    * Displacement chosen by the collision sweep for the current step, in fixed point;
    * updatePhysics applies it and then zeroes it.
    */
   private int moveDX;
   private int moveDY;
   /**
    * Body box before the move and the box with its leading edges pushed to where the move would
    * end.
    */
   private short[] curRect;
   private short[] boundsRect;
   private boolean boundsDirty;
   /**
    * Movement options read by updatePhysics: 16777216 enables the tile sweep, 1 probes for ground,
    * 8 cancels a probe that finds nothing, 16 scales a clipped diagonal, 32 suppresses
    * integration.
    */
   public int moveFlags;
   /**
    * Extra horizontal displacement added to velX for a single physics step and cleared at its end;
    * used for attribute-8 actors so their pushes go through the sweep.
    */
   public int pendingX;
   /**
    * Bits the sweep reports for the last step: 4 horizontal block, 8 vertical block or ground
    * snap, 1 and 2 ground-probe results, 64 and 128 slope direction, 256 the steeper slope group.
    */
   private int collisionFlags;
   private int[] movedRect;
   private int[] oldRect;
   private short[] tryRect;
   /**
    * Terrain contact results set by checkTerrain and followParent, and all cleared by
    * clearHitFlags.
    */
   public boolean hitDeadly;
   public boolean hitWallFront;
   public boolean hitWallBack;
   public boolean hitCeiling;
   public boolean hitFloor;
   public boolean hitFloorFront;
   public boolean hitFloorBack;
   private boolean hitEdge;
   private boolean hitSlope;

   // tile-type bit masks used by the collision sweep
   private static int BLOCK_DOWN_MASK = 131072;
   private static int BLOCK_Y_MASK = 101504;
   private static int BLOCK_X_MASK = 101376;

   /**
    * Indexed by box side (0 left, 1 top, 2 right, 3 bottom) to turn a blocking tile index into the
    * clipped edge: a right edge stopped by column 5 becomes 5 * 16 - 1 = 79, and a left edge
    * stopped by column 5 becomes 6 * 16 = 96.
    */
   private static final short[] OFFSET_POS = {
      1, 1, 0, 0
   };
   private static final short[] OFFSET_NEG = {
      0, 0, -1, -1
   };

   /**
    * Result of evaluateAttack, read by applyPendingAttack: 0 reaction animation, 1 hold ticks, 2
    * signed push in pixels, 3 damage, 4 attacker facing. Each slot starts at 255.
    */
   private int[] pendingHit;
   /**
    * Set by evaluateAttack for a player's hit; changeHp uses it to pick the float text style and
    * then clears it.
    */
   private boolean criticalHit;
   /**
    * When non-zero, moveForward uses it instead of facing(); applyPendingAttack sets it to the
    * attacker's facing and playAnim clears it.
    */
   private int forcedDir;
   boolean actionDone;
   /**
    * Set to 10 on the side where followParent found contact with the parent, otherwise -1.
    */
   private byte leftBump;
   private byte upBump;
   private byte rightBump;
   private byte downBump;
   /**
    * Chooses the sides followParent reacts on: 2 landing while falling, 1 bumping while rising, 4
    * and 8 horizontal placement.
    */
   public int collideMask;
   /**
    * Actor this one rests against in followParent; detachAll clears every link that points at a
    * released actor.
    */
   public Actor parent;
   AnimatedSprite levelUpEffect;
   boolean showLevelUpEffect;
   private static byte[] DEFAULT_BYTES = {
      2
   };
   /**
    * Pending floating texts, each a String[3] of text, age and style, consumed by drawMessages.
    */
   Vector messages;
   /**
    * Id of the bubble shown; -1 when none. setBubble ignores a repeat of the same id.
    */
   private int bubbleId;
   private AnimatedSprite bubble;
   /**
    * Percent chance from 0 to 100 that evaluateAttack cancels a hit and sets dodged.
    */
   public boolean dodged;
   public short dodgeChance;
   /**
    * Experience factor for gainExp; values of 1 or less count as 1.
    */
   private static int expMultiplier = 1;
   /**
    * Keeps the kill reward in changeState to once per reset.
    */
   private boolean rewardGiven;
   public String displayName = "";
   private static byte SLOT_COUNT = 2;
   public int[] targetIds;
   /**
    * releaseTarget spawns targetIds[0] once hp is at or below this value.
    */
   public static short lowHpThreshold;
   /**
    * Eleven on-hit effects of the attacker, each value, duration and chance percent, rolled in
    * evaluateAttack.
    */
   public byte[][] effectValues;
   /**
    * Five effects active on this actor, each strength and remaining ticks: row 0 raises a flag,
    * row 1 deals damage over time, rows 3 and 4 reduce incoming damage.
    */
   private byte[][] effectTimers;

   /**
    * Allocates this actor's own box, rectangle and hit buffers so the sweep and hit code do not
    * share them between actors.
    */
   public Actor() {
      this.curRect = new short[4];
      this.boundsRect = new short[4];
      this.tryRect = new short[4];
      this.movedRect = new int[4];
      this.oldRect = new int[4];
      this.pendingHit = new int[5];
      this.criticalHit = false;
      this.messages = new Vector();
      this.bubbleId = -1;
      this.displayName = "";
      this.targetIds = new int[SLOT_COUNT];
      this.effectValues = new byte[11][3];
      this.effectTimers = new byte[5][2];
   }

   /**
    * Returns the actor to a fresh life without reloading its stats. Velocity, cooldown, tick,
    * slide, scripted animation, reward, parent and messages are cleared, and the sprite is created
    * at the pixel position if missing.
    */
   public void reset() {
      // reset physics and state values
      this.velX = this.velY = this.accX = this.accY = 0;
      this.cooldown = 0;
      this.animSpeed = GameData.classAnimSpeeds[this.classId];
      this.actionTick = 0;
      // playAnim copies the animation's motion bytes only while this bit (0x400000 after masking)
      // is set, so adding it before the playAnim below lets the first animation set the starting
      // velocity.
      this.addFlags(1077936128);
      this.airborne = false;
      this.sourceId = -1;
      this.sliding = false;
      this.animating = false;
      this.movingDown = false;
      this.rewardGiven = false;
      this.actionDone = false;
      if (this.animation == null && this.kind != -1)
         this.animation =
            new AnimatedSprite(GameData.sprites[this.kind], this.posX >> 8, this.posY >> 8);
      this.scriptIndex = -1;
      this.parent = null;
      this.messages.removeAllElements();
      // Plays animIndex again so direction, position and motion match the reset state before
      // ActorPool.onReset sees the actor.
      this.playAnim(this.animIndex);
      ActorPool.onReset(this);
      this.targetIds[0] = -1;
      this.addFlags(1074266112);
      // Clears every timed effect and the freeze flag that playAnim and updateAnim test.
      this.resetEffects();
   }

   /**
    * Gives up the slot by setting it to -1 and returns true; it refuses when the actor has no
    * slot, is on a running script track, or has flag bit 256 set.
    */
   public final boolean release() {
      if (this.slot < 0)
         return false;
      if (MainCanvas.scriptGroup >= 0 && this.scriptIndex >= 0)
         return false;
      if (this.hasFlag(-2147483392))
         return false;
      this.slot = -1;
      return true;
   }

   /**
    * Binds this object to a slot and loads the persistent stats of actorId. It fails when already
    * bound, or when the stored flags have bit 2 (set by despawn and startScript) and force is
    * false. Stored positions are pixels, so stat 8 = 40 gives posX 40 << 8 = 10240.
    */
   public final boolean activate(int slot, int actorId, boolean force) {
      if (this.slot >= 0) {
         return false;
      }

      this.actorId = actorId;
      if (this.actorId >= 0) {
         this.stateFlags = this.getStat(2);
         if (!force && this.hasFlag(-2147483646)) {
            return false;
         }

         this.classId = this.getStat(0);
         this.posX = this.getStat(8) << 8;
         this.posY = this.getStat(9) << 8;
         this.groupId = this.getStat(5);
         this.kind = GameData.classKinds[this.classId];
         if (GameLog.debug && this.hasFlag(-2147483640) && this.kind > 0
             && GameData.sprites[this.kind] == null) {
            System.out.println("I'm are a foolish pig~~~ToT");
            System.out.println("m_classID>>=" + this.classId
                               + "   Animationsi's flag is not seleceted");
         }

         this.animIndex = this.getStat(7);
         this.stateId = this.getStat(3);
      } else {
         // An actor with no stat block gets a fixed flag word stored directly, top bits included.
         this.stateFlags = -2147483636;
      }

      this.slot = slot;
      return true;
   }

   /**
    * Breaks every parent link to this actor, on itself, the player and each actor in the active
    * list from MainCanvas.activeHead through nextActive, then releases its sprite.
    */
   public final void detachAll() {
      if (this.parent != null) {
         this.parent = null;
      }

      if (MainCanvas.player.parent == this) {
         MainCanvas.player.parent = null;
      }

      for (int index = MainCanvas.activeHead; index != -1; index = MainCanvas.nextActive[index]) {
         Actor other;
         if ((other = MainCanvas.actors[index]).parent == this) {
            other.parent = null;
         }
      }

      if (this.animation != null) {
         this.animation.release();
         this.animation = null;
      }
   }

   /**
    * Removes the actor from play and stores its flags. The mask 0x300000FF keeps bits 0 to 7 and
    * 28 to 29, which includes bit 2, so a later activate without force refuses this actor.
    */
   public final void despawn() {
      if (this.slot < 0)
         return;
      this.addFlags(-2147483520);
      this.clearFlags(-2147483392);
      this.addFlags(-2147483646);
      this.velX = 0;
      if (this.actorId >= 0)
         setStatOf(this.actorId, (short) 2, this.stateFlags & 0x300000FF);

      // The successor is read before deactivateActor unlinks the slot; if the list walk's cursor
      // sits on this slot it moves to that successor, so the walk does not continue from an
      // unlinked entry.
      int slot = this.slot;
      int next = MainCanvas.nextActive[slot];
      if (MainCanvas.deactivateActor(this.slot) != null) {
         this.detachAll();
         if (MainCanvas.iterCursor == slot) {
            MainCanvas.iterCursor = next;
         }
      }
      if (this.actorId >= 0)
         setStatOf(this.actorId, (short) 2, this.stateFlags & 0x300000FF);
   }

   /**
    * Writes only for actors with a stat block; spawned copies (actorId < 0) keep their values at
    * runtime.
    */
   public final void setStat(short index, int value) {
      if (this.actorId >= 0) {
         setStatOf(this.actorId, index, value);
      }
   }

   /**
    * The index is masked to its low 8 bits, so a call with 16411 writes index 27, the same cell
    * that getStat(16411) reads.
    */
   public static void setStatOf(int actorId, short index, int value) {
      if (actorId >= 0) {
         GameData.actorStats[(index & 255) + GameData.actorStatStarts[actorId]] = (short)value;
      }
   }

   /**
    * True only when every requested bit is set after dropping the top two bits;
    * hasFlag(-2147483647) tests bit 0, the facing-left bit.
    */
   public final boolean hasFlag(int flags) {
      flags &= 1073741823;
      return (this.stateFlags & flags) == flags;
   }

   /**
    * A zero direction leaves the facing as it is; the sprite is turned too when present.
    */
   public final void setFacing(int dir) {
      if (dir < 0) {
         this.addFlags(-2147483647);
         if (this.animation != null) {
            this.animation.setDirection(-1);
         }
      } else if (dir > 0) {
         this.clearFlags(-2147483647);
         if (this.animation != null) {
            this.animation.setDirection(1);
         }
      }
   }

   public final void faceToward(Actor other) {
      this.setFacing(other.posX - this.posX);
   }

   /**
    * Returns -1 when bit 0 is set and 1 otherwise, the sign used to mirror velocities and pushes.
    */
   public final int facing() {
      return this.hasFlag(-2147483647) ? -1 : 1;
   }

   /**
    * Only exactly 1 maps to 1; every other value, 0 and 2 included, gives -1.
    */
   public static int signOf(int value) {
      return value == 1 ? 1 : -1;
   }

   public final void setPos(int x, int y) {
      this.posX = x << 8;
      this.posY = y << 8;
   }

   /**
    * Flag 0x2000000 (effect row 0) makes this always true. Otherwise the sign of the x distance
    * XOR facing decides: this at 100 px, other at 50 px, facing -1 gives 12800 ^ -1 = -12801 < 0,
    * so true; facing 1 gives 12801, so false.
    */
   public final boolean isFacing(Actor other) {
      if (this.hasFlag(1107296256))
         return true;
      else
         return (this.posX - other.posX ^ this.facing()) < 0;
   }

   public final void addFlags(int flags) {
      this.stateFlags |= flags & 1073741823;
   }

   public final void clearFlags(int flags) {
      this.stateFlags &= ~(flags & 1073741823);
   }

   /**
    * True when any bit of mask is set in the class attribute word of GameData.classAttrs.
    */
   public final boolean hasAttr(int mask) {
      return (GameData.classAttrs[this.classId] & mask) != 0;
   }

   /**
    * Compares both body boxes in world pixels through the shared scratch boxes.
    */
   public final boolean collidesWith(Actor other) {
      this.computeBounds(1, tempRect);
      other.computeBounds(1, tempRect2);
      return GameUtil.rectsOverlap(tempRect, tempRect2);
   }

   /**
    * Stats 10 to 13 of an actor's block hold a rectangle in world pixels, which overlapsArea tests
    * against.
    */
   public static short[] readRect(int actorId, short[] rect) {
      int offset = GameData.actorStatStarts[actorId] + 10;
      System.arraycopy(GameData.actorStats, offset, rect, 0, 4);
      return rect;
   }

   /**
    * Reads from this actor's own block, or for a spawned copy from its source link's block, and
    * returns 0 when neither exists; the index is masked to 8 bits as in setStatOf.
    */
   public final short getStat(int index) {
      return this.actorId < 0
         ? (this.sourceId < 0
                  ? 0
                  : GameData.actorStats[(index & 255) + GameData.actorStatStarts[this.sourceId]])
         : GameData.actorStats[(index & 255) + GameData.actorStatStarts[this.actorId]];
   }

   /**
    * animation.bounds keeps the body box at 0 to 3, the attack box at 4 to 7 and an anchor at 8
    * and 9, all relative to the position, so the box is moved by the pixel position.
    */
   public final void computeBounds(int type, short[] rect) {
      // type 1 reads the body box, any other type the attack box
      int offset = type == 1 ? 0 : 4;
      System.arraycopy(this.animation.bounds, offset, rect, 0, 4);
      GameUtil.moveRect(rect, this.posX >> 8, this.posY >> 8);
   }

   /**
    * Stores the state in stat 3 so it persists, remembers the old one in prevState and stats[26],
    * and restarts actionTick. State -1 is ignored and returns false. State 4 pays the kill reward
    * once per reset for classes with attribute bit 128.
    */
   public boolean changeState(int state) {
      if (state == -1)
         return false;

      this.setStat((short) 3, state);
      this.prevState = this.stateId;
      this.stateId = state;
      // Clears the sprite's low four status bits, including the bit 4 finished mark that
      // updateScriptedAnim tests.
      this.animation.clearFlags(15);

      // record current and previous state
      short previous = (short)this.prevState;
      short current = (short)this.stateId;
      this.stats[25] = current;
      this.stats[26] = previous;
      this.actionTick = 0;

      // state 4: kill reward, experience and drop rolls
      if (state == 4) {
         if (this.hasAttr(128) && !this.rewardGiven) {
            Achievements.addProgress((byte)1, 1);
            this.rewardGiven = true;
            // One roll in a hundred-value range gives a 20 percent chance to raise player stat 36
            // and check milestones for it.
            if (GameUtil.randomRange(0, 99) < 20) {
               MainCanvas.player.stats[36]++;
               Achievements.checkMilestones(MainCanvas.player, (byte)1, MainCanvas.player.stats[36]);
            }
            if (GameData.classAiIds[this.classId] != 9) {
               // Each growth coefficient is divided by 100 before the cubic in level is evaluated,
               // so row 11 with 200, 0, 500, 1000 at level 3 gives 2*27 + 5*3 + 10 = 79 exp. Stats
               // 16411 and 16410 read indices 27 and 26.
               short curve = this.getStat(16411);
               int cubic = Stage.growthTables[curve][11][0] / 100;
               int square = Stage.growthTables[curve][11][1] / 100;
               int linear = Stage.growthTables[curve][11][2] / 100;
               int constant = Stage.growthTables[curve][11][3] / 100;
               short level = this.getStat(16410);
               int exp;
               if ((exp = cubic * level * level * level + square * level * level
                          + linear * level + constant) > 0
                   && this.getStat(16404) != 0) {
                  MainCanvas.player.gainExp(exp);
               }
            }

            // One roll decides both outcomes: spawns when it is below stat 15, an item drop when
            // it is below stat 17, so when the drop chance is not lower every spawn also brings a
            // drop.
            int roll;
            if ((roll = GameUtil.randomRange(0, 99)) < this.getStat(16399)) {
               short spawnLink = this.getStat(16406);
               short spawnCount = this.getStat(16400);
               if (spawnLink >= 0 && spawnCount > 0) {
                  Actor template;
                  // If the linked template cannot be obtained the method returns at once, so the
                  // item drop below is skipped for this kill.
                  if ((template = acquire(spawnLink, true)) == null) {
                     return true;
                  }

                  template.params[0] = template.getStat(16399);

                  for (int index = 0; index < spawnCount; index++) {
                     Actor spawned;
                     if ((spawned = spawn(spawnLink, this.posX, this.posY,
                                          this.facing() == -1))
                         != null) {
                        spawned.params[0] = template.params[0];
                        // Each spawned piece is thrown with a random horizontal speed from
                        // randomRange(-5, 5) pixels, an upward speed from randomRange(-16, -9)
                        // pixels, and a gravity of 2 pixels per step.
                        spawned.velX = GameUtil.randomRange(-5, 5) << 8;
                        spawned.velY = GameUtil.randomRange(-16, -9) << 8;
                        spawned.accY = 512;
                     }
                  }
               }
            }
            if (roll < this.getStat(16401)) {
               short dropLink = this.getStat(16407);
               short itemId = this.getStat(16403);
               short itemType = this.getStat(16402);
               Actor drop = null;
               if (dropLink >= 0) {
                  drop = spawn(dropLink, this.posX, this.posY, this.facing() == -1);
               }

               if (drop != null) {
                  drop.params[0] = itemType;
                  drop.params[1] = itemId;
                  Item item;
                  // The drop's sprite shows the item's sprite id when Item.createItem finds the
                  // item.
                  if ((item = Item.createItem(itemType, itemId)) != null) {
                     drop.playAnim(item.getSpriteId());
                  }
               }
            }
         }
      }

      return true;
   }

   /**
    * Runs changeState and reports success even when the state was -1 and nothing changed.
    */
   public boolean setState(int state) {
      changeState(state);
      return true;
   }

   /**
    * Records the index even when there is no sprite, and skips playback while the freeze flag
    * 0x1000000 is set. Direction and position are pushed to the sprite before play, so the first
    * frame is placed at the current spot.
    */
   public final void playAnim(int anim) {
      this.animIndex = anim;
      if (this.animation == null || this.animation.anim == null) {
         System.out.println(
            "actorID>>>" + this.actorId + " , aiID>>>" + GameData.classAiIds[this.classId]
            + ">>>> đích hoạt họa (animation) số liệu vì null");
      } else if (!this.hasFlag(1090519040)) {
         this.animation.setDirection(this.facing());
         this.animation.setPosition(this.posX >> 8, this.posY >> 8);

         try {
            this.animation.play(anim);
         } catch (Exception e) {
            e.printStackTrace();
         }

         // take the initial velocity and acceleration from the animation
         if (this.hasFlag(1077936128)) {
            // Motion bytes are whole pixels shifted into fixed point and mirrored when facing
            // left: {3, -4, 0, 1} facing left gives velX -768, velY -1024, accX 0, accY 256.
            byte[] motion = this.animation.getMotion();
            this.velX = motion[0] << 8;
            this.velY = motion[1] << 8;
            this.accX = motion[2] << 8;
            this.accY = motion[3] << 8;
            if (this.hasFlag(-2147483647)) {
               this.velX = -this.velX;
               this.accX = -this.accX;
            }
         }

         this.addFlags(1077936128);
         this.forcedDir = 0;
         // A new animation on the player resets its comboHits to 5.
         if (this == MainCanvas.player) {
            MainCanvas.player.comboHits = 5;
         }
      }
   }

   /**
    * Does nothing without a sprite or while the freeze flag that resetEffects clears is set.
    */
   public final void updateAnim() {
      if (this.animation == null) {
         return;
      }
      if (this.hasFlag(1090519040)) {
         return;
      }
      this.animation.update();
   }

   /**
    * Makes this actor the scripted actor of its group, but only while the player's hp is above
    * zero. A different scripted actor is despawned first, and bit 2 is stored so this actor is not
    * activated again without force.
    */
   public final void startScript() {
      if (MainCanvas.player.stats[0] > 0) {
         if (MainCanvas.scriptActor != null && MainCanvas.scriptActor != this) {
            MainCanvas.scriptActor.scriptIndex = -1;
            MainCanvas.scriptActor.despawn();
         }

         this.addFlags(-2147483646);
         if (this.actorId >= 0) {
            this.setStat((short) 2, this.stateFlags & 0x300000FF);
         }

         MainCanvas.scriptGroup = MainCanvas.findGroupIndex(this.actorId);
         MainCanvas.scriptActorId = this.actorId;
         MainCanvas.scriptActor = this;
         // scriptTime -1 means the script has not yet reached its first record.
         MainCanvas.scriptTime = -1;
      }
   }

   /**
    * The track is a run of 9-byte records: time in bytes 0 and 1, animation in 2, x in 4 and 5, y
    * in 6 and 7, flags in 8. The loop moves scriptStep back while scriptTime is earlier than its
    * record and forward once it reaches the next one, and stops on an exact match or between two
    * records.
    */
   public final void updateScript() {
      byte[] frames;
      int count = (frames = GameData.blockData[MainCanvas.scriptGroup][this.scriptIndex]).length / 9;
      int offset;

      while (true) {
         offset = this.scriptStep * 9;
         byte flags = frames[offset + 8];
         if (MainCanvas.scriptTime == GameUtil.makeShort(frames[offset], frames[offset + 1])) {
            // A record matching the time is applied only when frameCount is a multiple of three,
            // since each time unit spans three frames.
            if (MainCanvas.frameCount % 3 == 0) {
               // Record flag 2 clears flag bit 8 and its absence sets it; flag 1 turns the actor
               // to face left.
               if ((flags & 2) == 2) {
                  this.clearFlags(-2147483640);
               } else {
                  this.addFlags(-2147483640);
               }

               if ((flags & 1) == 1) {
                  this.addFlags(-2147483647);
               } else {
                  this.clearFlags(-2147483647);
               }

               // Flag 8 ends this actor's track; flag 4 also despawns it unless it is the actor
               // that started the script.
               if ((flags & 8) == 8) {
                  this.scriptIndex = -1;
                  return;
               }

               if ((flags & 4) == 4 && this.actorId != MainCanvas.scriptActorId) {
                  this.scriptIndex = -1;
                  this.despawn();
                  return;
               }

               int anim = frames[offset + 2] & 0xFF;
               this.posX = GameUtil.makeShort(frames[offset + 4], frames[offset + 4 + 1]) << 8;
               this.posY = GameUtil.makeShort(frames[offset + 6], frames[offset + 6 + 1]) << 8;
               // For class AI 2, animations 1 and 2 switch Options on and off, and any animation
               // outside 3, 6, 7, 12 and 13 clears the selection for kind 3.
               if (GameData.classAiIds[this.classId] == 2) {
                  if (anim == 1) {
                     Options.setActive(true);
                  } else if (anim == 2) {
                     Options.setActive(false);
                  } else if (anim != 3 && anim != 6 && anim != 7 && anim != 12 && anim != 13
                             && this.kind == 3) {
                     MainCanvas.clearSelection();
                  }
               }

               this.playAnim(anim);
            }
            break;
         }

         // Stops searching once the time is past the last record, read unsigned, or lies strictly
         // between this record and the next.
         if (MainCanvas.scriptTime > (GameUtil.makeShort(frames[frames.length - 9], frames[frames.length - 9 + 1]) & 0xFFFF)
             || MainCanvas.scriptTime > GameUtil.makeShort(frames[offset], frames[offset + 1])
                && MainCanvas.scriptTime < GameUtil.makeShort(frames[offset + 9], frames[offset + 1 + 9])) {
            break;
         }

         if (MainCanvas.scriptTime < GameUtil.makeShort(frames[offset], frames[offset + 1])) {
            this.scriptStep--;
            // Stepping back before the first record clears flag bit 8 and leaves the actor at step
            // 0 for this frame.
            if (this.scriptStep < 0) {
               this.clearFlags(-2147483640);
               this.scriptStep = 0;
               return;
            }
            continue;
         }

         if (MainCanvas.scriptTime >= GameUtil.makeShort(frames[offset + 9], frames[offset + 1 + 9])) {
            this.scriptStep++;
         }
      }

      // Without velocity or acceleration the actor moves in a straight line between records. From
      // x 100 at time 10 to x 130 at time 20 the span is 30 frames; at frameCount 45 elapsed is
      // 15, so x = 100 + 30 * 15 / 30 = 115.
      if (this.velX == 0 && this.velY == 0 && this.accX == 0
          && this.accY == 0) {
         // interpolate the position between two script frames
         if (this.scriptStep < count - 1) {
            short fromX = GameUtil.makeShort(frames[offset + 4], frames[offset + 4 + 1]);
            short fromY = GameUtil.makeShort(frames[offset + 6], frames[offset + 6 + 1]);
            short toX = GameUtil.makeShort(frames[offset + 4 + 9], frames[offset + 4 + 9 + 1]);
            short toY = GameUtil.makeShort(frames[offset + 6 + 9], frames[offset + 6 + 9 + 1]);
            int span = (GameUtil.makeShort(frames[offset + 9], frames[offset + 1 + 9])
                        - GameUtil.makeShort(frames[offset], frames[offset + 1]))
                       * 3;
            int elapsed = MainCanvas.frameCount
                          - GameUtil.makeShort(frames[offset], frames[offset + 1]) * 3;
            this.posX = fromX + (toX - fromX) * elapsed / span << 8;
            this.posY = fromY + (toY - fromY) * elapsed / span << 8;
         }
         return;
      }

      // With motion, velocity and position integrate like updatePhysics, but with no tile
      // collision.
      this.velX += scaleSlow(this.accX);
      this.velY += scaleSlow(this.accY);
      this.posX += scaleSlow(this.velX);
      this.posY += scaleSlow(this.velY);
   }

   /** Divides a per-frame step by three while Settings.slowMotion is set. */
   private static int scaleSlow(int v) {
      // Integer division truncates toward zero, so in slow motion a step of 2 becomes 0 and -5
      // becomes -1.
      return Settings.slowMotion ? v / 3 : v;
   }

   /**
    * Builds the effective word from the top byte of globalFlags, and the low and second bytes of
    * globalFlags when non-zero, else defaultFlags. The low byte sets the vertical lead: (y) - (low
    * - 8) * 15, so a low byte of 10 aims 30 pixels above the actor.
    */
   public final void updateCamera() {
      int flags;
      if (((flags = globalFlags & ~0xFFFFFF
                    | ((globalFlags & 0xFF) != 0 ? globalFlags : this.defaultFlags) & 0xFF
                    | ((globalFlags & 0xFF00) != 0 ? globalFlags : this.defaultFlags) & 0xFF00)
                & 268435456) == 0
          && (flags & 1073741824) == 0) {
         this.camTargetY = (this.posY >> 8) - ((flags & 255) - 8) * 15;
      } else if ((flags & 536870912) != 0) {
         this.camTargetY = Camera.y;
      }

      // The second byte gives a horizontal lead of (byte - 8) * 20 pixels, so 0x0A00 gives 40; it
      // is mirrored for a left-facing actor only when the byte came from defaultFlags.
      int shift = ((flags & 0xFF00) - 2048 >> 8) * 20;
      if (this.facing() == -1 && (globalFlags & 0xFF00) == 0) {
         shift = -shift;
      }

      int targetX = (this.posX >> 8) - shift;
      // 0x02000000 locks x to camStartX, 0x04000000 locks y to camStartY, 0x08000000 locks both;
      // the x locks also keep the actor inside the view.
      if ((flags & 33554432) != 0) {
         targetX = camStartX;
         this.clampToCamera();
      } else if ((flags & 67108864) != 0) {
         this.camTargetY = camStartY;
      } else if ((flags & 134217728) != 0) {
         targetX = camStartX;
         this.camTargetY = camStartY;
         this.clampToCamera();
      }

      // 0x40000000 pins the camera where it is, overriding every target above.
      if ((flags & 1073741824) != 0) {
         targetX = Camera.x;
         this.camTargetY = Camera.y;
      }

      Camera.moveTo(targetX, this.camTargetY);
      // With no lock or hold bit left, globalFlags is consumed and the next frame falls back to
      // defaultFlags.
      if ((flags & 33554432) == 0 && (flags & 67108864) == 0 && (flags & 134217728) == 0 && (flags & 268435456) == 0 && (flags & 1073741824) == 0
          && (flags & 536870912) == 0) {
         globalFlags = 0;
      }
   }

   /**
    * Keeps the actor inside 160 pixels either side of the camera x, less the leading box edge, and
    * stops it only when it is moving toward that side. Camera x 500 with edge -12 gives a left
    * limit of 352 pixels, fixed point 90112.
    */
   private void clampToCamera() {
      short edge = this.facing() == 1 ? this.animation.bounds[0]
                                      : this.animation.bounds[2];
      if (this.posX <= Camera.x - 160 + Math.abs(edge) << 8 && this.velX <= 0) {
         this.posX = Camera.x - 160 + Math.abs(edge) << 8;
         this.accX = 0;
         this.velX = 0;
      } else {
         if (this.posX >= Camera.x + 160 - Math.abs(edge) << 8 && this.velX >= 0) {
            this.posX = Camera.x + 160 - Math.abs(edge) << 8;
            this.accX = 0;
            this.velX = 0;
         }
      }
   }

   /**
    * Same clamp as clampToCamera, with rect[0] and rect[2] as the limits.
    */
   public final void clampToRect(short[] rect) {
      short edge = this.facing() == 1 ? this.animation.bounds[0]
                                      : this.animation.bounds[2];
      if (this.posX <= rect[0] + Math.abs(edge) << 8 && this.velX <= 0) {
         this.posX = rect[0] + Math.abs(edge) << 8;
         this.accX = 0;
         this.velX = 0;
      } else {
         if (this.posX >= rect[2] - Math.abs(edge) << 8 && this.velX >= 0) {
            this.posX = rect[2] - Math.abs(edge) << 8;
            this.accX = 0;
            this.velX = 0;
         }
      }
   }

   public final void tickCooldown() {
      if (--this.cooldown <= 0) {
         this.cooldown = 0;
      }
   }

   /**
    * Clears the movement options and makes boundsRect span almost the whole short range, so no
    * bound limits the actor until one is set.
    */
   public final void resetBounds() {
      this.moveFlags = 0;
      this.pendingX = 0;
      this.collisionFlags = 0;
      this.boundsRect[0] = -32767;
      this.boundsRect[1] = -32767;
      this.boundsRect[2] = 32767;
      this.boundsRect[3] = 32767;
      this.boundsDirty = false;
   }

   /**
    * Runs one movement step. With sweeping enabled, the body box is extended toward the velocity,
    * clipped against the tile grid, optionally scaled, snapped to ground, and turned into moveDX
    * and moveDY; then the displacement and acceleration are applied.
    */
   public final void updatePhysics() {
      if ((this.moveFlags & 16777216) != 0) {
         this.collisionFlags = 0;
         this.computeBounds(1, this.curRect);
         // A zero-width or zero-height box skips the sweep and keeps the zero displacement left by
         // the last call, so the actor stays put while velocity still accumulates.
         if (this.curRect[0] != this.curRect[2] && this.curRect[1] != this.curRect[3]) {
            int stepX = this.velX + this.pendingX;
            int stepY = this.velY;
            // With no vertical speed and option 1, the sweep probes 20 pixels down (5120 >> 8) for
            // ground and marks collision bit 1.
            if (this.velY == 0 && (this.moveFlags & 1) != 0) {
               this.collisionFlags |= 1;
               stepY = 5120;
            }

            // The leading edges are right (2) when moving right or still, else left (0), and
            // bottom (3) when moving down or still, else top (1).
            int sideX = stepX >= 0 ? 2 : 0;
            int sideY = stepY >= 0 ? 3 : 1;
            System.arraycopy(this.curRect, 0, this.tryRect, 0, 4);
            // Only the leading edges move by the step in whole pixels, so tryRect covers the space
            // swept this step.
            this.tryRect[sideX] += stepX >> 8;
            this.tryRect[sideY] += stepY >> 8;
            short[] target = this.tryRect;
            short[] start = this.curRect;
            int hits = 0;
            // sweep the tiles between the current and the tried box edges
            if (target[sideX] != start[sideX] || target[sideY] != start[sideY]) {
               // Moving down starts the row scan one pixel below the bottom edge, so the row under
               // the feet is checked.
               int half = sideY >> 1;
               short startX = start[sideX];
               int startY = start[sideY] + half;
               short backX = start[2 - sideX];
               short backY = start[4 - sideY];
               short endX = target[sideX];
               short endY = target[sideY];
               // Tiles are 16 pixels, so pixel >> 4 is the tile index.
               int tileStartX = startX >> 4;
               int tileBackX = backX >> 4;
               int tileEndX = endX >> 4;
               int tileStartY = startY >> 4;
               int tileBackY = backY >> 4;
               int tileEndY = endY >> 4;
               int dirX = sideX - 1;
               int dirY = sideY - 2;
               int frontColumn;
               // When the leading edge stays in one row the scan starts at the leading column;
               // otherwise it starts at the trailing column, and frontColumn turns on once the
               // leading column is reached.
               int column = (frontColumn = tileStartY == tileEndY ? 1 : 0) != 0 ? tileStartX : tileBackX;
               int columnEnd = tileEndX + dirX;
               int rowEnd = tileEndY + dirY;
               this.movingDown = dirY == 1;

               columns:
               while (column != columnEnd) {
                  if (frontColumn == 0) {
                     frontColumn = column == tileStartX ? 1 : 0;
                  }

                  int frontRow = frontColumn == 0 ? 1 : 0;
                  int row = frontColumn != 0 ? tileBackY : tileStartY;

                  // Scans the column's rows toward rowEnd. Vertical blocking counts only in the
                  // leading row; horizontal blocking counts only in the leading column.
                  while (true) {
                     int current = row;
                     if (row != rowEnd) {
                        if (frontRow == 0) {
                           frontRow = current == tileStartY ? 1 : 0;
                        }

                        int tileBit = 1 << Mode.current.tileAt(column, current);
                        int solid = 0;
                        if ((tileBit & BLOCK_X_MASK) != 0) {
                           solid = 4;
                        }

                        if ((tileBit & BLOCK_Y_MASK) != 0) {
                           solid |= 8;
                        }

                        if ((tileBit & BLOCK_DOWN_MASK) != 0) {
                           solid |= 0x200;
                        }

                        // A cell blocks vertically only in the leading row when it is in the Y
                        // mask, or in the down mask while moving down; otherwise the horizontal
                        // test runs.
                        if (frontRow == 0 || (solid & 8) == 0 && ((solid & 0x200) == 0 || dirY != 1)) {
                           // A horizontal block clips the leading x edge to the tile's side and
                           // ends the whole sweep, since this break leads to the outer break.
                           if (frontColumn != 0 && (solid & 4) != 0) {
                              hits |= 4;
                              target[sideX] = (short)((column + OFFSET_POS[sideX] << 4) + OFFSET_NEG[sideX]);
                              break;
                           }

                           row = current + dirY;
                           continue;
                        }

                        // A vertical block clips the leading y edge and shortens rowEnd, so later
                        // columns stop at this row.
                        hits |= 8;
                        target[sideY] = (short)((current + OFFSET_POS[sideY] << 4) + OFFSET_NEG[sideY]);
                        rowEnd = current + dirY;
                     }

                     column += dirX;
                     continue columns;
                  }

                  break;
               }
            }

            this.collisionFlags |= hits;
            this.movedRect[0] = this.tryRect[0];
            this.movedRect[1] = this.tryRect[1];
            this.movedRect[2] = this.tryRect[2];
            this.movedRect[3] = this.tryRect[3];
            if ((this.moveFlags & 4) != 0) {
               this.collisionFlags |= hits;
            }

            this.oldRect[0] = this.curRect[0];
            this.oldRect[1] = this.curRect[1];
            this.oldRect[2] = this.curRect[2];
            this.oldRect[3] = this.curRect[3];
            this.movedRect[0] = this.tryRect[0];
            this.movedRect[1] = this.tryRect[1];
            this.movedRect[2] = this.tryRect[2];
            this.movedRect[3] = this.tryRect[3];
            // Pixel distance each leading edge really travels after clipping.
            int moveX = this.movedRect[sideX] - this.oldRect[sideX];
            int moveY = this.movedRect[sideY] - this.oldRect[sideY];
            // With option 16 and a block, the move shrinks along its line. Step 2560 against 5
            // pixels gives ratio 512 and step 2560 against 2 gives 1280, so x becomes 2560 / 1280
            // = 2 pixels. An unclipped axis has ratio 256, which zeroes both.
            if ((this.moveFlags & 16) != 0 && (this.collisionFlags & 12) != 0) {
               if (moveX == 0) {
                  moveY = 0;
               } else if (moveY == 0) {
                  moveX = 0;
               } else {
                  int ratioX = stepX / moveX;
                  int ratioY = stepY / moveY;
                  if (ratioX > 256 && ratioY > 256) {
                     if (ratioX < ratioY) {
                        moveX = stepX / ratioY;
                     } else if (ratioX > ratioY) {
                        moveY = stepY / ratioX;
                     }
                  } else {
                     moveX = 0;
                     moveY = 0;
                  }
               }
            }

            // An unobstructed 20-pixel probe found no ground: option 8 then cancels the move and
            // reports bit 2 instead of bit 1. An obstructed probe clears bit 1.
            if ((this.collisionFlags & 1) != 0) {
               if (moveY == stepY >> 8) {
                  if ((this.moveFlags & 8) != 0) {
                     moveX = 0;
                     moveY = 0;
                     this.collisionFlags &= -2;
                     this.collisionFlags |= 2;
                  }
               } else {
                  this.collisionFlags &= -2;
               }
            }

            // snap onto the ground or a slope below the moved position
            if (this.velY >= 0) {
               int probeX = (this.posX >> 8) + moveX;
               int probeY = (this.posY >> 8) + moveY;
               int tileX = probeX >> 4;
               int tileY = probeY >> 4;
               int tile = Mode.current.tileAt(tileX, tileY);
               int groundY;
               probe: {
                  int tileBit;
                  if (((tileBit = 1 << tile) & 0x13F0) == 0) {
                     tileY = probeY + 1 >> 4;
                     tile = Mode.current.tileAt(tileX, tileY);
                     if (((tileBit = 1 << tile) & 0x13F0) == 0) {
                        groundY = -1;
                        break probe;
                     }
                  } else if ((tileBit & 0x80) != 0) {
                     tile = Mode.current.tileAt(tileX, --tileY);
                     if (((tileBit = 1 << tile) & 0x13F0) == 0) {
                        tileY++;
                        tile = Mode.current.tileAt(tileX, tileY);
                        tileBit = 1 << tile;
                     }
                  }

                  int surface;
                  // Slope groups give a surface inside the tile. A 0x70 tile id t gives (tileY +
                  // 1) * 16 - ((6 - t) * 16 + inTile) / 3, so t = 5, tileY 10, inTile 8 gives 176
                  // - 8 = 168; a 0x300 tile uses / 2, and other slopes rise one pixel per pixel.
                  if ((tileBit & 0x1370) != 0) {
                     int inTile = probeX & 15;
                     // Terrain.slopeFlags bit 0x80 picks the slope direction: when clear, inTile
                     // is measured from the tile's right side and bit 64 is set, otherwise bit
                     // 128.
                     if ((Terrain.slopeFlags & 0x80) == 0) {
                        inTile = 16 - inTile;
                        this.collisionFlags |= 64;
                     } else {
                        this.collisionFlags |= 128;
                     }

                     if ((tileBit & 0x70) != 0) {
                        surface = (tileY + 1 << 4) - ((6 - tile << 4) + inTile) / 3;
                     } else if ((tileBit & 0x300) != 0) {
                        surface = (tileY + 1 << 4) - ((9 - tile << 4) + inTile) / 2;
                        this.collisionFlags |= 256;
                     } else {
                        surface = (tileY + 1 << 4) - inTile;
                     }
                  } else {
                     surface = tileY << 4;
                  }

                  groundY = surface;
               }

               if (groundY >= 0) {
                  // Moves the anchor to one pixel above the surface: anchor 170 over surface 168
                  // adds -3, ending at 167.
                  moveY += groundY - probeY - 1;
                  this.collisionFlags |= 8;
               }
            }

            // An unclipped axis keeps its fractional step: 640 (2.5 px) matches moveX 2, so moveDX
            // stays 640 instead of 512.
            if (stepX >> 8 == moveX) {
               this.moveDX = stepX;
            } else {
               this.moveDX = moveX << 8;
            }

            if (stepY >> 8 == moveY) {
               this.moveDY = stepY;
            } else {
               this.moveDY = moveY << 8;
            }
         }

         // Terrain contact is checked for the box where this step will put the actor, with slow
         // motion applied.
         this.computeBounds(1, tempRect);
         if (this.moveDX != 0) {
            tempRect[0] += scaleSlow(this.moveDX) >> 8;
            tempRect[2] += scaleSlow(this.moveDX) >> 8;
         }

         if (this.moveDY != 0) {
            tempRect[1] += scaleSlow(this.moveDY) >> 8;
            tempRect[3] += scaleSlow(this.moveDY) >> 8;
         }

         this.checkTerrain(tempRect, this.facing());
      } else {
         this.collisionFlags = 0;
         this.moveDX = scaleSlow(this.velX);
         this.moveDY = scaleSlow(this.velY);
      }

      // Marks the top of the player's jump, the step where vertical speed turns from rising to
      // falling, as fallStartY.
      if (this == MainCanvas.player && this.velY <= 0 && this.velY + scaleSlow(this.accY) > 0) {
         MainCanvas.player.fallStartY = this.posY;
      }

      int oldY = this.posY;
      // Option 32 freezes the step. Otherwise the position moves before the velocity changes, so
      // new acceleration affects the next step.
      if ((this.moveFlags & 32) == 0) {
         this.posX += scaleSlow(this.moveDX);
         this.posY += scaleSlow(this.moveDY);
         this.velX += scaleSlow(this.accX);
         this.velY += scaleSlow(this.accY);
      }

      this.moveDY = 0;
      this.moveDX = 0;
      // Any vertical movement of the player resets its comboHits to 5.
      if (this == MainCanvas.player && this.posY != oldY) {
         MainCanvas.player.comboHits = 5;
      }

      // onFrameEnd runs before pendingX is cleared, so a subclass can still read this step's push.
      this.onFrameEnd();
      this.pendingX = 0;
   }

   /**
    * Forces a 100-pixel downward step (25600 >> 8) through the sweep so the actor drops to the
    * ground it finds, then leaves vertical speed at zero; skipped while the canvas is frozen.
    */
   public final void fallStep() {
      if (MainCanvas.frozen) {
         return;
      }

      this.velY = 25600;
      this.updatePhysics();
      this.velY = 0;
   }

   /**
    * Turns the actor around without moving its body on screen. Body box left -10 and right 20
    * becomes -20 to 10, and posX moves 10 pixels right, so the world edges stay at x - 10 and x +
    * 20. The attack box, anchor, facing and horizontal motion are mirrored too.
    */
   public final void mirror() {
      short left = this.animation.bounds[0];
      short right = this.animation.bounds[2];
      this.posX = this.posX + (left + right << 8);
      this.animation.setBound(0, -right);
      this.animation.setBound(2, -left);
      short anchorX = this.animation.bounds[8];
      short anchorY = this.animation.bounds[9];
      this.animation.setBound(8, -anchorX);
      this.animation.setBound(9, -anchorY);
      short attackLeft = this.animation.bounds[4];
      short attackRight = this.animation.bounds[6];
      this.animation.setBound(4, -attackRight);
      this.animation.setBound(6, -attackLeft);
      this.setFacing(-this.facing());
      this.animation.setDirection(this.facing());
      this.velX = -this.velX;
      this.accX = -this.accX;
   }

   public final void clearHitFlags() {
      this.hitDeadly = false;
      this.hitWallBack = false;
      this.hitCeiling = false;
      this.hitFloor = false;
      this.hitFloorFront = false;
      this.hitFloorBack = false;
      this.hitSlope = false;
      this.hitEdge = false;
      this.hitWallFront = false;
   }

   /**
    * Sets the hit flags for a box in world pixels against the cell kind grid, with dir saying
    * which side is front. A box whose bottom is at or below the map's pixelHeight - 1, or at or
    * above 0, only marks hitDeadly.
    */
   public final void checkTerrain(short[] box, int dir) {
      this.clearHitFlags();
      if (box[3] < Mode.current.pixelHeight - 1 && box[3] > 0) {
         if (box[1] <= 0) {
            box[1] = 1;
         }

         // Map edges count as walls, front or back by direction.
         if (box[0] <= 1) {
            if (dir > 0) {
               this.hitWallBack = true;
            } else {
               this.hitWallFront = true;
            }
         }

         if (box[2] >= Mode.current.pixelWidth - 1) {
            if (dir < 0) {
               this.hitWallBack = true;
            } else {
               this.hitWallFront = true;
            }
         }

         // Outer indices sit one pixel beyond each edge; for dir < 0 the left side becomes the
         // front and the right side the back.
         int backColumn = box[0] / 16;
         int rightColumn = box[2] / 16;
         int topRow = box[1] / 16;
         int bottomRow = box[3] / 16;
         int centerColumn = (box[0] + box[2]) / 32;
         int centerRow = (box[1] + box[3]) / 32;
         int backOuter = (box[0] - 1) / 16;
         int rightOuter = (box[2] + 1) / 16;
         int outerTop = (box[1] - 1) / 16;
         int outerBottom = (box[3] + 1) / 16;
         int frontColumn;
         int frontOuter;
         if (dir > 0) {
            frontColumn = rightColumn;
            frontOuter = rightOuter;
         } else {
            frontColumn = backColumn;
            backColumn = rightColumn;
            frontOuter = backOuter;
            backOuter = rightOuter;
         }

         int topOffset = topRow * Mode.current.columns;
         int bottomOffset;
         int centerIndex = (bottomOffset = bottomRow * Mode.current.columns) + centerColumn;
         byte centerTile = 0;
         // The cell under the box centre column in its bottom row is read inside a try, so an
         // out-of-range index leaves kind 0.
         try {
            centerTile = Mode.current.cellKinds[centerIndex];
         } catch (Exception e) {
            e.printStackTrace();
         }

         if ((centerTile & 63) == 13) {
            this.hitDeadly = true;
         }

         // Cells of kind 10 in the column just past the front edge, over every row the box covers,
         // make a front wall.
         int frontIndex = topOffset + frontOuter;
         int frontRow = topRow - 1;
         while (frontRow != bottomRow) {
            frontRow++;
            byte tile;
            if (((tile = Mode.current.cellKinds[frontIndex]) & 127) >= 10 && (tile & 127) == 10) {
               this.hitWallFront = true;
            }

            frontIndex += Mode.current.columns;
         }

         // A kind 11 cell in the front outer column, from the top row to the centre row, with a
         // cell below kind 10 above it, marks hitSlope.
         int slopeIndex = topOffset + frontOuter;
         int slopeRow = topRow - 1;
         while (slopeRow != centerRow) {
            slopeRow++;
            if ((Mode.current.cellKinds[slopeIndex] & 63) == 11
                && (Mode.current.cellKinds[slopeIndex - Mode.current.columns] & 127) < 10) {
               this.hitSlope = true;
            }

            slopeIndex += Mode.current.columns;
         }

         // Floor cells are read one row lower when the pixel under the box crosses into the next
         // row.
         int floorIndex = bottomOffset + frontColumn;
         if (outerBottom > bottomRow) {
            floorIndex += Mode.current.columns;
         }

         // Visits every column from front to back inclusive: kinds 10 and up except 17, kinds 4 to
         // 9 from isSolidTile, and 17 only while moving down count as floor.
         int floorColumn = frontColumn + dir;
         while (floorColumn != backColumn) {
            floorColumn -= dir;
            byte tile = Mode.current.cellKinds[floorIndex];
            if ((tile & 127) >= 10 && (tile & 127) != 17 || isSolidTile(tile) || this.movingDown && (tile & 127) == 17) {
               this.hitFloor = true;
               if (floorColumn == frontColumn) {
                  this.hitFloorFront = true;
               }

               if (floorColumn == backColumn) {
                  this.hitFloorBack = true;
               }

               if ((tile & 63) == 13) {
                  this.hitDeadly = true;
               }
            }

            floorIndex -= dir;
         }

         // Any cell of kind 10 or above just behind the back edge marks a back wall.
         int backIndex = topOffset + backOuter;
         int backRow = topRow - 1;
         while (backRow != bottomRow) {
            backRow++;
            if ((Mode.current.cellKinds[backIndex] & 127) >= 10) {
               this.hitWallBack = true;
            }

            backIndex += Mode.current.columns;
         }

         int ceilingIndex = topOffset + frontColumn;
         if (outerTop < topRow) {
            ceilingIndex -= Mode.current.columns;
         }

         // The same front-to-back walk one row up marks the ceiling; kind 17 never counts, and a
         // kind 11 cell with a solid neighbour toward the back marks a slope.
         int ceilingColumn = frontColumn + dir;
         while (ceilingColumn != backColumn) {
            ceilingColumn -= dir;
            byte tile;
            if (((tile = Mode.current.cellKinds[ceilingIndex]) & 63) == 11
                && (Mode.current.cellKinds[ceilingIndex + dir] & 63) >= 10 && ceilingColumn != backColumn) {
               this.hitSlope = true;
            }

            if ((tile & 127) >= 10 && (tile & 127) != 17) {
               this.hitCeiling = true;
            }

            ceilingIndex -= dir;
         }

         // After the loop the index is one past the back column, so this reads the back column's
         // ceiling cell; when that is solid with a ceiling hit the slope mark is dropped.
         if (this.hitCeiling && this.hitSlope && (Mode.current.cellKinds[ceilingIndex + dir] & 127) >= 10) {
            this.hitSlope = false;
         }

         return;
      }

      this.hitDeadly = true;
   }

   /**
    * Low six bits from 4 to 9 count as solid floor.
    */
   static boolean isSolidTile(int tile) {
      return (tile &= 63) >= 4 && tile <= 9;
   }

   /**
    * The attacker's attack box against the other's body box; a null target gives false.
    */
   public final boolean canAttack(Actor other) {
      if (other != null) {
         this.computeBounds(2, tempRect);
         other.computeBounds(1, tempRect2);
         return GameUtil.rectsOverlap(tempRect, tempRect2);
      }

      return false;
   }

   /**
    * Fills pendingHit from the attacker's current frame and works out the damage. Power 50 against
    * defence 20 and effect row 3 strength 5 gives base 50, reduced 25, floor 5, so 25, or 50 on a
    * critical. Returns true only for a critical that deals damage.
    */
   public final boolean evaluateAttack(Actor attacker) {
      for (int index = 0; index < this.pendingHit.length; index++) {
         this.pendingHit[index] = 255;
      }

      this.pendingHit[0] = attacker.animation.getHitAnim(attacker.animIndex,
                                                       attacker.animation.frame);
      this.pendingHit[1] = attacker.getHoldTicks();
      this.pendingHit[2] = attacker.getSpeed() * attacker.facing();
      int power;
      if (attacker == MainCanvas.player) {
         // A player in state 13 uses skill damage, variant 0 when its animation is the first one
         // of action group 12. Otherwise a roll up to the critical percent in stats[6] doubles the
         // result and shakes the screen.
         if (attacker.stateId == 13) {
            int variant = MainCanvas.player.animIndex == ActionGroups.groups[12][0] ? 0 : 1;
            power = MainCanvas.player.getSkillDamage(variant);
         } else {
            this.criticalHit = GameUtil.randomRange(0, 100) <= attacker.stats[6];
            power = attacker.getAction() + attacker.stats[4];
            if (this.criticalHit) {
               Options.shake(2, 100);
            }
         }
      } else {
         power = attacker.getAction() + attacker.stats[4];
      }

      int damage;
      // Effect row 0 on the target disables dodging, as it also makes isFacing true.
      if (!this.hasFlag(1107296256) && GameUtil.randomRange(0, 100) <= this.dodgeChance) {
         this.dodged = true;
         damage = 0;
      } else {
         int base;
         // Effect row 4 strength lowers incoming power; a negative result is replaced by
         // randomRange(1, 10).
         if ((base = power - this.effectTimers[4][0]) < 0) {
            base = GameUtil.randomRange(1, 10);
         }

         int reduced = base - this.stats[5] - this.effectTimers[3][0];
         // Damage never falls below a tenth of base, so defence 60 against base 50 still deals 5.
         int minimum = base * 10 / 100;
         int result = reduced > minimum ? reduced : minimum;
         if (this.criticalHit) {
            result <<= 1;
         }

         damage = result;
      }

      if (attacker.stateId != 13 && damage != 0) {
         // Attacker effects run from 10 down to 0 unless the attacker is in state 13 or no damage
         // was done, each firing at chance 100 or on a roll. Effect 7 adds flat damage before
         // effect 0 heals by a percent of it; 3 to 6 start target rows 0, 1, 3, 4.
         for (int effect = 10; effect >= 0; effect--) {
            if (attacker.effectValues[effect][2] == 100
                || GameUtil.randomRange(0, 100) < attacker.effectValues[effect][2]) {
               switch (effect) {
                  case 0:
                     attacker.changeHp(damage * attacker.effectValues[0][0] / 100);
                     break;
                  case 3:
                     this.setEffect((byte)0, attacker.effectValues[effect][0],
                                    attacker.effectValues[effect][1]);
                     break;
                  case 4:
                     this.setEffect((byte)1, attacker.effectValues[effect][0],
                                    attacker.effectValues[effect][1]);
                     break;
                  case 5:
                     this.setEffect((byte)3, attacker.effectValues[effect][0],
                                    attacker.effectValues[effect][1]);
                     break;
                  case 6:
                     this.setEffect((byte)4, attacker.effectValues[effect][0],
                                    attacker.effectValues[effect][1]);
                     break;
                  case 7:
                     damage += attacker.effectValues[effect][0];
                     break;
                  default:
                     break;
               }
            }
         }
      }

      this.pendingHit[3] = damage;
      this.pendingHit[4] = attacker.facing();
      if (this.criticalHit && damage != 0) {
         return true;
      }

      return false;
   }

   /**
    * Hold ticks, shift and action are read from the sprite's data for the current animation and
    * frame.
    */
   private int getHoldTicks() {
      return this.animation.getHoldTicks(this.animIndex, this.animation.frame);
   }

   private int getSpeed() {
      return this.animation.getShift(this.animIndex, this.animation.frame);
   }

   final int getAction() {
      return this.animation.getAction(this.animIndex, this.animation.frame);
   }

   public final boolean hasSpeed() {
      return this.getSpeed() != 0;
   }

   /**
    * Makes the sprite hold the current frame for the hold ticks its frame data asks for.
    */
   public final void syncFrame() {
      this.animation.holdTicks = this.getHoldTicks();
   }

   /**
    * Moves the actor by the frame's shift in pixels: forward by forcedDir or facing, or backward
    * when the frame's action is 11. Speed 3 facing right moves 768. Attribute-8 actors push
    * through pendingX so the sweep clips them; others move directly.
    */
   public final void moveForward() {
      if (this.getAction() == 11) {
         if (this.hasAttr(8)) {
            this.pendingX = (this.getSpeed() << 8) * -this.facing();
         } else {
            this.posX = this.posX + (this.getSpeed() << 8) * -this.facing();
         }
      } else {
         int dir = this.forcedDir == 0 ? this.facing() : this.forcedDir;
         if (this.hasAttr(8)) {
            this.pendingX = (this.getSpeed() << 8) * dir;
         } else {
            this.posX = this.posX + (this.getSpeed() << 8) * dir;
         }
      }
   }

   /**
    * Consumes the flag 0x800000 set by tryAttackTarget. Only when tryKnockback accepts and the
    * actor is not frozen does it play the reaction animation, face the push, hold and move by the
    * stored push.
    */
   public final void applyPendingAttack() {
      if (this.hasFlag(1082130432)) {
         this.clearFlags(1082130432);
         if (this.tryKnockback(this.pendingHit[3])
             && !this.hasFlag(1090519040)) {
            this.playAnim(this.pendingHit[0]);
            this.forcedDir = this.pendingHit[4];
            this.animation.holdTicks = this.pendingHit[1];
            if (this.hasAttr(8)) {
               this.pendingX = this.pendingHit[2] << 8;
            } else {
               this.posX += this.pendingHit[2] << 8;
            }

            this.actionDone = true;
         }
      }
   }

   /**
    * True only on the first tick of a frame the sprite marks active, so a hit lands once per
    * active frame.
    */
   public final boolean isReady() {
      return this.animation == null
                ? false
                : (!this.animation.isActiveFrame(this.animIndex,
                                                 this.animation.frame)
                   ? false
                   : this.animation.tick == 0);
   }

   public boolean checkPlatform(Actor other) {
      return false;
   }

   public void onFrameEnd() {
   }

   /**
    * Tests the other's body against this actor's stored area from stats 10 to 13, so it needs a
    * non-negative actorId.
    */
   public final boolean overlapsArea(Actor other) {
      other.computeBounds(1, tempRect);
      readRect(this.actorId, tempRect2);
      return GameUtil.rectsOverlap(tempRect, tempRect2);
   }

   /**
    * Reports contact sides as bits: 4 with the other on this actor's facing side, 8 behind, 1 the
    * other's bottom against this top, 2 the other's top against this bottom. A side is tested only
    * when closing, or always with bit 16; the edges are pushed by one step of velocity and
    * restored because the boxes are shared.
    */
   public final int collideDirs(Actor other, int mask) {
      if ((mask & 7) == 0) {
         return 0;
      } else {
         int result = 0;
         other.computeBounds(1, tempRect);
         this.computeBounds(1, tempRect2);
         boolean always = (mask & 16) != 0;
         boolean moving;
         int otherSide;
         int ownSide;
         if ((mask & 4) == 4) {
            if (!this.hasFlag(-2147483647)) {
               // For bit 4 facing right, closing needs the other at or right of this actor and not
               // the case where the other moves right or stays while this actor moves left or
               // stays.
               moving = !(other.velX >= 0 && this.velX <= 0 || other.posX < this.posX);
               otherSide = 0;
               ownSide = 2;
            } else {
               moving = !(other.velX <= 0 && this.velX >= 0 || other.posX > this.posX);
               otherSide = 2;
               ownSide = 0;
            }

            if (always || moving) {
               if (moving) {
                  tempRect[otherSide] = (short)(tempRect[otherSide] + (other.velX >> 8));
                  tempRect2[ownSide] = (short)(tempRect2[ownSide] + (this.velX >> 8));
               }

               if (GameUtil.rectsOverlap(tempRect, tempRect2)) {
                  result |= 4;
               }

               if (moving) {
                  tempRect[otherSide] = (short)(tempRect[otherSide] - (other.velX >> 8));
                  tempRect2[ownSide] = (short)(tempRect2[ownSide] - (this.velX >> 8));
               }
            }
         }

         if ((mask & 8) == 8) {
            if (!this.hasFlag(-2147483647)) {
               moving = !(other.velX <= 0 && this.velX >= 0 || other.posX > this.posX);
               otherSide = 2;
               ownSide = 0;
            } else {
               moving = !(other.velX >= 0 && this.velX <= 0 || other.posX < this.posX);
               otherSide = 0;
               ownSide = 2;
            }

            if (always || moving) {
               if (moving) {
                  tempRect[otherSide] = (short)(tempRect[otherSide] + (other.velX >> 8));
                  tempRect2[ownSide] = (short)(tempRect2[ownSide] + (this.velX >> 8));
               }

               if (GameUtil.rectsOverlap(tempRect, tempRect2)) {
                  result |= 8;
               }

               if (moving) {
                  tempRect[otherSide] = (short)(tempRect[otherSide] - (other.velX >> 8));
                  tempRect2[ownSide] = (short)(tempRect2[ownSide] - (this.velX >> 8));
               }
            }
         }

         if ((mask & 1) == 1) {
            // Bit 1 is closing unless the other is rising or still while this actor falls or
            // stays, or this actor's vertical centre is above the other's bottom.
            moving = !(other.velY <= 0 && this.velY >= 0
               || (this.posY >> 8) + (this.animation.bounds[1]
                                      + this.animation.bounds[3]) / 2
                < (other.posY >> 8) + other.animation.bounds[3]);

            if (always || moving) {
               if (moving) {
                  tempRect[3] = (short)(tempRect[3] + (other.velY >> 8));
                  tempRect2[1] = (short)(tempRect2[1] + (this.velY >> 8));
               }

               if (GameUtil.rectsOverlap(tempRect, tempRect2)) {
                  result |= 1;
               }

               if (moving) {
                  tempRect[3] = (short)(tempRect[3] - (other.velY >> 8));
                  tempRect2[1] = (short)(tempRect2[1] - (this.velY >> 8));
               }
            }
         }

         if ((mask & 2) == 2) {
            moving = !(other.velY >= 0 && this.velY <= 0
               || (this.posY >> 8) + (this.animation.bounds[3]
                                      + this.animation.bounds[1]) / 2
                > (other.posY >> 8) + other.animation.bounds[1]);

            if (always || moving) {
               if (moving) {
                  tempRect[1] = (short)(tempRect[1] + (other.velY >> 8));
                  tempRect2[3] = (short)(tempRect2[3] + (this.velY >> 8));
               }

               if (GameUtil.rectsOverlap(tempRect, tempRect2)) {
                  result |= 2;
               }

               if (moving) {
                  tempRect[1] = (short)(tempRect[1] - (other.velY >> 8));
                  tempRect2[3] = (short)(tempRect2[3] - (this.velY >> 8));
               }
            }
         }

         return result;
      }
   }

   /**
    * Places this actor against its parent by contact direction. A fall with collideMask 2 lands it
    * on the parent's top and stops it; a rise with mask 1 puts it under the parent and reverses
    * its vertical speed. Exact alignment counts as resting. Other cases use masks 4 or 8 for
    * sideways placement.
    */
   public final void followParent() {
      if (this.parent != null) {
         Actor parent = this.parent;
         boolean attached;
         if (parent == null) {
            attached = false;
         } else {
            // box is the parent's body box relative to the parent's position, so it is added to
            // parent.posY.
            this.leftBump = -1;
            this.rightBump = -1;
            this.upBump = -1;
            this.downBump = -1;
            int offsetY = this.posY - parent.posY >> 8;
            System.arraycopy(parent.animation.bounds, 0, tempRect, 0, 4);
            short[] box = tempRect;
            contact: {
               if (this.velY > 0) {
                  if ((this.collideMask & 2) != 0) {
                     this.posY = parent.posY + (box[1] << 8);
                     this.downBump = 10;
                     this.moveDX = 0;
                     this.velX = 0;
                     this.moveDY = 0;
                     this.velY = 0;
                     this.accY = 0;
                     break contact;
                  }
               } else if (this.velY < 0) {
                  if ((this.collideMask & 1) != 0) {
                     this.posY = parent.posY + (box[3] << 8);
                     this.velY = this.moveDY = -this.velY;
                     this.upBump = 10;
                     break contact;
                  }
               } else {
                  if (offsetY + this.animation.bounds[3] == box[1]) {
                     this.downBump = 10;
                     break contact;
                  }

                  if (offsetY + this.animation.bounds[1] == box[3]) {
                     this.upBump = 10;
                     break contact;
                  }
               }

               // Mask 4 puts the actor on the side of the parent behind it, with one extra pixel
               // of gap, so the parent is in front; mask 8 does the opposite.
               if ((this.collideMask & 4) != 0) {
                  if (this.hasFlag(-2147483647)) {
                     this.leftBump = 10;
                  } else {
                     this.rightBump = 10;
                  }

                  if (this.leftBump == 10) {
                     this.posX = parent.posX + (parent.animation.bounds[2] - this.animation.bounds[0] << 8);
                     this.posX += 256;
                  } else if (this.rightBump == 10) {
                     this.posX = parent.posX + (parent.animation.bounds[0] - this.animation.bounds[2] << 8);
                     this.posX -= 256;
                  }
               } else if ((this.collideMask & 8) != 0) {
                  if (!this.hasFlag(-2147483647)) {
                     this.leftBump = 10;
                  } else {
                     this.rightBump = 10;
                  }

                  if (this.leftBump == 10) {
                     this.posX = parent.posX + (parent.animation.bounds[2] - this.animation.bounds[0] << 8);
                     this.posX += 256;
                  } else if (this.rightBump == 10) {
                     this.posX = parent.posX + (parent.animation.bounds[0] - this.animation.bounds[2] << 8);
                     this.posX -= 256;
                  }
               }
            }

            attached = true;
         }

         // Contact sides become the same hit flags checkTerrain sets; a sideways bump on the
         // facing side marks hitEdge.
         if (attached) {
            if (this.upBump == 10) {
               this.hitCeiling = true;
            }

            if (this.downBump == 10) {
               this.hitFloor = true;
            }

            if (this.leftBump == 10 && this.facing() == -1
                || this.rightBump == 10 && this.facing() == 1) {
               this.hitEdge = true;
            }
         }
      }
   }

   /**
    * Returns the actor bound to linkId, obtaining and resetting one first when the link has no
    * actor index; null when none can be obtained.
    */
   public static Actor acquire(int linkId, boolean create) {
      if (MainCanvas.actorIndex[linkId] < 0) {
         Actor actor;
         if ((actor = MainCanvas.obtainActor(linkId, create)) == null) {
            return null;
         }

         actor.reset();
      }

      return MainCanvas.actors[MainCanvas.actorIndex[linkId]];
   }

   /**
    * Base frame gate for subclasses: false in canvas state 2, when a group trigger just fired and
    * events may not run alongside, or when flag bit 32 is set. Triggers are tried only outside
    * states 15 to 19, with no scripted animations or slides busy, and in state 3 only with flag
    * bit 4.
    */
   public boolean update() {
      if (MainCanvas.state == 2) {
         return false;
      }

      if (MainCanvas.state != 16 && MainCanvas.state != 19 && MainCanvas.state != 15 && MainCanvas.state != 17
          && MainCanvas.state != 18 && ActorPool.busyAnims == 0
          && ActorPool.busyMoves == 0) {
         boolean triggered;
         if ((MainCanvas.state != 3 || this.hasFlag(-2147483644)) && this.groupId >= 0 && !this.triggerUsed
             && !ActorPool.eventRunning) {
            ActorPool.onTrigger(this);
            // The recorded state history is cleared after each trigger check so the trigger sees
            // each change once.
            this.stats[25] = -1;
            this.stats[26] = -1;
            triggered = this.triggerUsed;
         } else {
            triggered = false;
         }

         if (triggered && !MainCanvas.allowDuringEvent) {
            return false;
         }
      }

      if (this.hasFlag(-2147483616)) {
         return false;
      }

      return true;
   }

   /**
    * Lets this actor hit the player: nothing happens with an empty attack box, off the first tick
    * of an active frame, or without overlap. The target is flagged, its hit evaluated and turned
    * toward the attacker, and a hit effect from stat link 16 is spawned.
    */
   public final void tryAttackTarget() {
      this.computeBounds(2, tempRect);
      if (tempRect[0] == tempRect[2] || tempRect[1] == tempRect[3]) {
         return;
      }

      if (!this.isReady()) {
         return;
      }

      if (!this.canAttack(MainCanvas.player)) {
         return;
      }

      Actor target = MainCanvas.player;
      this.syncFrame();
      target.addFlags(1082130432);
      target.evaluateAttack(this);
      if (!target.isFacing(this)) {
         target.mirror();
      }

      target.computeBounds(1, tempRect);
      Actor effect = null;
      if (this.getStat(16400) >= 0) {
         // (left + right) << 7 is their average shifted by 8, so the effect sits at the body
         // centre in fixed point: 100 and 120 give 28160, pixel 110.
         effect = spawn(this.getStat(16400), tempRect[0] + tempRect[2] << 7,
                        tempRect[3] + tempRect[1] << 7, this.facing() == -1);
      }

      if (effect != null) {
         effect.animSpeed = 100;
         effect.playAnim(GameUtil.randomRange(1, 7));
      }
   }

   /**
    * Kind 20 is drawn only in canvas state 4; messages start 48 pixels above the anchor on screen.
    */
   public void draw(Graphics g) {
      int x = this.posX >> 8;
      int y = this.posY >> 8;
      if (this.animation == null) {
         this.markerColor = -1;
         return;
      }

      if (this.kind == 20 && MainCanvas.state != 4) {
         this.markerColor = -1;
         return;
      }

      this.animation.setPosition(x, y);
      this.animation.draw(g, null);
      this.drawMessages(g, x - Camera.camX, y - Camera.camY - 48);
      this.drawBubble(g);
   }

   /**
    * Builds a fresh outer array each call, but the first row is the shared DEFAULT_BYTES array.
    */
   public static byte[][] defaultTables() {
      return new byte[][] {
         DEFAULT_BYTES, new byte[0]
      };
   }

   /**
    * A null text shows the number; each entry starts with age 0.
    */
   public final void addFloatText(int value, String text, byte style) {
      if (text == null) {
         text = String.valueOf(value);
      }

      this.messages.addElement(new String[] {
         text, String.valueOf(0), String.valueOf(style)
      });
   }

   /**
    * Texts starting with "-" are sent to DamageNumbers as positive numbers and removed at once.
    * Other texts take an age counted from the first entry plus their index, rise 3 pixels per age,
    * stack by line height, stay inside the 320-pixel width, and are removed once the age passes
    * 20.
    */
   public final void drawMessages(Graphics g, int x, int y) {
      if (this.messages.size() == 0) {
         return;
      }

      String[] first = (String[])this.messages.elementAt(0);
      int age = Integer.parseInt(first[1]);

      for (int index = 0; index < this.messages.size(); index++) {
         String[] entry = (String[])this.messages.elementAt(index);
         int style = Integer.parseInt(entry[2]);
         if (entry[0].startsWith("-")) {
            age++;
            if (style == 0) {
               DamageNumbers.spawnNumber(-Integer.parseInt(entry[0]), x, y, 0);
            } else {
               DamageNumbers.spawnNumber(-Integer.parseInt(entry[0]), x, y, 1);
            }

            this.messages.removeElementAt(index--);
         } else {
            age++;
            if (age > 0) {
               if (x + (entry[0].length() * TextRenderer.charWidth >> 1) >= 320) {
                  x = 320 - (entry[0].length() * TextRenderer.charWidth >> 1);
               } else if (x - (entry[0].length() * TextRenderer.charWidth >> 1) <= 0) {
                  x = entry[0].length() * TextRenderer.charWidth >> 1;
               }

               GameUtil.drawCenteredText(
                  g, entry[0], x, y - 25 - age * 3 - index * TextRenderer.lineHeight, 33, 16764672, 9262607);
            }

            if (age > 20) {
               this.messages.removeElementAt(index--);
               continue;
            }

            entry[1] = String.valueOf(age);
         }
      }
   }

   /**
    * Keeps mp in 0 to max mp and hp in 0 to max hp.
    */
   public final void clampStats() {
      if (this.stats[2] < 0) {
         this.stats[2] = 0;
      } else if (this.stats[2] > this.stats[3]) {
         this.stats[2] = this.stats[3];
      }

      if (this.stats[0] < 0) {
         this.stats[0] = 0;
      } else if (this.stats[0] > this.stats[1]) {
         this.stats[0] = this.stats[1];
      }
   }

   /**
    * A repeated id does nothing, and -1 only records the id, leaving a shown bubble to finish. A
    * new bubble is placed at the body's horizontal centre, 20 pixels above its top, and only when
    * none is showing.
    */
   public final void setBubble(int id) {
      if (this.bubbleId == id) {
         return;
      }

      this.bubbleId = id;
      if (this.bubbleId == -1) {
         return;
      }

      short animId = GameData.publicAnimId;
      if (animId < 0 || animId > GameData.sprites.length) {
         System.out.println(">> c\u00f4ng c\u1ed9ng ho\u1ea1t h\u1ecda (animation) h\u1ed9i ch\u1ebf (): Public AnimationID=" + animId
            + ", xin/m\u1eddi ki\u1ec3m tr\u1eafc c\u00f4ng c\u1ed9ng ho\u1ea1t h\u1ecda (animation) \u0111\u00edch thi\u1ebft tr\u00ed c\u00f3 hay kh\u00f4ng ch\u00ednh x\u00e1c!!!!!");
      }

      if (this.bubble == null) {
         int bubbleX = (this.posX >> 8)
            + (this.animation.bounds[0]
               + this.animation.bounds[2]) / 2;
         int bubbleY = (this.posY >> 8) + this.animation.bounds[1] - 20;
         this.bubble = new AnimatedSprite(GameData.sprites[animId], bubbleX, bubbleY, this.bubbleId);
      }
   }

   /**
    * The bubble is dropped once drawSpriteFrame reports its animation done.
    */
   public final void drawBubble(Graphics g) {
      if (this.bubble != null) {
         if (MainCanvas.drawSpriteFrame(g, this.bubble)) {
            this.bubble = null;
            this.bubbleId = -1;
         }
      }
   }

   /**
    * Spends the slide budget by the absolute velocity: slideX 2560 at velX 1024 leaves 1536, then
    * 512, then 0 on the third call, which ends the slide, releases its ActorPool.busyMoves count
    * and skips the physics step.
    */
   public final void updateSlide() {
      if (this.velX == 0) {
         this.slideX = 0;
      } else {
         this.slideX -= Math.abs(this.velX);
      }

      if (this.slideX <= 0) {
         this.slideX = 0;
      }

      if (this.velY == 0) {
         this.slideY = 0;
      } else {
         this.slideY -= Math.abs(this.velY);
      }

      if (this.slideY <= 0) {
         this.slideY = 0;
      }

      if (this.slideX <= 0 && this.slideY <= 0) {
         this.sliding = false;
         ActorPool.busyMoves--;
      }

      if (this.sliding) {
         if (Camera.instance != null) {
            Camera.instance.update();
         }

         this.updatePhysics();
      }
   }

   /**
    * Waits pendingDelay frames, starts nextAnim once, then counts finished plays down in
    * animRepeat. At zero the scripted animation ends, releases its ActorPool.busyAnims count and
    * plays pendingAnim or restarts the current animation.
    */
   public final void updateScriptedAnim() {
      if (!this.animating) {
         return;
      }

      if (this.pendingDelay > 0) {
         this.pendingDelay--;
         return;
      }

      if (this.nextAnim > 0 && this.pendingDelay == 0) {
         this.pendingDelay = -1;
         this.animation.clearFlags(15);
         this.playAnim(this.nextAnim);
      }

      this.updateAnim();
      if (this.animRepeat > 0 && this.animation.isFinished(4)) {
         this.animRepeat--;
         if (this.animRepeat > 0) {
            this.animation.clearFlags(4);
         }
      }

      if (this.animRepeat == 0) {
         this.animating = false;
         ActorPool.busyAnims--;
         if (this.loopAnim) {
            this.playAnim(this.pendingAnim);
         } else {
            this.animation.play(this.animIndex);
         }
      }

      if (Camera.instance != null) {
         Camera.instance.update();
      }
   }

   /**
    * Class 0 always gets 1; other classes get 1 when Options.enabled is set and 3 otherwise.
    */
   public final int getWeaponType() {
      return this.classId == 0 ? 1 : (Options.enabled ? 1 : 3);
   }

   /**
    * Makes a stat-less copy of the actor bound to linkId at a fixed-point position, copying its
    * class and animation. sourceId is assigned after reset because reset clears it, so getStat
    * then reads the link's block. With no bound link the obtained actor is despawned and null
    * returned.
    */
   public static Actor spawn(int linkId, int x, int y,
                             boolean faceLeft) {
      MainCanvas.prepareLink(linkId);
      Actor actor;
      if ((actor = MainCanvas.obtainActor(-1, true)) == null) {
         System.out.println("**** khai sáng đối tượng vì null******");
         return null;
      }

      if (MainCanvas.actorIndex[linkId] != -1) {
         Actor source = MainCanvas.actors[MainCanvas.actorIndex[linkId]];
         actor.posX = x;
         actor.posY = y;
         actor.classId = source.classId;
         actor.animIndex = source.animIndex;
         actor.groupId = -1;
         actor.kind = actor.classId < 0 ? -1 : GameData.classKinds[actor.classId];
         actor.setFacing(faceLeft ? -1 : 1);
         actor.reset();
         actor.sourceId = linkId;
         if (actor.animIndex != -1) {
            actor.playAnim(actor.animIndex);
         }

         actor.addFlags(-2147483640);
         actor.addFlags(-2147483644);
         return actor;
      } else {
         System.out.println("****** liên hệ đối tượng đích LinkID vì null hoặc là không bị kích hoạt *******");
         actor.despawn();
         return null;
      }
   }

   /**
    * Accepts a hit when no cooldown runs and hp is not negative. At hp 0 it still accepts and sets
    * the flag, but changeHp deals no damage because it needs hp above zero.
    */
   public boolean tryKnockback(int damage) {
      if (this.cooldown <= 0 && this.stats[0] >= 0) {
         this.changeHp(-damage);
         this.addFlags(1074790400);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Needs a non-zero amount, hp above zero and no cooldown. A loss shows a negative number, which
    * drawMessages hands to DamageNumbers; a gain shows heal text. hp 10 taking -15 ends at 0,
    * which clears all effects and sets flag 0x100000.
    */
   public final boolean changeHp(int amount) {
      if (amount != 0 && this.stats[0] > 0 && this.cooldown <= 0) {
         this.stats[0] = (short)(this.stats[0] + amount);
         if (amount < 0) {
            if (amount != 0) {
               this.addFloatText(amount, null, this.criticalHit ? (byte)1 : (byte)0);
               this.criticalHit = false;
            }
         } else if (amount > 0) {
            this.addFloatText(amount, "Sinh m\u1ea1ng +" + amount, (byte)1);
         }

         if (this.stats[0] < 0) {
            this.stats[0] = 0;
         } else if (this.stats[0] > this.stats[1]) {
            this.stats[0] = this.stats[1];
         }

         if (this.stats[0] <= 0) {
            this.resetEffects();
            this.addFlags(1074790400);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Applies without any cooldown check, clamps through clampStats, and shows text only for gains.
    */
   public final void changeMp(int amount) {
      this.stats[2] = (short)(this.stats[2] + amount);
      this.clampStats();
      if (amount > 0) {
         this.addFloatText(amount, "Ma ph\u00e1p +" + amount, (byte)1);
      }
   }

   /**
    * Grants nothing at level 999 or above; the float text always goes on the player, whichever
    * actor gains.
    */
   public final void gainExp(int amount) {
      if (this.stats[19] < 999) {
         int gained = amount * (expMultiplier > 1 ? expMultiplier : 1);
         this.stats[35] = (short)(this.stats[35] + gained);
         MainCanvas.player.addFloatText(0, "Kinh nghi\u1ec7m + " + gained, (byte)1);
      }
   }

   public final boolean canLevelUp() {
      return this.stats[19] >= 999 ? false : this.stats[35] >= this.stats[11] && this.stats[35] > 0;
   }

   /**
    * Adds the difference between growth values at the new and current level, so bonuses gained
    * elsewhere stay: max hp 120 with values 100 at level 4 and 130 at level 5 becomes 150. hp and
    * mp are refilled and exp restarts at 0.
    */
   public void levelUp(int level) {
      short[] next = this.computeStats(level);
      short[] current = this.computeStats(this.stats[19]);
      // hp and mp are refilled to the new maximum
      this.stats[0] = this.stats[1] = (short)(this.stats[1] + (next[0] - current[0]));
      this.stats[2] = this.stats[3] = (short)(this.stats[3] + (next[2] - current[2]));
      this.stats[4] = (short)(this.stats[4] + (next[4] - current[4]));
      this.stats[5] = (short)(this.stats[5] + (next[5] - current[5]));
      this.stats[11] = next[11];
      this.stats[6] = (short)(this.stats[6] + (next[6] - current[6]));
      this.stats[35] = 0;
      this.stats[19] = (short)level;
   }

   /**
    * Growth row stats[37] gives each of 12 values as a cubic in zero-based level, each term
    * divided by 100 on its own: 50, 200, 1000, 5000 at level 3 gives 4 + 8 + 20 + 50 = 82. Values
    * are capped at 32767; level 0 or below, or a negative row, gives all zeros.
    */
   public final short[] computeStats(int level) {
      short[] result = new short[12];
      if (--level >= 0 && this.stats[37] >= 0) {
         for (int property = 0; property < result.length; property++) {
            short role = this.stats[37];
            short cubic = Stage.growthTables[role][property][0];
            short square = Stage.growthTables[role][property][1];
            short linear = Stage.growthTables[role][property][2];
            short constant = Stage.growthTables[role][property][3];
            int value;
            if ((value = cubic * level * level * level / 100 + square * level * level / 100
                         + linear * level / 100 + constant / 100) > 32767) {
               value = 32767;
               System.out.println(" thu\u1ed9c t\u00ednh tr\u1ecb gi\u00e1 l\u1edbn h\u01a1n short h\u00ecnh ph\u1ea1m vi, roleId = "
                                  + this.stats[37] + " ,propertyId = " + property + " , level = " + level);
            }

            result[property] = (short)value;
         }

         return result;
      } else {
         return result;
      }
   }

   /**
    * True when the anchor pixel lies outside the camera view grown by the margins.
    */
   public final boolean isOffScreen(int marginX, int marginY) {
      int x = this.posX >> 8;
      int y = this.posY >> 8;
      return !(x >= Camera.viewRect[0] - marginX && x <= Camera.viewRect[2] + marginX
               && y >= Camera.viewRect[1] - marginY && y <= Camera.viewRect[3] + marginY);
   }

   /**
    * Once hp is at or below lowHpThreshold the link in targetIds[0] is spawned once and the slot
    * cleared.
    */
   public final void releaseTarget() {
      if (this.targetIds[0] < 0) {
         return;
      }

      boolean lowHp = (this.stats[0] <= lowHpThreshold);
      if (lowHp) {
         spawn(this.targetIds[0], -1, -1, false);
         this.targetIds[0] = -1;
      }
   }

   /**
    * Fails when checkFacing is set and the player is behind, when the player is 63 pixels or more
    * vertically from the top of the body box, or when neither line to the player's stat-3 or
    * stat-1 offset is clear; otherwise it compares the horizontal distance with range.
    */
   public final boolean canSeePlayer(int range, boolean checkFacing) {
      Actor player = MainCanvas.player;
      int x = this.posX >> 8;
      int y = this.posY >> 8;
      int playerX = player.posX >> 8;
      int playerY = player.posY >> 8;
      int eyeY = y + this.animation.bounds[1];
      if (checkFacing && x > playerX != this.hasFlag(-2147483647)) {
         return false;
      } else if (Math.abs(playerY - eyeY) >= 63) {
         return false;
      } else if (!GameUtil.isLineClear(x, eyeY, playerX, playerY + player.getStat(3))
                 && !GameUtil.isLineClear(x, eyeY, playerX, playerY + player.getStat(1))) {
         return false;
      } else {
         return Math.abs(x - playerX) <= range;
      }
   }

   /**
    * An effect still running is never overwritten; row 0 also raises flag 0x2000000, which stops
    * dodging and makes isFacing true.
    */
   private void setEffect(byte effect, byte strength, byte duration) {
      if (this.effectTimers[effect][0] > 0 && this.effectTimers[effect][1] > 0) {
         return;
      }

      this.effectTimers[effect][0] = strength;
      this.effectTimers[effect][1] = duration;
      switch (effect) {
         case 0:
            this.addFlags(1107296256);
            break;
         default:
            break;
      }
   }

   /**
    * Counts every running effect down by one tick. Row 1 deals its strength as damage whenever the
    * remaining ticks are a multiple of 8; row 0 drops its flag and rows 3 and 4 drop their
    * strength at expiry.
    */
   public final void tickEffects() {
      for (int effect = 4; effect >= 0; effect--) {
         if (this.effectTimers[effect][0] > 0 && this.effectTimers[effect][1] > 0) {
            this.effectTimers[effect][1]--;
            switch (effect) {
               case 0:
                  if (this.effectTimers[0][1] == 0) {
                     this.clearFlags(1107296256);
                  }
                  break;
               case 1:
                  // damage over time every eighth tick
                  if (this.effectTimers[1][1] % 8 == 0) {
                     this.changeHp(-this.effectTimers[1][0]);
                  }
                  break;
               case 3:
               case 4:
                  if (this.effectTimers[effect][1] == 0) {
                     this.effectTimers[effect][0] = 0;
                  }
                  break;
               default:
                  break;
            }
         }
      }
   }

   /**
    * Also clears the freeze flag 0x1000000 that playAnim and updateAnim test.
    */
   private void resetEffects() {
      for (byte effect = 0; effect < this.effectTimers.length; effect++) {
         this.effectTimers[effect][0] = 0;
         this.effectTimers[effect][1] = 0;
         switch (effect) {
            case 0:
               this.clearFlags(1107296256);
               break;
            default:
               break;
         }
      }

      this.clearFlags(1090519040);
   }

   /**
    * Replaces params with a new zero-filled array of count slots.
    */
   public final void allocParams(int count) {
      this.params = new int[count];

      for (int index = 0; index < count; index++) {
         this.params[index] = 0;
      }
   }
}
