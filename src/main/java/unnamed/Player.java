/*
 * Drives the player-controlled actor. Each frame, update() runs the base actor step, applies hits,
 * death, level-ups and timed HP/MP restoration, and reads menu and potion keys. It then dispatches
 * on stateId to a handler that picks animations, velocities and attacks before physics runs.
 * Combat scans MainCanvas's active-actor list in hitEnemies, and static fields drive a combo state
 * machine (startCombo, advanceCombo, fireComboStep). Items sit in two Hashtables keyed by decimal
 * code strings; equip slots are stat indexes 20 to 24 holding those codes, and reset() must run
 * before storeAfterimage.
 */
package unnamed;

import game.Achievements;
import game.GameEngine;
import game.GameLog;
import game.GameMenu;
import game.GameUtil;
import game.Item;
import game.MainCanvas;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The combo fields and airJumpUsed are static, so every Player instance shares one combo progress
 * and one air-jump flag.
 */
public final class Player extends Actor implements ActionGroups {
   /**
    * Index of the weapon's special move, parsed by applySuit from the suit's note; -1 means none,
    * and then key 256 in tryCastSpell shows a message instead of casting.
    */
   private int specialSkill = -1;
   /**
    * Counts idle frames in state 0 through 1, 2, 3, 4, 5, 0 and so on; each time it reaches 5, two
    * MP are restored, so regeneration fires once every six idle updates.
    */
   private byte manaRegenTick = 0;
   public static boolean airJumpUsed;
   /**
    * Compared with posY when the landing animation is chosen in changeAction; both values use the
    * same 8.8 fixed-point scale.
    */
   public int fallStartY;
   private static byte fallTiles = 7;
   /**
    * Frames left to press the next combo key: advanceCombo counts it down and sets it to -1 once a
    * key matches, and fireComboStep refills it to 12.
    */
   private int comboWindow;
   // key required for each step of each combo chain
   private static int[][] comboKeys = new int[][]{{16384, 16384, 16384}, {16384, 16384, 16384}, {16384, 16384, 16384}};
   // animation played for each step of each combo chain
   private static int[][] comboAnims = new int[][]{{18, 19, 20}, {21, 22, 23}, {24, 25, 26}};
   /**
    * Three chains, one per comboKeys row; this count also bounds the bit positions used in
    * comboMask.
    */
   private static int comboCount = comboKeys.length;
   // bit set of combo chains that are still possible
   private static int comboMask;
   /**
    * Step index shared by all chains; fireComboStep advances it and startCombo resets it to 0.
    */
   private static byte comboStage;
   /**
    * Chain whose key matched at the current step, or -1 when no step is waiting to fire.
    */
   private static int pendingComboSlot;
   /**
    * Set in state 4 once the death animation finishes; revive clears it.
    */
   public boolean deathAnimDone;
   /**
    * Running total that addExperience adds to; it is mirrored into stats[14] only while it fits.
    */
   public long gold = 0L;
   /**
    * Items keyed by String.valueOf(code); slots 20 to 24 in stats hold these codes, so the slot
    * value turned into a decimal string finds the item here.
    */
   public Hashtable equipment = new Hashtable();
   /**
    * Stackable items keyed by code string; potion and material lookups use 4096 | n, for example
    * 4096 | 2 = 4098 stored under "4098".
    */
   public Hashtable inventory = new Hashtable();
   /**
    * Source of the codes that addItem assigns, taken modulo 32767 so each one fits in a short;
    * serial 32767 wraps back to code 0.
    */
   public static int itemSerial = 0;
   public Item[] skills = new Item[2];
   /**
    * Pose array passed to animation.draw; applySuit copies it lazily from the current animation
    * and then writes the suit level into one entry.
    */
   public short[] suitInfo;
   /**
    * Two afterimage sprites built in reset() and rotated by storeAfterimage, which needs both to
    * be non-null.
    */
   private static AnimatedSprite[] effectSprites = new AnimatedSprite[2];
   private AnimatedSprite effectSprite;
   public int comboHits;
   /**
    * Raised when a spell starts; draw plays the cast overlay once and then lowers it.
    */
   private boolean showCastEffect = false;
   private AnimatedSprite castEffect;
   /**
    * Raised by hitEnemies on a critical hit; draw plays the overlay once and then lowers it.
    */
   private boolean showCritEffect = false;
   private AnimatedSprite critEffect;
   // remaining HP [0] and MP [1] still to be restored over time by potions
   private int[] recoveryPools = new int[2];
   public AnimatedSprite avatar;
   public int avatarAction;
   public int sceneId;

   public Player() {
      // Starting marker colour; draw alternates it with -1 on every call.
      super.markerColor = 16754688;
   }

   public final void reset() {
      // Base reset first, then one update pass so the state is consistent before the flags, the
      // fall step and the idle animation are applied.
      super.reset();
      update();
      super.moveFlags |= 16777217;
      this.fallStep();
      // Starts at idle with its default animation, so state 0's handler sees the base animation it
      // compares against.
      this.changeAction(0, true);
      // Both afterimage sprites start at the current pixel position (posX >> 8); storeAfterimage
      // rotates them, so both must exist before it is called.
      effectSprites[0] = new AnimatedSprite(GameData.sprites[super.kind], super.posX >> 8, super.posY >> 8);
      effectSprites[1] = new AnimatedSprite(GameData.sprites[super.kind], super.posX >> 8, super.posY >> 8);
      this.avatarAction = ActionGroups.groups[0][0];
      this.avatar = new AnimatedSprite(GameData.sprites[super.kind], 0, 0, this.avatarAction);
      super.levelUpEffect = null;
   }

   /**
    * Wipes items, skills and every stat, then rebuilds a level-1 character; levelUp(1)
    * recalculates stats and refills HP and MP.
    */
   public final void resetForNewGame() {
      this.equipment.clear();
      this.inventory.clear();
      this.skills = new Item[2];

      for(int i = 0; i < super.stats.length; ++i) {
         super.stats[i] = 0;
      }

      // Slot stats 20, 21, 22 and 24 and stat 27 are set to -1; -1 is the value unequipItem writes
      // into an emptied slot.
      super.stats[21] = -1;
      super.stats[22] = -1;
      super.stats[20] = -1;
      super.stats[24] = -1;
      super.stats[27] = -1;
      super.stats[31] = (short)1;
      super.stats[33] = (short)1;
      super.stats[34] = (short)0;
      // Runs before any item is equipped, so the first recalcStats works from base values only.
      this.levelUp(1);
      this.gold = 0L;
      super.showLevelUpEffect = false;
      super.messages.removeAllElements();
      super.stats[37] = (short)0;
      super.kind = 0;
      Item item = null;
      // A negative start item id means no starting item; otherwise it is added and equipped right
      // away, which works because addItem stores it under the code equipItem looks up.
      if(Stage.startItems[0][0] >= 0) {
         item = Item.createItem((short)0, Stage.startItems[0][0]);
         this.addItem(item);
         this.equipItem(item);
      }

      // Both skills are built from the same stageTable row, columns 3 and 5, as items of kind 2.
      item = Item.createItem((short)2, Stage.stageTable[0][3]);
      this.skills[0] = item;
      item = Item.createItem((short)2, Stage.stageTable[0][5]);
      this.skills[1] = item;
   }

   /**
    * Assigns references rather than copying, so after this call both Players read and write the
    * same item tables, stat array and effect table.
    */
   public final void copyFrom(Player other) {
      this.equipment = other.equipment;
      this.inventory = other.inventory;
      this.skills = other.skills;
      super.stats = other.stats;
      this.gold = other.gold;
      super.effectValues = other.effectValues;
      // Shows the level, stats[19], as the display name, just as levelUp does.
      super.displayName = new StringBuffer().append(super.stats[19]).toString();
      // Re-applies the weapon in slot 20 so suitInfo and specialSkill match the copied equipment;
      // applySuit returns early on null.
      this.applySuit((Item)this.equipment.get(new StringBuffer().append(super.stats[20]).toString()));
   }

   /**
    * For states 0, 1 and 2 with no parent platform, bit 0 of moveFlags is set; for every other
    * case it is cleared (&= -2). defaultFlags is 1293 on both paths, and the method always returns
    * true.
    */
   public final boolean changeState(int state) {
      super.changeState(state);
      if(state == 1 || state == 0 || state == 2) {
         if(super.parent == null) {
            super.moveFlags |= 1;
            super.defaultFlags = 1293;
            return true;
         }
      }

      super.moveFlags &= -2;
      super.defaultFlags = 1293;
      return true;
   }

   /**
    * Refused only when a dialog is open and the current animation is 38 or 39: it then plays 39
    * and returns false without changing state. Otherwise it switches state, clears airborne and,
    * if asked, plays that state's default animation.
    */
   public final boolean changeAction(int state, boolean playDefaultAnim) {
      if(!MainCanvas.dialogOpen || animIndex != 38 && animIndex != 39) {
         this.changeState(state);
         super.airborne = false;
         if(playDefaultAnim) {
            switch(state) {
            case 0:
               this.playAnim(ActionGroups.groups[0][0]);
               break;
            case 2:
               this.playAnim(ActionGroups.groups[2][0]);
               break;
            case 5:
               this.playAnim(ActionGroups.groups[5][0]);
               break;
            case 6:
               this.playAnim(ActionGroups.groups[6][1]);
               break;
            case 9:
               this.playAnim(ActionGroups.groups[9][2]);
               break;
            case 10:
               // Shift binds after the multiply: 16 * 7 = 112 pixels, then << 8 gives 28672 in
               // fixed point. A fall of more than seven 16-pixel tiles picks groups[10][1] instead
               // of groups[10][0].
               if(super.posY - this.fallStartY > 16 * fallTiles << 8) {
                  this.playAnim(ActionGroups.groups[10][1]);
               } else {
                  this.playAnim(ActionGroups.groups[10][0]);
               }
               break;
            case 11:
               this.playAnim(ActionGroups.groups[11][0]);
               break;
            case 12:
               this.playAnim(ActionGroups.groups[12][0]);
               break;
            case 13:
               this.playAnim(ActionGroups.groups[13][0]);
               break;
            case 14:
               this.playAnim(ActionGroups.groups[14][0]);
               break;
            case 17:
               this.playAnim(38);
               break;
            default:
               break;
            }
         }

         return true;
      } else {
         this.playAnim(39);
         return false;
      }
   }

   /**
    * Maps a direction to a key code by the flag: forward gives 8 when the flag is clear and 4 when
    * it is set, and backward gives the reverse.
    */
   private int getFacingKey(boolean forward) {
      return forward != this.hasFlag(-2147483647)?8:4;
   }

   /**
    * Same mapping for the diagonal jump keys: forward with the flag set gives 32, forward with it
    * clear gives 64, and backward swaps them.
    */
   private int getJumpKey(boolean forward) {
      return forward == this.hasFlag(-2147483647)?32:64;
   }

   /**
    * Adds 12 frames of cooldown after a successful knockback; draw blinks the sprite while
    * cooldown is positive.
    */
   public final boolean tryKnockback(int damage) {
      boolean knocked = super.tryKnockback(damage);
      if(knocked) {
         super.cooldown = 12;
         return true;
      } else {
         return false;
      }
   }

   private boolean tryWalk() {
      // Both a held key and a fresh press count, so walking starts on the frame the key goes down.
      if(!Equipment.isKeyHeld(this.getFacingKey(true)) && !Equipment.isKeyPressed(this.getFacingKey(true))) {
         return false;
      } else {
         this.changeAction(2, true);
         return true;
      }
   }

   /**
    * A backward key, held or pressed, mirrors the player in place without changing state.
    */
   private boolean tryTurn() {
      if(!Equipment.isKeyHeld(this.getFacingKey(false))) {
         if(!Equipment.isKeyPressed(this.getFacingKey(false))) {
            return false;
         }
      }

      this.mirror();
      return true;
   }

   /**
    * Priority: key 1 gives a straight jump with the default animation, the forward diagonal key
    * gives the side-jump animation, and the backward diagonal mirrors first and then side-jumps.
    */
   private void tryJump() {
      if(!Equipment.isKeyPressed(1) && !Equipment.isKeyHeld(1)) {
         if(!Equipment.isKeyPressed(this.getJumpKey(true)) && !Equipment.isKeyHeld(this.getJumpKey(true))) {
            if(Equipment.isKeyPressed(this.getJumpKey(false)) || Equipment.isKeyHeld(this.getJumpKey(false))) {
               this.mirror();
               this.changeAction(6, false);
               this.playAnim(ActionGroups.groups[6][3]);
            }

         } else {
            this.changeAction(6, false);
            this.playAnim(ActionGroups.groups[6][3]);
         }
      } else {
         this.changeAction(6, true);
      }
   }

   /**
    * Key 2, pressed or held, enters crouch state 9.
    */
   private boolean tryCrouch() {
      if(!Equipment.isKeyPressed(2) && !Equipment.isKeyHeld(2)) {
         return false;
      } else {
         this.changeAction(9, true);
         return true;
      }
   }

   /**
    * With no floor below, this switches to falling in state 6. Otherwise it checks for dropping
    * through a floor tile.
    */
   private boolean tryFall() {
      if(!super.hitFloor) {
         super.airborne = true;
         this.changeState(6);
         this.playAnim(ActionGroups.groups[6][2]);
         return true;
      } else {
         // Pixel position divided by 16 gives the tile column; the row uses one pixel below the
         // feet, so the tile underfoot is tested.
         int cx = (super.posX >> 8) / 16;
         int cy = (super.posY >> 8) + 1;
         cy /= 16;
         // Only while crouching, on tile id 17, with key 2 newly pressed.
         if(super.stateId == 9 && Mode.current.tileAt(cx, cy) == 17 && Equipment.isKeyPressed(2)) {
            super.movingDown = false;
            // 4096 in 8.8 fixed point is 16 pixels, one full tile, which moves the player below
            // the tile before falling.
            super.posY += 4096;
            super.airborne = true;
            this.changeState(6);
            this.playAnim(ActionGroups.groups[6][2]);
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Index 0 gives level * 4 + stats[4] * 2, for example level 10 and stats[4] 20 give 40 + 40 =
    * 80. Index 1 gives specialSkill * 8 + stats[4] * 2, and any other index returns stats[4]
    * alone.
    */
   public final int getSkillDamage(int index) {
      switch(index) {
      case 0:
         // Reads the level from MainCanvas.player rather than this, which is the same value only
         // when this is that player.
         return (MainCanvas.player.stats[19] << 2) + (super.stats[4] << 1);
      case 1:
         return (this.specialSkill << 3) + (super.stats[4] << 1);
      default:
         return super.stats[4];
      }
   }

   /**
    * Key 512 casts the basic spell and key 256 the weapon special. Both pay MP from stats[2],
    * enter state 13 and raise the cast overlay; a shortfall shows a float text and returns false.
    */
   private boolean tryCastSpell() {
      if(Equipment.isKeyPressed(512)) {
         // Cost grows with level: level 5 gives 5 * 2 + 45 = 55 MP.
         int cost = (super.stats[19] << 1) + 45;
         if(super.stats[2] >= cost) {
            super.stats[2] = (short)(super.stats[2] - cost);
            this.changeAction(13, false);
            this.playAnim(ActionGroups.groups[12][0]);
            this.showCastEffect = true;
            return true;
         }

         this.addFloatText(0, "Chưa đủ ma pháp", (byte)1);
      } else if(Equipment.isKeyPressed(256)) {
         if(this.specialSkill < 0) {
            this.addFloatText(0, "Vũ khí hiện tại chưa có chức năng chuyên dụng", (byte)1);
            return false;
         }

         int cost;
         // Special cost is 35 + 15 per pair of skill index, for example specialSkill 3 gives 35 +
         // 15 = 50, capped at max MP stats[3] so a full bar can always pay.
         if((cost = 35 + 15 * (this.specialSkill >> 1)) > super.stats[3]) {
            cost = super.stats[3];
         }

         if(super.stats[2] >= cost) {
            super.stats[2] = (short)(super.stats[2] - cost);
            this.changeAction(13, false);
            // Special animations sit in groups[13] at the specialSkill index, and state 13
            // compares against that same index to decide when to hit.
            this.playAnim(ActionGroups.groups[13][0 + this.specialSkill]);
            this.showCastEffect = true;
            return true;
         }

         this.addFloatText(0, "Chưa đủ ma pháp", (byte)1);
      }

      return false;
   }

   /**
    * Starts chain 0 on key 16384: state 3, a 12-frame window, mask bit 0 only and stage 0. Then
    * advanceCombo and fireComboStep run at once, so the first step plays on the pressing frame.
    */
   private boolean startCombo() {
      if(!Equipment.isKeyPressed(16384)) {
         if(!Equipment.isKeyHeld(16384)) {
            return false;
         }
      }

      this.changeState(3);
      // The looked-up weapon is not used here.
      this.equipment.get(new StringBuffer().append(super.stats[20]).toString());
      this.comboWindow = 12;
      pendingComboSlot = -1;
      comboMask = 0;
      comboMask |= 1;
      comboStage = (byte)0;
      this.advanceCombo();
      this.fireComboStep();
      return true;
   }

   private boolean tryLand() {
      if(super.hitFloor) {
         airJumpUsed = false;
         super.airborne = false;
         this.changeAction(10, true);
         return true;
      } else {
         return false;
      }
   }

   /**
    * While the window is open, each live chain (bit set in comboMask) is tested against its key
    * for the current stage. The first match becomes pendingComboSlot, the other live chains are
    * pruned, and the window closes at -1 so later presses in this step are ignored.
    */
   private void advanceCombo() {
      if(this.comboWindow > 0) {
         --this.comboWindow;

         for(int slot = 0; slot < comboCount; ++slot) {
            // comboMask is tested before comboKeys is indexed, so after the last step, with stage
            // 3 and mask 0, no out-of-range index is read.
            if((comboMask & 1 << slot) != 0 && Equipment.isKeyPressed(comboKeys[slot][comboStage])) {
               pendingComboSlot = slot;

               for(slot = 0; slot < comboCount; ++slot) {
                  if(pendingComboSlot != slot && (comboMask & 1 << slot) != 0) {
                     // A rival chain survives only if its own key is also pressed and it still has
                     // a step after the current one.
                     if(!Equipment.isKeyPressed(comboKeys[slot][comboStage]) || comboStage >= comboKeys[slot].length - 1) {
                        comboMask &= ~(1 << slot);
                     }
                  }
               }

               this.comboWindow = -1;
               break;
            }
         }

      }
   }

   /**
    * Plays the pending step, reopens the 12-frame window and advances the stage. When a chain
    * plays its last animation its bit is cleared. With chain 0: 18 at stage 0, 19 at 1, then 20 at
    * 2, after which the stage is 3 and the mask is 0, so the next call returns false.
    */
   private boolean fireComboStep() {
      if(pendingComboSlot < 0) {
         return false;
      } else {
         this.playAnim(comboAnims[pendingComboSlot][comboStage]);
         this.comboWindow = 12;
         ++comboStage;
         if(comboStage >= comboAnims[pendingComboSlot].length) {
            comboMask &= ~(1 << pendingComboSlot);
         }

         pendingComboSlot = -1;
         return true;
      }
   }

   /**
    * Needs a non-empty attack box (kind 2 bounds) and a ready actor, then walks the active list
    * from MainCanvas.activeHead through nextActive until -1.
    */
   private void hitEnemies() {
      this.computeBounds(2, Actor.tempRect);
      if(Actor.tempRect[0] != Actor.tempRect[2] && Actor.tempRect[1] != Actor.tempRect[3]) {
         if(this.isReady()) {
            Actor target = null;
            int i = MainCanvas.activeHead;

            while(i != -1) {
               target = MainCanvas.actors[i];

               // Target must be out of cooldown, have class attribute bit 1, pass canAttack and
               // carry the flag.
               if(target.cooldown <= 0 && (GameData.classAttrs[target.classId] & 1) != 0 && this.canAttack(target) && target.hasFlag(-2147483640)) {
                  switch(GameData.classAiIds[target.classId]) {
                  // This AI only gets its flags set while at animation 0, and takes no damage
                  // path.
                  case 9:
                     if(target.animIndex == 0) {
                        target.addFlags(1074790400);
                     }
                     break;
                  case 154:
                     if(target.animIndex == 0) {
                        target.addFlags(1074790400);
                        target.playAnim(1);
                     }
                     // falls through to the regular hit
                  default:
                     // Dead targets (HP stats[0] not above 0) are skipped but still consume the
                     // loop step.
                     if(target.stats[0] > 0) {
                        if(this.getAction() == 2) {
                           Options.shake(2, 100);
                        }

                        this.addFlags(1073807360);
                        this.syncFrame();
                        target.addFlags(1082130432);
                        // evaluateAttack resolves the hit on the target and reports whether it was
                        // critical, which picks the spark animation range.
                        boolean critical = target.evaluateAttack(this);
                        target.computeBounds(1, Actor.tempRect);
                        Actor spark = null;
                        if(this.getStat(16400) >= 0) {
                           // (left + right) << 7 equals their midpoint in 8.8 fixed point: left 10
                           // and right 30 give 40 << 7 = 5120 = 20 << 8. The spark class comes
                           // from getStat(16400), and a negative value spawns none.
                           spark = Actor.spawn(this.getStat(16400), Actor.tempRect[0] + Actor.tempRect[2] << 7, Actor.tempRect[3] + Actor.tempRect[1] << 7, false);
                        }

                        if(spark != null) {
                           spark.animSpeed = 100;
                           if(!critical) {
                              spark.playAnim(GameUtil.randomRange(1, 7));
                           } else {
                              spark.playAnim(GameUtil.randomRange(9, 10));
                              if(!this.showCritEffect) {
                                 this.showCritEffect = true;
                              }
                           }
                        }
                     }
                     break;
                  }
               }
               i = MainCanvas.nextActive[i];
            }
         }
      }
   }

   /**
    * Every active actor with attribute 32 is offered as a platform. pendingX is added to velX
    * before the test and taken back only when checkPlatform reports contact and followParent has
    * run.
    */
   public final void checkPlatforms() {
      Actor other = null;

      for(int i = MainCanvas.activeHead; i != -1; i = MainCanvas.nextActive[i]) {
         other = MainCanvas.actors[i];
         if(other.hasAttr(32)) {
            if(super.pendingX != 0) {
               super.velX += super.pendingX;
            }

            if(other != this && this.checkPlatform(other)) {
               this.followParent();
               if(super.pendingX != 0) {
                  super.velX -= super.pendingX;
               }
            }
         }
      }

   }

   /**
    * Attaches to or detaches from a carrier by AI id. Every path that does not detach ends in
    * true, and so does every other AI id, so false only means the player just left its parent.
    */
   public final boolean checkPlatform(Actor other) {
      switch(GameData.classAiIds[other.classId]) {
      case 103:
         // Not yet riding this actor: attach when collideDirs with mask 15 reports any of bits 12.
         if(super.parent != other || super.parent == null) {
            int dirs;
            if(((dirs = this.collideDirs(other, 15)) & 12) != 0) {
               super.collideMask = dirs;
               super.parent = other;
               return true;
            }
            break;
         }

         // Already riding: leave once the two body boxes (kind 1) stop overlapping.
         super.parent.computeBounds(1, Actor.tempRect);
         this.computeBounds(1, Actor.tempRect2);
         if(super.parent == other && !GameUtil.rectsOverlap(Actor.tempRect, Actor.tempRect2)) {
            super.collideMask = 0;
            super.parent = null;
            return false;
         }
         break;
      case 151:
      case 152:
         int dirs;
         if(super.parent == other && super.parent != null) {
            super.parent.computeBounds(1, Actor.tempRect);
            this.computeBounds(1, Actor.tempRect2);
            if(super.parent == other && !GameUtil.rectsOverlap(Actor.tempRect, Actor.tempRect2)) {
               super.collideMask = 0;
               super.parent = null;
               return false;
            }
         } else if(((dirs = this.collideDirs(other, 2)) & 2) != 0) {
            super.collideMask = dirs;
            super.parent = other;
            return true;
         }
         break;
      default:
         break;
      }

      return true;
   }

   /**
    * Per-frame logic. The base update gates everything; then events, menus and potions are
    * handled, then the state handler, then physics. Returns false only when MainCanvas.state is 2
    * or 23, which skips physics.
    */
   public final boolean update() {
      // Defaults for the frame: only states 13 and 14 lower inputLocked, and only state 14 hides
      // the HUD.
      Mode.inputLocked = true;
      Flags.hudHidden = false;
      if(super.update()) {
         this.tickEffects();
         this.applyPendingAttack();
         if(this.isReady() && this.hasSpeed()) {
            this.moveForward();
         }

         // A deadly hit enters death state 4 once; the stateId check keeps animation 40 from
         // restarting every frame.
         if(super.hitDeadly && super.stateId != 4) {
            this.changeAction(4, true);
            this.playAnim(40);
         }

         if(this.canLevelUp()) {
            this.levelUp(super.stats[19] + 1);
         }

         // A pending hit flag plays the hit animation for the current state unless checkDead
         // switched to death first; the flag is cleared on every path, so each hit reacts once.
         if(this.hasFlag(1074790400)) {
            if(!this.checkDead()) {
               if(this.stateId == 6) {
                  this.playAnim(ActionGroups.groups[6][9]);
               } else if(this.stateId == 9) {
                  this.playAnim(ActionGroups.groups[9][4]);
               } else {
                  this.changeState(5);
                  if(!this.actionDone) {
                     this.playAnim(ActionGroups.groups[5][0]);
                  }
               }
            }

            this.clearFlags(1074790400);
            this.actionDone = false;
         }
         short missingHp;
         // Restores as much of the HP pool as the gap allows: max 100, HP 70 and pool 50 restore
         // 30 and leave 20. The pool is charged only when changeHp succeeds.
         if((missingHp = (short)Math.min(this.stats[1] - this.stats[0], this.recoveryPools[0])) > 0 && this.recoveryPools[0] > 0 && this.changeHp(missingHp)) {
            this.recoveryPools[0] = (int)((long)this.recoveryPools[0] - (long)missingHp);
            if(this.recoveryPools[0] <= 0) {
               this.addFloatText(0, "Đã sử dụng xong Hồi Huyết Đan", (byte)1);
            }
         }

         short missingMp;
         // The same for MP against max stats[3], except the pool is charged unconditionally after
         // changeMp.
         if((missingMp = (short)Math.min(this.stats[3] - this.stats[2], this.recoveryPools[1])) > 0 && this.recoveryPools[1] > 0) {
            this.changeMp(missingMp);
            this.recoveryPools[1] -= missingMp;
            if(this.recoveryPools[1] <= 0) {
               this.addFloatText(0, "Đã sử dụng xong Hồi Tiên Đan", (byte)1);
            }
         }

         // A break out of this label ends the whole block, so on that frame the state handler and
         // updatePhysics are skipped.
         control: {
            // While MainCanvas.state is 19, input and state handling are skipped but the state
            // checks and physics below still run.
            if(19 != MainCanvas.state) {
               if(!MainCanvas.dialogOpen && MainCanvas.frameCounter > 0) {
                  // Menu keys open screens through scene 20 only while alive, and clearKeys stops
                  // the same press from acting again behind the menu.
                  if(Equipment.isKeyPressed(4096) && this.stats[0] > 0) {
                     GameMenu.setScreen(14);
                     MainCanvas.setScene(20);
                     GameMenu.menuIndex = 0;
                     Equipment.clearKeys();
                  } else if(Equipment.isKeyPressed(8192) && this.stats[0] > 0) {
                     MainCanvas.setScene(20);
                     GameMenu.setScreen(0);
                     GameMenu.menuIndex = 0;
                     Equipment.clearKeys();
                  } else if(Equipment.isKeyPressed(16)) {
                     // The shop opens only when GameEngine.cleared[1] is set; otherwise a message
                     // is shown.
                     if(GameEngine.cleared[1]) {
                        MainCanvas.setScene(20);
                        GameMenu.setScreen(25);
                        Equipment.clearKeys();
                     } else {
                        MainCanvas.showMessage((byte)1, "Chưa mở cửa hàng lúc chơi thử");
                     }
                  } else if(Equipment.isKeyPressed(1024) && this.stats[0] > 0) {
                     // HP potions are tried in order 4096 | 0 to 4096 | 2, and the first one in
                     // stock is used; a full bar or a successful use ends the block.
                     if(this.stats[0] == this.stats[1]) {
                        this.addFloatText(0, "Giá trị sinh mạng đã đầy", (byte)1);
                        break control;
                     }

                     for(int i = 0; i < 3; ++i) {
                        if(this.usePotion('\u1000' | i)) {
                           break control;
                        }
                     }

                     this.addFloatText(0, "Không có thuốc", (byte)1);
                  }

                  if(Equipment.isKeyPressed(2048) && this.stats[0] > 0) {
                     if(this.stats[2] == this.stats[3]) {
                        this.addFloatText(0, "Ma pháp đã đầy", (byte)1);
                        break control;
                     }

                     // MP potions use codes 4096 | 3 to 4096 | 5, with the same first-found rule.
                     for(int j = 3; j < 6; ++j) {
                        if(this.usePotion('\u1000' | j)) {
                           break control;
                        }
                     }

                     this.addFloatText(0, "Không có thuốc", (byte)1);
                  }
               }

               // Actions 8 to 15 from getAction shake the screen, toggle options or reset them.
               switch(this.getAction()) {
               case 8:
                  Options.shake(2, 100);
                  break;
               case 9:
                  Options.setSoundOn(!Options.soundOn);
                  break;
               case 12:
                  Options.showHint = !Options.showHint;
                  break;
               case 13:
                  Options.showDamage = !Options.showDamage;
                  break;
               case 14:
                  Options.showFps = !Options.showFps;
                  break;
               case 15:
                  Options.resetDefaults();
                  break;
               default:
                  break;
               }

               // Runs in every state, so a combo key pressed during a step is seen while the
               // window is open.
               this.advanceCombo();
               int baseAnim;
               int charge;
               switch(this.stateId) {
               case 0:
                  baseAnim = ActionGroups.groups[0][0];
                  // Idle regeneration: the value is clamped to max only when already at or above
                  // it before the +2.
                  this.manaRegenTick = (byte)(this.manaRegenTick < 5 ? this.manaRegenTick + 1 : 0);
                  if(this.manaRegenTick == 5) {
                     this.stats[2] = this.stats[2] < this.stats[3]?(short)(this.stats[2] + 2):this.stats[3];
                  }

                  // Priority: fall, spell, combo; turn, crouch, jump and walk only while the plain
                  // idle animation plays, so they cannot cut into other animations.
                  if(!this.tryFall() && !this.tryCastSpell() && !this.startCombo()) {
                     if(this.animIndex == baseAnim && !this.tryTurn() && !this.tryCrouch()) {
                        this.tryJump();
                        this.tryWalk();
                     }
                  }
                  break;
               case 2:
                  // Counts walking frames so releasing after more than 8 of them plays
                  // groups[2][1] instead of stopping at once.
                  this.actionTick++;
                  baseAnim = ActionGroups.groups[2][0];
                  charge = ActionGroups.groups[2][1];
                  if(!this.tryFall() && !this.tryCastSpell() && !this.startCombo()) {
                     if(!this.tryCrouch()) {
                        // Holding forward keeps walking and allows jumps; releasing decides
                        // between groups[2][1] and idle.
                        if(this.animIndex == baseAnim) {
                           if(!Equipment.isKeyHeld(this.getFacingKey(true))) {
                              if(this.actionTick > 8) {
                                 this.actionTick = 0;
                                 this.playAnim(charge);
                              } else {
                                 this.changeAction(0, true);
                              }
                           } else {
                              this.tryJump();
                           }
                        } else if(this.animIndex == charge) {
                           if(!this.tryTurn()) {
                              if(this.animation.isFinished(4)) {
                                 this.changeAction(0, true);
                              }
                           } else {
                              this.changeAction(0, true);
                           }
                        }
                     }
                  }
                  break;
               case 3:
                  // Combo state: when the step's animation ends, the next queued step plays or the
                  // player returns to idle; attack flags are cleared and hits are tested every
                  // frame.
                  if(!this.tryFall()) {
                     this.equipment.get(new StringBuffer().append(this.stats[20]).toString());
                     if(this.animation.isFinished(4)) {
                        if(!this.fireComboStep()) {
                           this.changeAction(0, true);
                        }

                        this.clearFlags(1073807360);
                     }

                     this.hitEnemies();
                  }
                  break;
               case 4:
                  // Death is complete only when the death animation itself has finished.
                  if(this.animIndex == ActionGroups.groups[4][0] && this.animation.isFinished(4)) {
                     this.deathAnimDone = true;
                  }
                  break;
               case 5:
                  // Hit stun: physics keeps running and the player returns to idle when the
                  // animation ends.
                  this.updatePhysics();
                  if(this.animation.isFinished(4)) {
                     this.changeAction(0, true);
                  }
                  break;
               case 6:
                  // Air state. actionTick measures time since the jump for the hold-to-rise
                  // window, and landed records whether tryLand ended the jump this frame.
                  this.actionTick++;
                  int jumpAnim = ActionGroups.groups[6][1];
                  int fallAnim = ActionGroups.groups[6][2];
                  int airAttackAnim = ActionGroups.groups[3][3];
                  int sideJumpAnim = ActionGroups.groups[6][3];
                  int doubleJumpAnim = ActionGroups.groups[6][6];
                  int sideFallAnim = ActionGroups.groups[6][4];
                  int dashJumpAnim = ActionGroups.groups[6][5];
                  int airHitAnim = ActionGroups.groups[6][9];
                  int landed;
                  if(this.airborne) {
                     if(this.tryLand()) {
                        landed = 1;
                     } else {
                        int airSlashAnim = ActionGroups.groups[3][3];
                        int staffSlashAnim = ActionGroups.groups[3][7];
                        int airSlashEndAnim = ActionGroups.groups[3][11];
                        int slashed;
                        // An air slash starts only when none of the slash animations is already
                        // playing; the weapon's name chooses between two of them.
                        if(this.animIndex != airSlashAnim && this.animIndex != staffSlashAnim && this.animIndex != airSlashEndAnim && Equipment.isKeyPressed(16384)) {
                           this.clearFlags(1077936128);
                           Item weapon;
                           if((weapon = (Item)this.equipment.get(new StringBuffer().append(this.stats[20]).toString())) != null && (weapon.getName().indexOf(26538) >= 0 || weapon.getName().indexOf("Song Tiết Côn") >= 0)) {
                              this.playAnim(staffSlashAnim);
                           } else {
                              this.playAnim(airSlashAnim);
                           }

                           slashed = 1;
                        } else {
                           slashed = 0;
                        }

                        if(slashed == 0) {
                           // Key 1 spends the single air jump, as do both diagonal keys; the
                           // backward one mirrors after starting the dash animation.
                           if(Equipment.isKeyPressed(1) && !airJumpUsed) {
                              airJumpUsed = true;
                              this.changeAction(6, false);
                              this.playAnim(ActionGroups.groups[6][6]);
                           } else if(!airJumpUsed && this.airborne) {
                              if(Equipment.isKeyPressed(this.getJumpKey(true))) {
                                 airJumpUsed = true;
                                 this.changeAction(6, false);
                                 this.playAnim(ActionGroups.groups[6][5]);
                              } else if(Equipment.isKeyPressed(this.getJumpKey(false))) {
                                 airJumpUsed = true;
                                 this.changeAction(6, false);
                                 this.playAnim(ActionGroups.groups[6][5]);
                                 this.mirror();
                              }
                           }

                           int turnBlockAnim = ActionGroups.groups[3][3];
                           // Turning in the air is blocked during the groups[3][3] animation.
                           if(Equipment.isKeyPressed(this.getFacingKey(false)) && this.animIndex != turnBlockAnim) {
                              this.mirror();
                           }

                           if(Equipment.isKeyPressed(this.getFacingKey(true)) || Equipment.isKeyHeld(this.getFacingKey(true))) {
                              // Forward input sets horizontal speed to facing() << 11 each frame
                              // it is pressed or held.
                              this.velX = this.facing() << 11;
                           }

                           if(this.velY > 0) {
                              // While falling, accY grows by 256 per frame until it reaches 768:
                              // 256, 512, 768.
                              this.accY = this.accY == 768?768:this.accY + 256;
                           }

                           // Variable height: during the first 4 * Timing.frameScale() frames of a
                           // rise, holding the jump key adds 256 upward speed per frame, and
                           // releasing adds half of accY of downward speed.
                           if(this.velY <= 0 && this.actionTick < 4 * Timing.frameScale()) {
                              if(this.animIndex == ActionGroups.groups[6][1]) {
                                 if(Equipment.isKeyHeld(1)) {
                                    this.velY -= 256;
                                 } else {
                                    this.velY += this.accY >> 1;
                                 }
                              } else if(this.animIndex == ActionGroups.groups[6][3]) {
                                 if(Equipment.isKeyHeld(this.getJumpKey(true)) || Equipment.isKeyHeld(this.getFacingKey(true)) && Equipment.isKeyHeld(1)) {
                                    this.velY -= 256;
                                 } else {
                                    this.velY += this.accY >> 1;
                                 }
                              }
                           }
                        }

                        // Upward speed is zeroed on hitting a ceiling so the fall starts at once.
                        if(this.velY <= 0 && this.hitCeiling) {
                           this.velY = 0;
                        }
                        landed = 0;
                     }
                  } else {
                     landed = 0;
                  }

                  if(landed == 0) {
                     // Rising animations switch to their falling version as soon as velY stops
                     // being negative.
                     if(this.animIndex == jumpAnim) {
                        if(this.animIndex != ActionGroups.groups[6][0]) {
                           this.airborne = true;
                        }

                        if(this.velY >= 0) {
                           this.clearFlags(1077936128);
                           this.playAnim(fallAnim);
                        }
                     } else if(this.animIndex == sideJumpAnim || this.animIndex == doubleJumpAnim || this.animIndex == dashJumpAnim) {
                        if(this.animIndex != ActionGroups.groups[6][0]) {
                           this.airborne = true;
                        }

                        if(this.velY >= 0) {
                           this.clearFlags(1077936128);
                           this.animation.stop(8);
                           this.playAnim(sideFallAnim);
                        }
                     } else if(this.animIndex == airHitAnim) {
                        this.updatePhysics();
                        if(this.animation.isFinished(4)) {
                           this.tryFall();
                        }

                        this.tryLand();
                     } else if(this.animIndex == airAttackAnim || this.animIndex == airAttackAnim + 1 || this.animIndex == airAttackAnim + 2) {
                        this.hitEnemies();
                        if(this.animation.isFinished(4)) {
                           this.clearFlags(1077936128);
                           this.playAnim(fallAnim);
                           this.tryFall();
                        }
                     }
                  }
                  break;
               case 9:
                  baseAnim = ActionGroups.groups[9][0];
                  int standUpAnim = ActionGroups.groups[9][1];
                  int crouchDownAnim = ActionGroups.groups[9][2];
                  int crouchForwardAnim = ActionGroups.groups[9][3];
                  int crouchHitAnim = ActionGroups.groups[9][4];
                  int crouchSlashAnim = ActionGroups.groups[9][5];
                  // Crouch state, driven by which crouch animation is playing; dropping through a
                  // tile via tryFall takes priority.
                  if(!this.tryFall()) {
                     if(this.animIndex == crouchDownAnim) {
                        if(this.animation.isFinished(4)) {
                           this.playAnim(baseAnim);
                        }
                     } else if(this.animIndex == standUpAnim) {
                        if(this.animation.isFinished(4)) {
                           this.changeAction(0, true);
                        }
                     } else if(this.animIndex == baseAnim) {
                        // To stand, the idle animation is played so its standing box can be tested
                        // against terrain; a ceiling keeps the player crouched, otherwise the
                        // stand-up animation plays.
                        if(Equipment.isKeyPressed(1)) {
                           this.playAnim(ActionGroups.groups[0][0]);
                           this.computeBounds(1, Actor.tempRect);
                           this.checkTerrain(Actor.tempRect, this.facing());
                           if(this.hitCeiling) {
                              this.changeAction(9, true);
                           } else {
                              this.playAnim(ActionGroups.groups[9][1]);
                           }

                           Equipment.clearKeys();
                           // Reuses charge as a flag: 1 means the stand-up path handled this
                           // frame's input.
                           charge = 1;
                        } else {
                           charge = 0;
                        }

                        if(charge == 0) {
                           if(Equipment.isKeyPressed(16384)) {
                              Item weapon;
                              // Two name characters select crouchSlashAnim + 1 instead of the
                              // plain crouch slash.
                              if((weapon = (Item)this.equipment.get(new StringBuffer().append(this.stats[20]).toString())) != null && (weapon.getName().indexOf(22825) >= 0 || weapon.getName().indexOf(30495) >= 0)) {
                                 this.playAnim(crouchSlashAnim + 1);
                              } else {
                                 this.playAnim(crouchSlashAnim);
                              }
                           } else if(Equipment.isKeyPressed(this.getFacingKey(false))) {
                              this.mirror();
                           } else if(Equipment.isKeyPressed(this.getFacingKey(true)) || Equipment.isKeyHeld(this.getFacingKey(true))) {
                              this.playAnim(crouchForwardAnim);
                           }
                        }
                     } else if(this.animIndex == crouchForwardAnim) {
                        if(this.animation.isFinished(4)) {
                           this.playAnim(baseAnim);
                        }

                        // The forward crouch move and the crouch slashes deal hits while they
                        // play.
                        this.hitEnemies();
                     } else if(this.animIndex == crouchHitAnim) {
                        if(this.animation.isFinished(4)) {
                           this.playAnim(baseAnim);
                        }
                     } else if(this.animIndex == crouchSlashAnim || this.animIndex == crouchSlashAnim + 1 || this.animIndex == crouchSlashAnim + 2) {
                        if(this.animation.isFinished(4)) {
                           this.playAnim(baseAnim);
                        }

                        this.hitEnemies();
                     }
                  }
                  break;
               case 10:
                  // Landing: once the animation ends, the player may turn, then walks if a forward
                  // key is down or otherwise goes idle.
                  if(this.animation.isFinished(4)) {
                     this.tryTurn();
                     if(!this.tryWalk()) {
                        this.changeAction(0, true);
                     }
                  }
                  break;
               case 12:
                  // Keeping cooldown at 2 while the animation plays holds the player untargetable
                  // by hitEnemies-style checks that require cooldown <= 0, and makes draw blink
                  // the sprite.
                  this.cooldown = 2;
                  if(this.animation.isFinished(4)) {
                     this.changeAction(0, true);
                  }
                  break;
               case 13:
                  this.cooldown = 2;
                  // Spell state: hits are dealt only while the spell's own animation plays, and
                  // cooldown drops to 0 at the end.
                  Mode.inputLocked = false;
                  if(!this.tryFall()) {
                     if(this.isReady()) {
                        this.computeBounds(2, Actor.tempRect);
                        if(this.animIndex == ActionGroups.groups[12][0]) {
                           this.hitEnemies();
                        } else if(this.animIndex == ActionGroups.groups[13][0 + this.specialSkill]) {
                           this.hitEnemies();
                        }
                     }

                     if(this.animation.isFinished(4)) {
                        this.changeAction(0, true);
                        this.cooldown = 0;
                     }
                  }
                  break;
               case 14:
                  // Scripted sequence: the HUD is hidden and animations chain from groups[9][0] to
                  // groups[9][1] to idle, or from groups[15][0] to idle.
                  Mode.inputLocked = false;
                  Flags.hudHidden = true;
                  boolean finished = this.animation.isFinished(4);
                  if(this.animIndex != ActionGroups.groups[14][0]) {
                     if(this.animIndex == ActionGroups.groups[15][0]) {
                        if(finished) {
                           this.changeAction(0, true);
                        }
                     } else if(this.animIndex == ActionGroups.groups[9][0]) {
                        if(finished) {
                           this.playAnim(ActionGroups.groups[9][1]);
                        }
                     } else if(this.animIndex == ActionGroups.groups[9][1] && finished) {
                        this.changeAction(0, true);
                     }
                  }
                  break;
               case 17:
                  // Free four-way movement: velocity is reset each frame, and one held key, tried
                  // in the order 1, 2, 4, 8, sets 1280 vertically or 2048 horizontally with
                  // animation 38; with no key, animation 39 plays after 38 ends.
                  this.tryTurn();
                  this.velX = 0;
                  this.velY = 0;
                  if(Equipment.isKeyHeld(1)) {
                     this.velY = -1280;
                     if(this.animIndex != 38) {
                        this.playAnim(38);
                     }
                  } else if(Equipment.isKeyHeld(2)) {
                     this.velY = 1280;
                     if(this.animIndex != 38) {
                        this.playAnim(38);
                     }
                  } else if(Equipment.isKeyHeld(4)) {
                     this.velX = -2048;
                     if(this.animIndex != 38) {
                        this.playAnim(38);
                     }
                  } else if(Equipment.isKeyHeld(8)) {
                     this.velX = 2048;
                     if(this.animIndex != 38) {
                        this.playAnim(38);
                     }
                  } else if(this.animation.isFinished(4)) {
                     this.playAnim(39);
                  }
                  break;
               default:
                  break;
               }
            }

            if(MainCanvas.state == 2) {
               return false;
            }

            if(MainCanvas.state == 23) {
               return false;
            }

            this.updatePhysics();
            if(Camera.focusLocked) {
               this.getStat(Camera.focusId);
            }
         }

         return true;
      }
      return true;
   }

   /**
    * Draws, in order, the message stack 48 pixels above the feet in screen coordinates, the speech
    * bubble, the cast and critical overlays, then the body and the level-up effect.
    */
   public final void draw(Graphics g) {
      if(super.animation == null) {
      } else {
         this.drawMessages(g, (super.posX >> 8) - Camera.camX, (super.posY >> 8) - Camera.camY - 48);
         drawBubble(g);
         if(this.showCastEffect) {
            if(this.castEffect == null || this.castEffect.anim == null) {
               this.castEffect = new AnimatedSprite(GameData.sprites[85], 0, 0, 0);
            }

            this.computeBounds(1, Actor.tempRect);
            // The overlays are placed at the camera origin plus (160, 140), so they follow the
            // camera and not the player. Each is created on demand and dropped after playing once.
            this.castEffect.setPosition(Camera.camX + 160, Camera.camY + 120 + 20);
            this.castEffect.draw(g, null);
            this.castEffect.update();
            if(this.castEffect.isFinished(4)) {
               this.castEffect.stop(4);
               this.showCastEffect = false;
               this.castEffect = null;
            }
         }

         if(this.showCritEffect) {
            if(this.critEffect == null || this.critEffect.anim == null) {
               this.critEffect = new AnimatedSprite(GameData.sprites[85], 0, 0, 2);
            }

            this.computeBounds(1, Actor.tempRect);
            this.critEffect.setPosition(Camera.camX + 160, Camera.camY + 120 + 20);
            this.critEffect.draw(g, null);
            this.critEffect.update();
            if(this.critEffect.isFinished(4)) {
               this.critEffect.stop(4);
               this.showCritEffect = false;
               this.critEffect = null;
            }
         }

         // While cooldown is positive, the body draws only on even values, so the sprite blinks;
         // revive's cooldown of 120 gives a long blink.
         if(super.cooldown <= 0 || super.cooldown % 2 == 0) {
            super.animation.setPosition(super.posX >> 8, super.posY >> 8);
            super.animation.draw(g, this.suitInfo);
            if(this.showLevelUpEffect) {
               if(this.levelUpEffect == null || this.levelUpEffect.anim == null) {
                  this.levelUpEffect = new AnimatedSprite(GameData.sprites[46], 0, 0, 0);
               }

               this.computeBounds(1, Actor.tempRect);
               this.levelUpEffect.setPosition(this.posX >> 8, this.posY >> 8);
               this.levelUpEffect.draw(g, null);
               this.levelUpEffect.update();
               if(this.levelUpEffect.isFinished(4)) {
                  this.levelUpEffect.stop(4);
                  this.showLevelUpEffect = false;
               }
            }
         }

         // Toggled on every draw call, so the marker alternates between its colour and -1 frame by
         // frame.
         super.markerColor = super.markerColor == 16754688?-1:16754688;
      }
   }

   /**
    * Adds the amount to gold and always returns true. stats[14] is a short, so it is updated only
    * up to 30000, and milestones of type 3 are checked against the total cast to int.
    */
   public final boolean addExperience(int amount) {
      this.gold += (long)amount;
      if(this.gold <= 30000L) {
         super.stats[14] = (short)((int)this.gold);
      }

      Achievements.checkMilestones(MainCanvas.player, (byte)3, (int)this.gold);
      return true;
   }

   /**
    * Counts one more of the item, gives it a fresh code and files it in equipment under that
    * code's string; equipItem and removeItemById find it through the same key.
    */
   public final boolean addItem(Item item) {
      ++item.state[2];
      item.setCode(itemSerial++ % 32767);
      this.equipment.put(String.valueOf(item.getCode()), item);
      System.out.println(new StringBuffer("Gia tăng trang bị: ").append(item.getName()).toString());
      return true;
   }

   /**
    * Subtracts count from the stack; at zero or below the entry is removed, with the non-positive
    * count left in the item: 2 minus 3 stores -1 and removes the entry. Returns false for a
    * negative id or an unknown code.
    */
   private boolean removeItemById(int id, int count) {
      if(id < 0) {
         System.out.println("error: Vật phẩm không tồn tại");
         return false;
      } else {
         Item item;
         if((item = (Item)this.equipment.get(String.valueOf(id))) != null) {
            int remaining;
            if((remaining = item.state[2] - count) > 0) {
               item.state[2] = (short)remaining;
            } else {
               item.state[2] = (short)remaining;
               this.equipment.remove(String.valueOf(id));
            }

            return true;
         } else {
            return false;
         }
      }
   }

   public final boolean removeItem(Item item, int count) {
      if(item == null) {
         System.out.println("error: Vật phẩm không tồn tại, id = ");
         return false;
      } else {
         return this.removeItemById(item.getCode(), count);
      }
   }

   /**
    * Only suit stat ids from 200 to 300 apply; 999 and any other value leave suitInfo and
    * specialSkill unchanged.
    */
   private void applySuit(Item suit) {
      if(suit == null) {
      } else {
         short id;
         if((id = suit.getStat(4)) != 999) {
            if(id < 200 || id > 300) {
               return;
            }

            // Hundreds choose the pose entry and the remainder the level: 215 gives entry 2 with
            // 15 << 8 = 3840, and 300 gives entry 3 with level 0.
            int act = id / 100;
            int lev = id % 100;
            id = (short)act;
            // The pose is copied only once and only while kind is not -1, so later calls change
            // that same array.
            if(this.suitInfo == null && this.kind != -1) {
               this.suitInfo = this.animation.anim.copyPose();
            }

            if(this.suitInfo == null) {
               if(GameLog.enabled) {
                  System.out.println("setSuit() -> suitInfo = null!!");
               }
            } else {
               this.suitInfo[id] = (short)(lev << 8);
            }

            String tag;
            if((tag = suit.getNote()) != null && tag.length() >= 3) {
               // Characters 1 and 2 of the note are parsed as the special skill index;
               // Integer.parseInt throws NumberFormatException if they are not digits.
               this.specialSkill = Integer.parseInt(tag.substring(1, 3));
            }

         }
      }
   }

   /**
    * Levels above 255 only show a message. Otherwise milestones of type 4 are checked, the level
    * is stored, stat 35 is cleared, stats are rebuilt and HP and MP are refilled to the new
    * maxima.
    */
   public final void levelUp(int level) {
      if(level > 255) {
         MainCanvas.showMessage((byte)1, "Chú ý: cấp bậc của bạn đã đạt đỉnh!");
      } else {
         Achievements.checkMilestones(MainCanvas.player, (byte)4, level);
         super.showLevelUpEffect = true;
         // Written twice: the first write uses the old level and the second the new one, which is
         // the value that stays.
         super.displayName = new StringBuffer().append(super.stats[19]).toString();
         super.stats[35] = 0;
         super.stats[19] = (short)level;
         super.displayName = new StringBuffer().append(super.stats[19]).toString();
         this.recalcStats();
         super.stats[0] = super.stats[1];
         super.stats[2] = super.stats[3];
      }
   }

   /**
    * Rebuilds from computeStats(level): maxima and five other stats come from the base table, then
    * every nonzero entry of each worn item's stat array is added at the same index, and the effect
    * tables are summed.
    */
   private void recalcStats() {
      short[] base = computeStats(super.stats[19]);

      for(int i = 0; i < super.effectValues.length; ++i) {
         super.effectValues[i][0] = 0;
         super.effectValues[i][1] = 0;
         super.effectValues[i][2] = 0;
      }

      super.stats[1] = base[0];
      super.stats[3] = base[2];
      super.stats[4] = base[4];
      super.stats[5] = base[5];
      super.stats[11] = base[11];
      super.stats[6] = base[6];
      // Only slots 20, 21 and 24 feed the totals; items in slots 22 and 23 are stored but add
      // nothing here.
      Item[] worn = new Item[]{(Item)this.equipment.get(new StringBuffer().append(super.stats[20]).toString()), (Item)this.equipment.get(new StringBuffer().append(super.stats[21]).toString()), (Item)this.equipment.get(new StringBuffer().append(super.stats[24]).toString())};

      int sum;
      for(int i = 0; i < worn.length; ++i) {
         if(worn[i] != null) {
            short[] bonuses = worn[i].getStatArray();
            int j;
            for(j = 0; j < bonuses.length; ++j) {
               if(bonuses[j] != 0) {
                  super.stats[j] += bonuses[j];
               }
            }

            for(j = 0; j < super.effectValues.length; ++j) {
               sum = super.effectValues[j][0] + worn[i].effectValues[j][0];
               // Each effect cell is capped from above at 127 to fit a byte: 100 + 50 = 150 is
               // stored as 127.
               super.effectValues[j][0] = sum > 127?(byte)127:(byte)sum;
               sum = super.effectValues[j][1] + worn[i].effectValues[j][1];
               super.effectValues[j][1] = sum > 127?(byte)127:(byte)sum;
               sum = super.effectValues[j][2] + worn[i].effectValues[j][2];
               super.effectValues[j][2] = sum > 127?(byte)127:(byte)sum;
            }
         }
      }

      // Unlocked achievement rewards are applied last, on top of the item totals.
      Achievements.applyUnlockedRewards(this);
   }

   /**
    * Looks the item up by its code in equipment, so it must have been added with addItem first.
    * Items below their level requirement (getStat(2)) are refused.
    */
   public final boolean equipItem(Item item) {
      if(item == null) {
         return false;
      } else {
         short id = item.getCode();
         Item owned = (Item)this.equipment.get(String.valueOf(id));
         if(this.stats[19] < owned.getStat(2)) {
            System.out.println("Chưa đủ cấp bậc! Không thể trang bị");
            return false;
         } else {
            int slot = -1;
            // Item kinds 0 to 4 map to slot stats 20 to 24.
            switch(owned.getKind()) {
            case 0:
               slot = 20;
               break;
            case 1:
               slot = 21;
               break;
            case 2:
               slot = 22;
               break;
            case 3:
               slot = 23;
               break;
            case 4:
               slot = 24;
               break;
            default:
               break;
            }

            // The slot stores the item's code; recalcStats, clampStats and, for the weapon slot,
            // applySuit then bring the derived state in line.
            this.stats[slot] = id;
            this.recalcStats();
            this.clampStats();
            if(slot == 20) {
               this.applySuit(owned);
            }

            return true;
         }
      }
   }

   /**
    * True when the item's type id, state[1], appears in Stage.allowedItems for the stage given by
    * stageTable[0][0].
    */
   public static boolean isSetMatch(Item item) {
      short id = item.state[1];
      short stage = Stage.stageTable[0][0];

      for(int i = 0; i < Stage.allowedItems[stage].length; ++i) {
         if(id == Stage.allowedItems[stage][i]) {
            return true;
         }
      }

      return false;
   }

   public final boolean isEquipped(Item item) {
      // Only slots 20, 21 and 24 are checked.
      return item.getCode() != super.stats[20] && item.getCode() != super.stats[21] && item.getCode() != super.stats[24]?false:true;
   }

   /**
    * Clears the item's slot to -1 and rebuilds stats; an unknown code returns false.
    */
   public final boolean unequipItem(Item item) {
      if(item == null) {
         return false;
      } else {
         short id = item.getCode();
         Item owned;
         if((owned = (Item)this.equipment.get(String.valueOf(id))) == null) {
            return false;
         } else {
            int slot = -1;
            switch(owned.getKind()) {
            case 0:
               slot = 20;
               break;
            case 1:
               slot = 21;
               break;
            case 2:
               slot = 22;
               break;
            case 3:
               slot = 23;
               break;
            case 4:
               slot = 24;
               break;
            default:
               break;
            }

            this.stats[slot] = -1;
            this.recalcStats();
            this.clampStats();
            return true;
         }
      }
   }

   /**
    * Potion stacks live under 4096 | slot, so slot 3 reads key "4099"; a missing stack counts as
    * 0.
    */
   public final int getPotionCount(int slot) {
      Item item;
      return (item = (Item)this.inventory.get(new StringBuffer().append((short)('\u1000' | slot)).toString())) == null?0:item.state[2];
   }

   /**
    * Collects the items in slots 20, 21 and 24 in that order; returns null rather than an empty
    * array when none is worn.
    */
   public final Item[] getEquippedItems() {
      Vector found = new Vector();
      Item[] result = null;
      Item item;
      if((item = (Item)this.equipment.get(new StringBuffer().append(super.stats[20]).toString())) != null) {
         found.addElement(item);
      }

      if((item = (Item)this.equipment.get(new StringBuffer().append(super.stats[21]).toString())) != null) {
         found.addElement(item);
      }

      if((item = (Item)this.equipment.get(new StringBuffer().append(super.stats[24]).toString())) != null) {
         found.addElement(item);
      }

      if(found.size() > 0) {
         result = new Item[found.size()];

         for(int i = 0; i < result.length; ++i) {
            result[i] = (Item)found.elementAt(i);
         }
      }

      return result;
   }

   /**
    * Counts the stored stack for the item's socket material, keyed as 4096 | material id.
    */
   public final int getItemCount(Item item) {
      int id = '\u1000' | item.getSocketMaterialId();
      Item stored;
      return (stored = (Item)this.inventory.get(new StringBuffer().append(id).toString())) == null?0:stored.state[2];
   }

   /**
    * Merges into the first stack whose name matches (Hashtable order decides which), capping it at
    * 999; otherwise the item itself becomes a new stack with its count raised by one, under its
    * own code.
    */
   public final boolean addInventoryItem(Item item) {
      Enumeration keys = this.inventory.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         Item stored;
         if(Item.sameName(stored = (Item)this.inventory.get(key), item)) {
            ++stored.state[2];
            if(stored.state[2] > 999) {
               stored.state[2] = (short)999;
            }

            return true;
         }
      }

      ++item.state[2];
      this.inventory.put(String.valueOf(item.getCode()), item);
      System.out.println(new StringBuffer("Gia tăng vật phẩm: ").append(item.getName()).toString());
      return true;
   }

   /**
    * Like addInventoryItem but adds amount; the 999 cap applies only when merging into an existing
    * stack.
    */
   public final void addItemAmount(Item item, short amount) {
      Enumeration keys = this.inventory.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         Item stored;
         if(Item.sameName(stored = (Item)this.inventory.get(key), item)) {
            stored.state[2] += amount;
            if(stored.state[2] > 999) {
               stored.state[2] = (short)999;
            }

            return;
         }
      }

      item.state[2] += amount;
      this.inventory.put(String.valueOf(item.getCode()), item);
      System.out.println(new StringBuffer("Gia tăng vật phẩm: ").append(item.getName()).toString());
   }

   /**
    * Takes one from the stack before acting, returns false when the stack is missing or empty, and
    * removes an emptied stack. The note chooses the effect: HP pool, MP pool, one level, ten of
    * each exchange item, or, by default, direct stat bonuses.
    */
   private boolean usePotion(int id) {
      Item item;
      if((item = (Item)this.inventory.get(String.valueOf(id))) == null) {
         return false;
      } else if(item.state[2] > 0) {
         item.state[2]--;
         if("REHP".equals(item.getNote())) {
            if(item.state[2] <= 0) {
               this.inventory.remove(String.valueOf(id));
            }

            // HP potions fill the pool from stat entry 0 and MP potions from entry 2; update then
            // drains each pool over later frames.
            this.recoveryPools[0] += item.getStatArray()[0];
            MainCanvas.showMessage((byte)1, "Sử dụng thành công Hồi Huyết Dược!");
            return true;
         } else if("REMP".equals(item.getNote())) {
            if(item.state[2] <= 0) {
               this.inventory.remove(String.valueOf(id));
            }

            this.recoveryPools[1] += item.getStatArray()[2];
            MainCanvas.showMessage((byte)1, "Sử dụng thành công Hồi Ma Dược!");
            return true;
         } else if("SJS".equals(item.getNote())) {
            this.levelUp(super.stats[19] + 1);
            if(item.state[2] <= 0) {
               this.inventory.remove(String.valueOf(id));
            }

            return true;
         } else if("SCB10".equals(item.getNote())) {
            if(item.state[2] <= 0) {
               this.inventory.remove(String.valueOf(id));
            }

            Item[] all = Item.createExchangeItems();

            for(int i = 0; i < all.length; ++i) {
               this.addItemAmount(all[i], (short)10);
            }

            return true;
         } else {
            short[] bonuses = item.getStatArray();

            for(int idx = 0; idx < bonuses.length; ++idx) {
               if(bonuses[idx] != 0) {
                  // Default items add every nonzero stat entry directly; only entries 0 and 2 also
                  // get a float text, and clampStats then bounds the results.
                  super.stats[idx] += bonuses[idx];
                  String label = null;
                  switch(idx) {
                  case 0:
                     label = "Sinh mạng +";
                     break;
                  case 2:
                     label = "Tinh lực +";
                     break;
                  default:
                     break;
                  }

                  if(label != null) {
                     this.addFloatText(0, new StringBuffer().append(label).append(bonuses[idx]).toString(), (byte)1);
                  }
               }
            }

            this.clampStats();
            if(item.state[2] <= 0) {
               this.inventory.remove(String.valueOf(id));
            }

            return true;
         }
      } else {
         return false;
      }
   }

   public final boolean usePotionItem(Item item) {
      return this.usePotion(item.getCode());
   }

   /**
    * Subtracts count and drops the entry at zero or below. The log line masks with 4095, so 4098
    * prints as 2. Any exception is swallowed and true is still returned.
    */
   public final boolean removeInventoryItem(int id, int count) {
      Item item;
      if((item = (Item)this.inventory.get(String.valueOf(id))) == null) {
         System.out.println(new StringBuffer("Vật phẩm không tồn tại, id = ").append(id & 4095).toString());
         return false;
      } else {
         try {
            int remaining;
            if((remaining = item.state[2] - count) > 0) {
               item.state[2] = (short)remaining;
            } else {
               item.state[2] = (short)remaining;
               this.inventory.remove(String.valueOf(id));
            }
         } catch (Exception e) {
            ;
         }

         return true;
      }
   }

   public final boolean removeInventoryCount(Item item, int count) {
      return this.removeInventoryItem(item.getCode(), count);
   }

   /**
    * Rotates the two sprites: the older one, taken from slot 0, is refreshed with the current
    * animation, layer, position and frame and stored in slot 1, so each call reuses the sprite
    * written two calls earlier.
    */
   public final void storeAfterimage() {
      effectSprite = effectSprites[0];
      effectSprites[0] = effectSprites[1];
      effectSprite.play(super.animIndex);
      effectSprite.layer = super.animation.layer;
      effectSprite.setPosition(super.posX >> 8, super.posY >> 8);
      effectSprite.setFrame(super.animation.getFrame());
      effectSprites[1] = effectSprite;
   }

   /**
    * At zero HP or less, switches to death state 4 and plays its animation; returning true tells
    * update to skip the hit reaction.
    */
   public final boolean checkDead() {
      if(super.stats[0] <= 0) {
         this.changeState(4);
         this.playAnim(ActionGroups.groups[4][0]);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Restores full HP and MP, clears the death flags, grants 120 frames of cooldown (a blinking,
    * hit-free spell) and enters landing state 10.
    */
   public final void revive() {
      this.deathAnimDone = false;
      super.hitDeadly = false;
      super.stats[0] = super.stats[1];
      super.stats[2] = super.stats[3];
      MainCanvas.player.cooldown = 120;
      this.changeState(10);
   }

   public final void clearEffects() {
      this.showCastEffect = false;
      this.castEffect = null;
      this.showCritEffect = false;
      this.critEffect = null;
   }

   /**
    * Returns 1 when stat 36 is below the requirement in entry 11 of the item's stat array, 0 when
    * an ingredient is missing, and 2 after crafting. All ingredients are checked before any is
    * consumed, so a failed check changes nothing.
    */
   public final byte tryCraft(Item item, Item result, short[] recipe) {
      short[] bonuses = item.getStatArray();
      if(super.stats[36] < bonuses[11]) {
         return 1;
      } else {
         Item material = null;

         // Recipe pairs start at index 2: for length 6, i = 1 and 2 read (recipe[2], recipe[3])
         // and (recipe[4], recipe[5]). Type 1 needs at least 3 of inventory material 4096 | id,
         // and type 0 needs an equipped-table item of that type id.
         for(int i = 1; i < recipe.length / 2; ++i) {
            if(recipe[i << 1] == 1) {
               material = (Item)this.inventory.get(String.valueOf('\u1000' | recipe[(i << 1) + 1]));
               if(material == null || material.getCount() < 3) {
                  return 0;
               }
            } else if(recipe[i << 1] == 0 && this.findItemByType(recipe[(i << 1) + 1]) == null) {
               return 0;
            }
         }

         for(int i = 1; i < recipe.length / 2; ++i) {
            if(recipe[i << 1] == 1) {
               this.removeInventoryItem('\u1000' | recipe[(i << 1) + 1], 3);
            } else if(recipe[i << 1] == 0) {
               // Equipment ingredients may be worn, so stats are rebuilt after each removal.
               this.removeItemById(this.findItemByType(recipe[(i << 1) + 1]).getCode(), 1);
               this.recalcStats();
            }
         }

         this.removeInventoryItem(item.getCode(), 1);
         // recipe[0] chooses where the result goes: 1 for the inventory and anything else for
         // equipment. A successful craft then raises stat 36 by entry 10 of the consumed item's
         // stat array.
         if(recipe[0] == 1) {
            this.addInventoryItem(result);
         } else {
            this.addItem(result);
         }

         super.stats[36] += bonuses[10];
         return 2;
      }
   }

   /**
    * Returns the first equipment item whose type id, state[1], matches; Hashtable order decides
    * which one when several match, and null when none does.
    */
   private Item findItemByType(int itemReq) {
      Enumeration keys = this.equipment.keys();

      while(keys.hasMoreElements()) {
         Item item;
         if((item = (Item)this.equipment.get(keys.nextElement())).state[1] == itemReq) {
            return item;
         }
      }

      return null;
   }
}
