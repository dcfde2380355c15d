/*
 * Loads bundled string tables at startup and decides whether the game may run. loadResources reads
 * the help and about arrays, then a flag byte into switchOn, then the list arrays through
 * loadListData, and finally stores GameEngine.verifyEntry(7) into MainCanvas.counts. Each table
 * resource holds an int count followed by that many readUTF strings, twice over. canRunHere reads
 * switchOn, so loadResources must run first for the switch resource to have any effect.
 */
package game;

import java.io.DataInputStream;

public final class ResourceLoader {
    public static String[] helpTexts;
    public static String[] aboutTexts;
    private static String helpAboutPath = "/bin/help_about.bin";
    /**
     * Starts true, so the environment check stays active unless the switch resource is read
     * successfully.
     */
    private static boolean switchOn = true;
    private static String listPath = "/bin/list.bin";
    static String[] listTexts;
    static String[] listInfoTexts;

    static void loadResources()
    {
        DataInputStream stream;
        int count;

        // A missing resource makes the first readInt throw; the catch below then leaves helpTexts
        // and aboutTexts null.
        stream = new DataInputStream("1".getClass().getResourceAsStream(helpAboutPath));

        try {
            // A failure partway through leaves later helpTexts entries null and aboutTexts unread.
            helpTexts = new String[count = stream.readInt()];
            System.out.println("helps len =" + count);

            for(int i = 0; i < count; ++i) {
                helpTexts[i] = stream.readUTF();
                System.out.println("helps[" + i + "]=" + helpTexts[i]);
            }

            aboutTexts = new String[count = stream.readInt()];
            System.out.println("strAbout len =" + count);

            for(count = 0; count < aboutTexts.length; ++count) {
                aboutTexts[count] = stream.readUTF();
                System.out.println("strAbout[" + count + "]=" + aboutTexts[count]);
            }

            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure, including a missing resource, leaves switchOn at its current value.
        try {
            // A first byte of 57 in the switch file disables the runtime check
            switchOn = new DataInputStream("".getClass().getResourceAsStream("/bin/switch.bin")).readByte() != 57;
        } catch (Exception e) {
            System.out.println(">>ERROR!!!!! đạo vào kiểm trắc văn kiện dị thường!!!! kiểm tra này văn kiện ");
        }

        // The result is ignored; on false the list arrays may stay null or be partly filled.
        loadListData();
        MainCanvas.counts = GameEngine.verifyEntry(7);

    }

    private static boolean isEmulated()
    {
        boolean ok = false;

        try {
            // Class.forName succeeds only if the named class exists, and a missing class lands in
            // the empty catch.
            if (Class.forName(new String(new byte[]{106, 97, 118, 97, 46, 97, 112, 112, 108, 101, 116, 46, 65, 112, 112, 108, 101, 116})) != null) {
                ok = true;
            }
        } catch (ClassNotFoundException e) {
            ;
        }

        try {
            if (!ok && Class.forName(new String(new byte[]{101, 109, 117, 108, 97, 116, 111, 114, 46, 69, 109, 117, 108, 97, 116, 111, 114})) != null) {
                ok = true;
            }
        } catch (ClassNotFoundException e) {
            ;
        }

        // This runs only when neither class probe succeeded, and matches only an exact total of
        // 8000000.
        if (!ok && Runtime.getRuntime().totalMemory() == 8000000L) {
            ok = true;
        }

        return ok;
    }

    private static boolean loadListData()
    {
        DataInputStream stream = new DataInputStream("1".getClass().getResourceAsStream(listPath));

        try {
            int count;
            // A zero or negative count returns before either list array is allocated.
            if ((count = stream.readInt()) <= 0) {
                return false;
            }

            listTexts = new String[count];
            System.out.println("list len =" + count);

            int i;
            for(i = 0; i < count; ++i) {
                listTexts[i] = stream.readUTF();
                System.out.println("helps[" + i + "]=" + listTexts[i]);
            }

            // A negative second count throws and returns false, but listTexts is already filled.
            listInfoTexts = new String[count = stream.readInt()];
            System.out.println("listShowInfo =" + count);

            for(i = 0; i < count; ++i) {
                listInfoTexts[i] = stream.readUTF();
                System.out.println("listShowInfo[" + i + "]=" + listInfoTexts[i]);
            }

            stream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean canRunHere()
    {
        // An enabled but uncleared stage 0 takes precedence: it enters that stage and reports
        // false.
        if(GameEngine.enabled[0] && !GameEngine.cleared[0]) {
            GameEngine.enterStage((byte) 0, true);
            return false;
        } else if(isEmulated() && switchOn) {
            System.out.println(" không thể ở mẫu khí thượng vận hành ");
            return false;
        } else {
            return true;
        }
    }
}
