package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.jar.Attributes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.util.JadProperties;

import game.EmulatorRunner;

// SINA_COMMAND comes from the JAD of the running MIDlet; MicroEmulator keeps the JAD in Common.jad.
@RunWith(EmulatorRunner.class)
public class SinaConfigTest {

	private static Attributes jad() throws Exception {
		Field f = Common.class.getDeclaredField("jad");
		f.setAccessible(true);
		return ((JadProperties) f.get(MIDletBridge.getMicroEmulator())).getMainAttributes();
	}

	@After
	public void dropProperty() throws Exception {
		jad().remove(new Attributes.Name("SINA_COMMAND"));
	}

	// the property is the command text with each char c written as c^1509 mod 3901 in 3 hex digits
	// (the game decodes v^5 mod 3901; 3901 = 47*83 and 5*1509 = 1 mod 46*82)
	@Test
	public void decodesTheCommandOfTheAskedType() throws Exception {
		String command = "1#10086,ABC;2#10666,XYZ;";
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < command.length(); i++) {
			int v = BigInteger.valueOf(command.charAt(i)).modPow(BigInteger.valueOf(1509), BigInteger.valueOf(3901)).intValue();
			hex.append(Integer.toHexString(v | 0x1000).substring(1));
		}
		jad().putValue("SINA_COMMAND", hex.toString());
		SinaConfig config = new SinaConfig(MIDletBridge.getCurrentMIDlet());
		assertArrayEquals(new String[] { "XYZ", "10666" }, config.getSinaCommands(2));
		assertNull(config.getSinaCommands(3));
	}

	@Test
	public void withoutThePropertyTheBuiltInCommandsAnswer() {
		assertArrayEquals(new String[] { "MFABCA", "1000000000" }, new SinaConfig(MIDletBridge.getCurrentMIDlet()).getSinaCommands(1));
	}
}
