/*
 * Loads, tracks and frees animation data from a packed binary resource. loadAnimations reads a
 * header of counts and byte offsets, parses only the requested animations with read, and skips the
 * others by offset difference. It then marks every frame id those animations name, in partIds and
 * partNeighbors, in a 64-bit-per-word bit set. Only the marked sprite sheets are read; the rest
 * are skipped. releaseAnimations builds the same bit set to release the sprite sheets of the given
 * animations.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Animation {
   
   // Animation data
   public short partCount;
   protected short[] partIds;
   private short[][] partChildren;
   protected short[][] partNeighbors;
   
   private short pieceCount;
   protected int[] pieces;
   
   private short flagCount;
   protected byte[] anchors;
   protected byte[] flags;
   protected short[] pieceStarts;
   
   private short keyCount;
   protected int[] keys;
   
   private short actionCount;
   protected byte[] actionFlags;
   protected byte[] weights;
   protected short[] actionStarts;
   
   private short pairCount;
   protected short[] boxIndices;
   
   private short bodyBoxCount;
   private short attackBoxCount;
   protected short[] bodyBoxes;
   protected short[] attackBoxes;
   
   private short keyDataCount;
   protected byte[] keyData;
   
   // Frame lookup and pose buffers
   protected short[] frameIndices;
   protected short[] pose;
   /**
    * Shared by all instances and read by findFrame; loadAnimations and releaseAnimations fill and
    * release the array passed to them rather than this field.
    */
   public static SpriteSheet[] frames;

   /**
    * Drops the bulk data arrays but keeps partIds and partNeighbors, so markUsed still works on a
    * released animation.
    */
   public final void release() {
      pieces = null;
      anchors = null;
      flags = null;
      keys = null;
      actionFlags = null;
      weights = null;
      boxIndices = null;
      bodyBoxes = null;
      attackBoxes = null;
      keyData = null;
   }

   /**
    * Fields must be read in exactly this order, since the stream has no tags. Each array is sized
    * from the count read just before it.
    */
   private void read(DataInputStream dis) throws IOException {
      this.partCount = dis.readShort();
      this.partIds = new short[this.partCount];
      this.frameIndices = new short[this.partCount];
      this.partChildren = new short[this.partCount][];
      this.partNeighbors = new short[this.partCount][];

      int i;
      for(i = 0; i < this.partCount; ++i) {
         this.partIds[i] = dis.readShort();
         // frameIndices starts as a copy of partIds, so findFrame maps an id to the same slot in
         // frames until frameIndices changes.
         this.frameIndices[i] = this.partIds[i];
      }

      int j;
      for(i = 0; i < this.partCount; ++i) {
         j = dis.readShort();
         this.partChildren[i] = new short[j];

         for(int k = 0; k < j; ++k) {
            this.partChildren[i][k] = dis.readShort();
         }
      }

      for(i = 0; i < this.partCount; ++i) {
         // Neighbor counts are a single signed byte, unlike child counts, which are shorts.
         j = dis.readByte();
         this.partNeighbors[i] = new short[j];

         for(int l = 0; l < j; ++l) {
            this.partNeighbors[i][l] = dis.readShort();
         }
      }

      this.pieceCount = dis.readShort();
      this.pieces = new int[this.pieceCount];

      for(i = 0; i < this.pieceCount; ++i) {
         this.pieces[i] = dis.readInt();
      }

      this.flagCount = dis.readShort();
      // Two anchor bytes per flag, so 3 flags read 6 bytes.
      this.anchors = new byte[this.flagCount << 1];
      dis.readFully(this.anchors);
      this.flags = new byte[this.flagCount];
      dis.readFully(this.flags);
      this.pieceStarts = new short[this.flagCount + 1];

      for(i = 0; i < this.pieceStarts.length; ++i) {
         this.pieceStarts[i] = dis.readShort();
      }

      this.keyCount = dis.readShort();
      this.keys = new int[this.keyCount];

      for(i = 0; i < this.keyCount; ++i) {
         this.keys[i] = dis.readInt();
      }

      this.actionCount = dis.readShort();
      this.actionFlags = new byte[this.actionCount];
      dis.readFully(this.actionFlags);
      this.weights = new byte[this.actionCount];
      dis.readFully(this.weights);
      this.actionStarts = new short[this.actionCount + 1];

      for(i = 0; i < this.actionStarts.length; ++i) {
         this.actionStarts[i] = dis.readShort();
      }

      this.pairCount = dis.readShort();
      this.boxIndices = new short[this.pairCount << 1];

      for(i = 0; i < this.boxIndices.length; ++i) {
         this.boxIndices[i] = dis.readShort();
      }

      this.bodyBoxCount = dis.readShort();
      this.attackBoxCount = dis.readShort();
      // Four shorts per box, so 3 body boxes read 12 shorts.
      this.bodyBoxes = new short[this.bodyBoxCount << 2];
      this.attackBoxes = new short[this.attackBoxCount << 2];

      for(i = 0; i < this.bodyBoxes.length; ++i) {
         this.bodyBoxes[i] = dis.readShort();
      }

      for(i = 0; i < this.attackBoxes.length; ++i) {
         this.attackBoxes[i] = dis.readShort();
      }

      this.keyDataCount = dis.readShort();
      // Five bytes per key-data record.
      this.keyData = new byte[this.keyDataCount * 5];
      dis.readFully(this.keyData);
      // Called to make sure pose is allocated once loading finishes.
      this.copyPose();
   }

   /**
    * Linear search of partIds for frameId, then indirection through frameIndices into the static
    * frames array.
    */
   protected final SpriteSheet findFrame(int frameId) {
      int i;
      for(i = 0; i < this.partCount && this.partIds[i] != frameId; ++i) {}

      return frames[this.frameIndices[i]];
   }

   /**
    * Lazily allocates a zeroed pose of partCount entries and returns a fresh copy, so callers can
    * edit the result without changing pose.
    */
   public final short[] copyPose() {
      if(this.pose == null) {
         this.pose = new short[this.partCount];
      }

      short[] copy = new short[this.partCount];
      System.arraycopy(this.pose, 0, copy, 0, this.partCount);
      return copy;
   }

   private void markUsed(long[] flags) {
      for(int j = 0; j < this.partIds.length; ++j) {
         // Word index is id / 64 and bit is id % 64; for example, id 70 sets bit 6 of word 1.
         flags[this.partIds[j] / 64] |= 1L << this.partIds[j] % 64;

         for(int k = 0; k < this.partNeighbors[j].length; ++k) {
            flags[this.partNeighbors[j][k] / 64] |= 1L << this.partNeighbors[j][k] % 64;
         }
      }
   }

   public static void releaseAnimations(int[] animIndices, Animation[] animations, SpriteSheet[] frames) {
      // One extra word covers the remainder, so 100 frames need 2 words.
      long[] flags = new long[frames.length / 64 + 1];

      int j;
      for(j = 0; j < animIndices.length; ++j) {
         if(animations[animIndices[j]] != null) {
            animations[animIndices[j]].markUsed(flags);
            animations[animIndices[j]].release();
            System.out.println(new StringBuffer().append("DEBUG >>release m_animations[").append(j).append("]").toString());
         }
      }

      for(j = 0; j < frames.length; ++j) {
         // The bit test must use the same word/bit split as markUsed.
         if((flags[j / 64] & 1L << j % 64) != 0L) {
            frames[j].release();
         }
      }

   }

   public static Animation[] loadAnimations(String fileName, int[] animIndices, Animation[] animations, SpriteSheet[] frames) {
      // The stream is closed on both the success and the exception path.
      DataInputStream resourceStream = new DataInputStream("".getClass().getResourceAsStream(fileName));

      try {
         // Bit set of the frames used by the requested animations
         long[] usedFlags = new long[frames.length / 64 + 1];
         
         // Animation count and frame count
         short animCountTotal = resourceStream.readShort();
         short frameCount = resourceStream.readShort();
         
         // Animation data offsets
         int[] animOffsets = new int[animCountTotal + 1];
         for (int i = 0; i < animOffsets.length; ++i) {
            animOffsets[i] = resourceStream.readInt();
         }
         
         // Sorts the list of wanted animations
         sortAscending(animIndices);
         
         // Load animation sets into memory
         int animIndex = 0;
         for (int i = 0; i < animations.length; i++) {
            // The length check stops an empty request list from being indexed.
            if (animIndices.length > 0 && i == animIndices[animIndex]) {
               animations[i] = new Animation();
               animations[i].read(resourceStream);
               
               System.out.println(new StringBuffer().append("LoadAni >>>>>>>>>>>>> anim[").append(i).append("]").toString());
               
               ++animIndex;
               
               // Clamps animIndex to the last valid position so the comparison above never reads
               // past the end of animIndices.
               if (animIndex >= animIndices.length - 1) {
                  animIndex = animIndices.length - 1;
               }
            } else if (i < animCountTotal) {
               int skip = animOffsets[i + 1] - animOffsets[i];
               // Moves the stream past an unwanted animation without parsing it, keeping later
               // records aligned.
               resourceStream.skipBytes(skip);
            }
         }
         
         // Get frame data offsets
         int[] frameOffsets = new int[frameCount + 1];
         for(int j = 0; j < frameOffsets.length; ++j) {
            frameOffsets[j] = resourceStream.readInt();
         }
         
         // For each requested animation
         for(int k = 0; k < animIndices.length; ++k) {
            animations[animIndices[k]].markUsed(usedFlags);

            for(int l = 0; l < animations[animIndices[k]].partIds.length; ++l) {
               System.out.print(new StringBuffer().append("anim[").append(animIndices[k]).append("]").append(animations[animIndices[k]].partIds[l]).append("\n").toString());
            }
         }

         // Bounded by both the caller's array and the frame count from the file.
         for(int i1 = 0; i1 < frames.length && i1 < frameOffsets.length - 1; ++i1) {
            if((usedFlags[i1 / 64] & 1L << i1 % 64) != 0L) {
               // Frame is used, read it
               frames[i1] = SpriteSheet.read(resourceStream);
            } else {
               // Skip this frame
               resourceStream.skipBytes(frameOffsets[i1 + 1] - frameOffsets[i1]);
            }
         }

         resourceStream.close();
      } catch (Exception e) {
         // On failure, the animations array is still returned with whatever slots were filled
         // before the error.
         e.printStackTrace();
         try {
            resourceStream.close();
         } catch (Exception closeFailed) {
         }
      }

      return animations;
   }

   /**
    * In-place bubble sort: each pass runs from the end down to j and carries the smallest
    * remaining value to index j - 1. For example, {5, 2, 9} swaps 2 and 5 on the first pass,
    * giving {2, 5, 9}.
    */
   private static void sortAscending(int[] array) {
      for(int j = 1; j < array.length; ++j) {
         for(int l = array.length - 1; l >= j; --l) {
            if(array[l] < array[l - 1]) {
               int toSwap = array[l - 1];
               array[l - 1] = array[l];
               array[l] = toSwap;
            }
         }
      }

   }
}
