/*
 * Checks Filer's path resolution, file streams, classpath resources and Java version parsing, and
 * checks Logger's log file. setBase runs once for the class: it sets Filer's base to a directory
 * named app inside a temporary folder and copies it to WebBased.pConfigAndLogPath, which is where
 * Logger keeps its Log directory. All tests share that base, so a directory one test creates stays
 * there for the others.
 */
package Utility;

import WebBased.WebBased;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class FilerTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static String base;

    @BeforeClass
    public static void setBase() {
        // The base ends in a separator, as WebBased's path requires.
        base = tmp.getRoot() + File.separator + "app" + File.separator;
        Filer.setPath(base);
        WebBased.pConfigAndLogPath = Filer.getPath();
    }

    @Test
    public void pathsResolveUnderTheBaseAndStayInItsParent() throws Exception {
        // Backslashes become the platform separator, so "Log\\a.txt" resolves under the base as
        // Log/a.txt.
        assertEquals(base + "Log" + File.separator + "a.txt", Filer.convertAndCheckPath("Log\\a.txt"));
        // "../x" climbs one level, to the temporary folder, which is still accepted. "../../x"
        // climbs out of it and must throw.
        assertEquals(tmp.getRoot() + File.separator + "x", Filer.convertAndCheckPath("../x"));
        try {
            Filer.convertAndCheckPath("../../x");
            fail("a path outside the base's parent was accepted");
        } catch (FilerException e) {
        }
        // For the same path, createDirectory returns null instead of throwing.
        assertNull(Filer.createDirectory("../../x"));
    }

    @Test
    public void fileWrittenAndReadBackInACreatedDirectory() throws Exception {
        assertTrue(Filer.createDirectory("data").isDirectory());
        DataOutputStream out = Filer.getOutputStream("data/f.dat");
        out.writeUTF("hello");
        Filer.closeOutputStream(out);
        DataInputStream in = Filer.getLocalInputStream("data/f.dat");
        assertEquals("hello", in.readUTF());
        Filer.closeInputStream(in);
    }

    @Test
    public void resourcesAreReadFromTheClasspath() throws Exception {
        assertTrue(new String(Filer.getInputStream("security.properties").readAllBytes()).contains("127.0.0.3=1"));
        try {
            Filer.getResource("Nms/missing.properties");
            fail("a missing resource was read");
        } catch (FilerException e) {
        }
    }

    @Test
    public void initReadsAVersionOfTwoCharacters() {
        String version = System.getProperty("java.version");
        // "17" has no dot, so init must parse the whole two characters to get 17.0. The real value
        // is restored in finally.
        System.setProperty("java.version", "17");
        try {
            Filer.init();
        } finally {
            System.setProperty("java.version", version);
        }
        assertEquals(17.0, Filer.javaVersion, 0.0);
    }

    @Test
    public void logFileStartsEmptyAndGetsLinesAppended() throws Exception {
        Filer.createDirectory("Log");
        File log = new File(base + "Log" + File.separator + "t.log");
        // Stale content that setFilename must remove, which the next assertion checks.
        Files.writeString(log.toPath(), "old\r\n");
        Logger.setFilename("t.log");
        assertFalse(log.exists());
        Logger.dump("a");
        Logger.dump("b");
        // Each dump appends one line ending in CRLF.
        assertEquals("a\r\nb\r\n", Files.readString(log.toPath()));
    }
}
