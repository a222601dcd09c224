package unix.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;

// Builds the files a test needs: runs a sh script in dir, failing the test when it fails.
public class Shell {

    public static void run(File dir, String script) throws Exception {
        // With -e, the first failing command ends the script with a nonzero status.
        Process process = new ProcessBuilder("sh", "-ec", script).directory(dir).inheritIO().start();
        assertEquals(script, 0, process.waitFor());
    }
}
