/*
 * Loads quest groups from a binary stream into the static groups table, rebuilding it on every
 * load call. Each group is read as a byte id, a UTF name, a second UTF string that is discarded, a
 * short entry count and that many entry bytes. A group holds at most 15 entries, unused slots stay
 * -1, and count records how many were filled.
 */
package unnamed;

import java.io.DataInputStream;

public final class QuestGroup {
   /**
    * Next free slot in groups; load resets it to 0.
    */
   private static short nextIndex;
   public static QuestGroup[] groups;
   private byte groupId;
   private String groupName;
   public short count;
   public byte[] entries = new byte[15];

   public QuestGroup() {
      this.count = 0;
      for (int i = 0; i < 15; i++) {
         this.entries[i] = -1;
      }
   }

   public static void load(DataInputStream stream) {
      try {
         // The table has room for 10 groups. A larger count aborts the load, with the count in the
         // exception message, before any group is built.
         groups = new QuestGroup[10];
         nextIndex = 0;
         short groupCount;
         if ((groupCount = stream.readShort()) > 10) {
            throw new Exception(new StringBuffer(
                  ">>WARNING: nh" + "iệm vụ tổ số lượng " + "đã vượt qua trình tự "
                     + "định nghĩa đích lượng!"
                     + " xin/mời trình tự sửa"
                     + " đổi! định nghĩa số lượng:10, trước mặt số lượng:"
                )
               .append(groupCount)
               .toString());
         }

         for (int i = 0; i < groupCount; i++) {
            QuestGroup group = groups[nextIndex++] = new QuestGroup();
            group.groupId = stream.readByte();
            group.groupName = stream.readUTF();
            stream.readUTF();
            short entryCount;
            // More than 15 entries aborts the load, with the group id and name in the message.
            // Groups already read stay in the table.
            if ((entryCount = stream.readShort()) > 15) {
               throw new Exception(new StringBuffer(
                     ">>WARNING: nhiệm "
                        + "vụ số lượng đã vượt "
                        + "qua tổ lớn nhất dung lượng! xin/mời trình tự sửa đổi! định nghĩa số lượng:15, trước mặt số lượng:"
                   )
                   .append(entryCount)
                   .append("; group id=")
                   .append(group.groupId)
                   .append(", group name=")
                   .append(group.groupName)
                   .toString());
            }

            for (int j = 0; j < entryCount; j++) {
               group.entries[group.count++] = stream.readByte();
            }
         }
      } catch (Throwable thrown) {
         // Stream errors and the limit exceptions reach the caller unchanged through rethrow, with
         // no throws clause.
         throw rethrow(thrown);
      }
   }

   // rethrows any throwable, checked or not, without wrapping it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
