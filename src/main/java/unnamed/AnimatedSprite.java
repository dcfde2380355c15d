package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * A playing instance of an Animation:
 *  pieces:               bits 0-4 part, 5-12 frame in the part's sheet, 13-15 transform, 16-23 dx, 24-31 dy
 *  keys:                 bits 0-9 frame, 10-15 duration in ticks (0 = hold), 16-31 vx, vy, ax, ay (4 bits each)
 *  actions (actionFlags, actionStarts): the keys of each action; actionFlags bit 0 = loop
 *  frames  (anchors, pieceStarts, boxIndices): anchor (dx, dy), pieces, body box / attack box index
 * Sheets are looked up when drawing, through Animation.frames.
 */
public class AnimatedSprite extends GameCanvas {

   // frames a damage digit lives (tickLifetime() counts them)
   private static final int LIFETIME = 20;
   // transform of a piece once mirrored horizontally (transforms of GraphicsUtil.drawRegion:
   // 1-3 turn 90/180/270 counter-clockwise, 4 and 5 flip, 6 and 7 turn 90/270 then flip)
   private static final int[] MIRROR = {4, 6, 5, 7, 0, 2, 1, 3};

   public Animation anim;
   // relative to the position: [0..3] body box, [4..7] attack box (l, t, r, b), [8], [9] anchor
   public short[] bounds = new short[10];
   // step (key) within the current action
   public int frame;
   // ticks to hold the current step before advancing (hit stop)
   public int holdTicks;
   public int tick;
   public int layer;

   private int action;
   private int x;
   private int y;
   private int direction = 1;
   private int flags;
   private byte[] motion = new byte[4];

   public AnimatedSprite(Animation anim) {
      this(anim, 0, 0, 0);
   }

   public AnimatedSprite(Animation anim, int x, int y) {
      this(anim, x, y, 0);
   }

   public AnimatedSprite(Animation anim, int x, int y, int action) {
      this.anim = anim;
      this.x = x;
      this.y = y;
      this.play(action);
   }

   public void setX(int x) {
      this.x = x;
   }

   public void setY(int y) {
      this.y = y;
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void play(int action) {
      this.action = action;
      this.frame = 0;
      this.tick = 0;
      this.flags = 0;
      this.refresh();
   }

   public void setFrame(int step) {
      this.frame = step;
      this.tick = 0;
      this.refresh();
   }

   public int getFrame() {
      return this.frame;
   }

   public void setDirection(int direction) {
      this.direction = direction;
      this.refresh();
   }

   public void setBound(int index, int value) {
      this.bounds[index] = (short)value;
   }

   // one tick: a key shows for its duration, then the next; past the last key the action
   // reports done (flag 4) and starts again if it loops, else holds its last key
   public void update() {
      if (this.anim == null) {
         return;
      }
      if (this.holdTicks > 0) {
         this.holdTicks--;
         return;
      }
      int first = this.anim.actionStarts[this.action];
      int duration = this.anim.keys[first + this.frame] >> 10 & 63;
      boolean loop = (this.anim.actionFlags[this.action] & 1) != 0;
      if (duration == 0 || (this.flags & 4) != 0 && !loop) {
         return;
      }
      if (++this.tick < duration) {
         return;
      }
      if (first + this.frame + 1 < this.anim.actionStarts[this.action + 1]) {
         this.frame++;
      } else {
         this.flags |= 4;
         if (!loop) {
            return;
         }
         this.frame = 0;
      }
      this.tick = 0;
      this.refresh();
   }

   // per frame while a damage digit is shown: it is done after LIFETIME frames
   public void tickLifetime() {
      if (++this.counter >= LIFETIME) {
         this.flags |= 4;
      }
   }

   public boolean isFinished(int mask) {
      return (this.flags & mask) == mask;
   }

   public void clearFlags(int mask) {
      this.flags &= ~mask;
   }

   // clears the flags and rewinds the action
   public void stop(int mask) {
      this.flags &= ~mask;
      this.frame = 0;
      this.tick = 0;
      this.refresh();
   }

   public void release() {
      this.anim = null;
   }

   // vx, vy, ax, ay of the first key of the current action
   public byte[] getMotion() {
      int key = this.anim.keys[this.anim.actionStarts[this.action]];
      for (int i = 0; i < 4; i++) {
         this.motion[i] = (byte)(key << 12 - 4 * i >> 28);
      }
      return this.motion;
   }

   private int keyData(int action, int step, int index) {
      return this.anim.keyData[(this.anim.actionStarts[action] + step) * 5 + index];
   }

   public int getHoldTicks(int action, int step) {
      return this.keyData(action, step, 0);
   }

   public int getShift(int action, int step) {
      return this.keyData(action, step, 1);
   }

   public int getAction(int action, int step) {
      return this.keyData(action, step, 2) & 255;
   }

   public int getHitAnim(int action, int step) {
      return this.keyData(action, step, 3) & 255;
   }

   public boolean isActiveFrame(int action, int step) {
      return (this.keyData(action, step, 4) & 1) != 0;
   }

   // boxes and anchor of the current frame, mirrored when facing left
   private void refresh() {
      if (this.anim == null) {
         return;
      }
      int f = this.anim.keys[this.anim.actionStarts[this.action] + this.frame] & 0x3FF;
      int ax = this.anim.anchors[f << 1];
      int ay = this.anim.anchors[(f << 1) + 1];
      this.setBox(0, this.anim.bodyBoxes, this.anim.boxIndices[f << 1], ax, ay);
      this.setBox(4, this.anim.attackBoxes, this.anim.boxIndices[(f << 1) + 1], ax, ay);
      this.bounds[8] = (short)(ax * this.direction);
      this.bounds[9] = (short)ay;
   }

   private void setBox(int at, short[] quads, int index, int ax, int ay) {
      if (index < 0) {
         this.bounds[at] = this.bounds[at + 1] = this.bounds[at + 2] = this.bounds[at + 3] = 0;
         return;
      }
      int left = quads[index << 2] + ax;
      int right = quads[(index << 2) + 2] + ax;
      this.bounds[at] = (short)(this.direction < 0 ? -right : left);
      this.bounds[at + 1] = (short)(quads[(index << 2) + 1] + ay);
      this.bounds[at + 2] = (short)(this.direction < 0 ? -left : right);
      this.bounds[at + 3] = (short)(quads[(index << 2) + 3] + ay);
   }

   // at screen coordinates
   public void draw(Graphics g) {
      this.drawKey(g, this.action, this.frame, this.x, this.y, null);
   }

   // at world coordinates; pose[part] >> 8 = alternative sheet of that part (0 = its own)
   public void draw(Graphics g, short[] pose) {
      this.drawKey(g, this.action, this.frame, this.x - Camera.camX, this.y - Camera.camY, pose);
   }

   // step of an action at screen coordinates; returns the next step
   public int draw(Graphics g, int step, int x, int y, int action) {
      this.drawKey(g, action, step, x, y, null);
      return step + 1 < this.anim.actionStarts[action + 1] - this.anim.actionStarts[action] ? step + 1 : 0;
   }

   private void drawKey(Graphics g, int action, int step, int x, int y, short[] pose) {
      if (this.anim == null) {
         return;
      }
      int f = this.anim.keys[this.anim.actionStarts[action] + step] & 0x3FF;
      int ax = this.anim.anchors[f << 1];
      int ay = this.anim.anchors[(f << 1) + 1];
      for (int p = this.anim.pieceStarts[f]; p < this.anim.pieceStarts[f + 1]; p++) {
         int piece = this.anim.pieces[p];
         int part = piece & 31;
         int sheetFrame = piece >> 5 & 255;
         int transform = piece >> 13 & 7;
         int dx = ax + (byte)(piece >> 16);
         int dy = ay + (piece >> 24);
         int sheetId = this.anim.partIds[part];
         if (pose != null && pose[part] >> 8 > 0) {
            sheetId = this.anim.partNeighbors[part][(pose[part] >> 8) - 1];
         }
         SpriteSheet sheet = Animation.frames[sheetId];
         if (this.direction < 0) {
            boolean turned = transform == 1 || transform == 3 || transform >= 6;
            dx = -dx - (turned ? sheet.getHeight(sheetFrame) : sheet.getWidth(sheetFrame));
            transform = MIRROR[transform];
         }
         sheet.draw(g, sheetFrame, x + dx, y + dy, transform);
      }
   }
}
