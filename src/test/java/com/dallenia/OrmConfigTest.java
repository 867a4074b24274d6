/*
 * Runs DatabaseConfigUtil as its own process, with a temporary folder holding an empty res/raw as
 * the working directory, and checks that it writes ormlite_config.txt there with the same content
 * as the committed file in src/main/res/raw, leaving out the timestamp line.
 */
package com.dallenia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** DatabaseConfigUtil, run in a folder holding res/raw, writes the committed config. */
public class OrmConfigTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void configUtilWritesTheCommittedConfig() throws Exception {
		File raw = new File(dir.getRoot(), "res/raw");
		assertTrue(raw.mkdirs());
		// A separate JVM with the same java binary and classpath lets the working directory be the
		// temporary folder without changing this JVM's.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "com.utility.orm_utility.DatabaseConfigUtil")
				.directory(dir.getRoot()).redirectErrorStream(true).start();
		// The whole output is read before waitFor, so the child cannot block on a full pipe; it
		// then serves as the failure message.
		String log = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(log, 0, p.exitValue());
		File written = new File(raw, "ormlite_config.txt");
		assertTrue(log, written.exists());
		// The path is relative, so it resolves against the directory the tests run in, normally
		// the project root.
		assertEquals(body(new File("src/main/res/raw/ormlite_config.txt")), body(written));
	}

	private static String body(File file) throws Exception {
		StringBuilder b = new StringBuilder();
		for (String line : Files.readAllLines(file.toPath())) {
			// The generated-on line is left out because its time differs on every run; all other
			// lines must match exactly, in order.
			if (!line.startsWith("# generated on")) {
				b.append(line).append('\n');
			}
		}
		return b.toString();
	}
}
