/*
 * EmulatorRunner: JUnit 4 runner that runs a test class inside MicroEmulator 2.0.4.
 * Usage: @RunWith(EmulatorRunner.class) on the test class. The runner is in package game (a class of the
 * unnamed package cannot be named from a package): tests in other packages `import game.EmulatorRunner;`.
 * The test class and the game's classes are loaded by one MicroEmulator MIDletClassLoader (child-first over
 * ${buildDir}/classes and test-classes, found from the test class's location) that instruments them, so
 * "".getClass().getResourceAsStream("/bin/...") reads src/main/resources. MicroEmulator's headless device
 * (no X display, RMS in memory, 320x240) is started once per JVM with an idle MIDlet, so lcdui Image,
 * Graphics, Font and RecordStore work. One loader per JVM: game statics are shared by all tests of a run.
 * org.junit.* comes from Surefire's loader, so results are reported as usual. JAD properties: a test may put
 * them into the jad of MIDletBridge.getMicroEmulator() (org.microemu.app.Common, protected field "jad").
 */
package game;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import javax.microedition.midlet.MIDlet;
import org.junit.runners.BlockJUnit4ClassRunner;

public class EmulatorRunner extends BlockJUnit4ClassRunner {
	private static ClassLoader loader;

	public EmulatorRunner(Class<?> testClass) throws Exception {
		super(Class.forName(testClass.getName(), true, loader(testClass)));
	}

	private static synchronized ClassLoader loader(Class<?> testClass) throws Exception {
		if (loader == null) {
			File testClasses = new File(testClass.getProtectionDomain().getCodeSource().getLocation().toURI());
			File classes = new File(testClasses.getParentFile(), "classes");
			// MicroEmulator's own javax.microedition.* must win over the API stubs (midpapi20) on the class path
			String common = EmulatorRunner.class.getClassLoader().getResource("org/microemu/app/Common.class").toString();
			URL emulatorJar = new URL(common.substring(4, common.indexOf("!/")));
			ClassLoader host = new URLClassLoader(new URL[] { emulatorJar }, EmulatorRunner.class.getClassLoader()) {
				protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
					Class<?> c = findLoadedClass(name);
					if (c == null && !name.startsWith("java.")) {
						try {
							c = findClass(name);
						} catch (ClassNotFoundException e) {
							// not MicroEmulator's: JUnit, JDK
						}
					}
					return c != null ? c : super.loadClass(name, resolve);
				}

				public URL getResource(String name) { // else the MIDlet loader would define its own JUnit
					return name.endsWith(".class") ? null : super.getResource(name);
				}
			};
			System.setProperty("java.awt.headless", "true");
			Class<?> log = host.loadClass("org.microemu.log.Logger"), appender = host.loadClass("org.microemu.log.LoggerAppender");
			log.getMethod("removeAllAppenders").invoke(null); // print the game's output, not a line per loaded class
			log.getMethod("addAppender", appender).invoke(null, Proxy.newProxyInstance(host, new Class<?>[] { appender }, new InvocationHandler() {
				public Object invoke(Object p, Method m, Object[] a) throws Exception {
					String text = (String) a[0].getClass().getMethod("getMessage").invoke(a[0]);
					Throwable t = (Throwable) a[0].getClass().getMethod("getThrowable").invoke(a[0]);
					if (!text.startsWith("Loading MIDlet class"))
						System.out.println(text);
					if (t != null)
						t.printStackTrace(System.out);
					return null;
				}
			}));
			String[] args = { "--appclasspath", classes + File.pathSeparator + testClasses,
					"--appclassloader", "delegating", "--resizableDevice", "320", "240", "game.EmulatorRunner$Idle" };
			host.loadClass("org.microemu.app.Headless").getMethod("main", String[].class).invoke(null, (Object) args);
			loader = (ClassLoader) host.loadClass("org.microemu.app.util.MIDletResourceLoader").getField("classLoader").get(null);
		}
		return loader;
	}

	/** The MIDlet MicroEmulator starts; it does nothing (tests drive the game's classes themselves). */
	public static class Idle extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}
}
