package unnamed;

import javax.microedition.midlet.MIDlet;

public final class SinaConfig {

    private MIDlet midlet;

    public SinaConfig(MIDlet midlet) {
        this.midlet = midlet;
    }

    public final String[] getSinaCommands(int msgType) {
        String commandProp = this.midlet.getAppProperty("SINA_COMMAND");
        String commandData;

        if (commandProp == null || commandProp.equals("")) {
            commandData = "2#100000000,ADE;1#1000000000,MFABCA;";
        } else {
            // Decode hex string: 3 hex chars -> 1 decoded byte
            String encoded = commandProp;
            byte[] decoded = new byte[commandProp.length() / 3];
            int outIdx = 0;

            for (int i = 0; i < encoded.length(); i += 3) {
                String hex = encoded.substring(i, i + 3);
                Object temp = null;
                int hexVal = Integer.parseInt(hex, 16);
                long value = 1L;

                for (int exp = 5; exp > 0; exp--) {
                    value *= (long) hexVal;
                }

                int modded = (int) (value % 3901L);
                decoded[outIdx++] = (byte) modded;
            }

            commandData = new String(decoded);
        }

        int count = 0;
        String[] searchStr = new String[5];
        int startIdx = 0;
        int i = commandData.indexOf(new StringBuffer(String.valueOf(msgType)).append("#").toString());

        while (i != -1) {
            startIdx = commandData.indexOf(";", i);
            if (startIdx == -1) {
                return null;
            }

            searchStr[count++] = commandData.substring(i + 2, startIdx);
            i = commandData.indexOf(new StringBuffer(String.valueOf(msgType)).append("#").toString(), startIdx);
        }

        if (count == 0) {
            return null;
        }

        String entry = searchStr[(int) (System.currentTimeMillis() / 1000L) % count];
        int commaIdx = entry.indexOf(",");
        if (commaIdx == -1) {
            return null;
        }

        String[] result = new String[2];
        result[1] = entry.substring(0, commaIdx);
        result[0] = entry.substring(commaIdx + 1);
        return result;
    }

    public final String getChannel1st() {
        String val = this.midlet.getAppProperty("SINA_CHANNEL_1ST");
        if (val == null || val.equals("")) {
            val = "60300";
        }
        return val;
    }

    public final String getChannel2nd() {
        String val = this.midlet.getAppProperty("SINA_CHANNEL_2ND");
        if (val == null || val.equals("")) {
            val = "0";
        }
        return val;
    }

    public final String getChannelInt() {
        String val = this.midlet.getAppProperty("SINA_CHANNEL_INT");
        if (val == null || val.equals("")) {
            val = "0";
        }
        return val;
    }

    public final String getReserve() {
        String val = this.midlet.getAppProperty("SINA_RESERVE");
        if (val == null || val.equals("")) {
            val = "0";
        }
        return val;
    }
}
