package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

import game.EmulatorRunner;

// Quest data of /bin/quest.bin and the record store saves.
@RunWith(EmulatorRunner.class)
public class LoadSaveTest {

   @Test
   public void questDataLoadedAgainFillsTheSameSlots() {
      for (int load = 0; load < 2; load++) {
         QuestGroup.load(new DataInputStream("".getClass().getResourceAsStream("/bin/quest.bin")));
      }
      // two groups: {0, 1} and {2}
      assertEquals(2, QuestGroup.groups[0].count);
      assertEquals(1, QuestGroup.groups[0].entries[1]);
      assertEquals(2, QuestGroup.groups[1].entries[0]);
      assertNull(QuestGroup.groups[2]);
   }

   @Test
   public void saveReportsWhetherTheRecordWasWritten() {
      assertTrue(GameStore.saveGame("CL_GAME_CF"));
      // no data is made for a store the game does not know, so nothing is written
      assertFalse(GameStore.saveGame("CL_GAME_XX"));
   }
}
