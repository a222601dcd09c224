/*
 * Runs the anonymous-FTP permissions collector through CollectorRunner against a real tree under
 * the ftp account's home, which each test empties and then rebuilds with sh scripts run by
 * Shell.run. A run returns Messages in a fixed order: the permissions table first and the rights
 * table second. Each table has its column header at row 0, which the rows and files helpers skip.
 * The tests cover system and user files, the PERM, OWNER and GROUP filters, directory exclusions,
 * local and remote scanning, a mount command that hangs, and the errors returned for bad parameter
 * sets.
 */
package unix.any;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.CollectorRunner;
import com.ibm.jac.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import unix.utils.Shell;
import unix.utils.UnixFile;

// Needs stubs/host-setup.sh: the account ftp with its home on the AFS stand-in.
public class AnonFtpFilePermsV1Test {

    /**
     * Every expected path starts with this directory, so it has to match the ftp account's home;
     * the link test changes that home with usermod and then sets it back to this value.
     */
    private static final String HOME = "/afs/example.org/ftp";

    @Before
    public void emptyHome() throws Exception {
        // The pattern ./.[!.]* removes hidden entries without matching . or .., and the chmod
        // resets the home to 755 so its own row reads drwxr-xr-x in every test.
        Shell.run(new File(HOME), "rm -rf ./* ./.[!.]*; chmod 755 .");
    }

    private static Message[] run(String... args) throws Exception {
        // Parameters are set from NAME=value strings, and a repeated name adds a value; the
        // collector runs in this JVM.
        return CollectorRunner.load("unix.any.AnonFtpFilePermsV1", args).executeV2();
    }

    // The rows of a table after its header, each as the runner prints it.
    private static Vector rows(Message message) {
        Vector rows = new Vector();
        // Starts at 1 because row 0 is the header.
        for (int i = 1; i < message.getDataVector().size(); i++) {
            rows.add(CollectorRunner.line((Object[]) message.getDataVector().get(i)));
        }
        return rows;
    }

    // The FILE column of a table's rows.
    private static Vector files(Message message) {
        Vector files = new Vector();
        for (int i = 1; i < message.getDataVector().size(); i++) {
            // Column 0 is FILE.
            files.add(((Object[]) message.getDataVector().get(i))[0]);
        }
        return files;
    }

    @Test
    public void reportsSystemAndUserFilesWithTheirAfsRights() throws Exception {
        // The mode 4755 on bin/ls checks that setuid appears as the s in -rwsr-xr-x, and 1777 on
        // pub checks that sticky appears as the t in drwxrwxrwt; chown makes readme the only entry
        // not owned by root.
        Shell.run(new File(HOME), "mkdir bin etc lib pub; chmod 755 bin etc lib; touch bin/ls etc/passwd lib/libc pub/readme; "
                + "chmod 4755 bin/ls; chmod 644 etc/passwd lib/libc pub/readme; chmod 1777 pub; chown ftp pub/readme");
        Message[] messages = run("IS_SYSTEM=1", "IS_USER=1");
        assertEquals("UNIX_ANON_FTP_FILE_PERMS_V1", messages[0].getTableName());
        assertEquals("FILE\tTEXT_PERMISSIONS\tOCTAL_PERMISSIONS\tOWNER\tGROUP\tIS_SYSTEM_FILE",
                CollectorRunner.line((Object[]) messages[0].getDataVector().get(0)));
        // The expected rows mark the home and the bin, etc and lib trees as system files (1), and
        // pub with its file as user files (0).
        assertEquals(Arrays.asList(new String[] {
            HOME + "\tdrwxr-xr-x\t0755\troot\troot\t1",
            HOME + "/bin\tdrwxr-xr-x\t0755\troot\troot\t1",
            HOME + "/bin/ls\t-rwsr-xr-x\t4755\troot\troot\t1",
            HOME + "/etc\tdrwxr-xr-x\t0755\troot\troot\t1",
            HOME + "/etc/passwd\t-rw-r--r--\t0644\troot\troot\t1",
            HOME + "/lib\tdrwxr-xr-x\t0755\troot\troot\t1",
            HOME + "/lib/libc\t-rw-r--r--\t0644\troot\troot\t1",
            HOME + "/pub\tdrwxrwxrwt\t1777\troot\troot\t0",
            HOME + "/pub/readme\t-rw-r--r--\t0644\tftp\troot\t0" }), rows(messages[0]));
        assertEquals("UNIX_ANON_FTP_FILE_RIGHTS_V1", messages[1].getTableName());
        Vector rights = rows(messages[1]);
        // There are 18 rights rows across the nine files above; the trailing tab in each expected
        // row is an empty last field.
        assertEquals(18, rights.size());
        assertTrue(rights.contains(HOME + "/bin/ls\troot\trlidwka\t"));
        assertTrue(rights.contains(HOME + "/pub/readme\tftp\trlidwka\t"));
        assertTrue(rights.contains(HOME + "/pub/readme\tsystem:anyuser\trl\t"));
    }

    @Test
    public void filtersByPermOwnerAndGroup() throws Exception {
        // Here a is 600, b is 700, and c and d are 644, while pub is 755; c differs from d only by
        // owner ftp and d only by group daemon, so each filter below selects a known set.
        Shell.run(new File(HOME), "mkdir pub; chmod 755 pub; cd pub; touch a b c d; chmod 600 a; chmod 700 b; chmod 644 c d; "
                + "chown ftp c; chgrp daemon d");
        // '?' matches any character
        assertEquals(Arrays.asList(new String[] { HOME + "/pub/a", HOME + "/pub/b" }),
                files(run("IS_SYSTEM=0", "IS_USER=1", "PERM=-rw?------")[0]));
        // '!' reports what matches none of the '!' entries
        assertEquals(Arrays.asList(new String[] { HOME + "/pub", HOME + "/pub/c", HOME + "/pub/d" }),
                files(run("IS_SYSTEM=0", "IS_USER=1", "PERM=!-rw?------")[0]));
        // A '!' owner entry keeps only c, the one entry not owned by root, which also drops pub
        // itself.
        assertEquals(Arrays.asList(new String[] { HOME + "/pub/c" }),
                files(run("IS_SYSTEM=0", "IS_USER=1", "OWNER=!root")[0]));
        // the three lists are ORed
        assertEquals(Arrays.asList(new String[] { HOME + "/pub/b", HOME + "/pub/c", HOME + "/pub/d" }),
                files(run("IS_SYSTEM=0", "IS_USER=1", "PERM=-rwx------", "OWNER=ftp", "GROUP=daemon")[0]));
    }

    @Test
    public void skipsExcludedDirectories() throws Exception {
        Shell.run(new File(HOME), "mkdir -p bin/old pub/secret sys; touch bin/ls bin/old/ls pub/keep pub/secret/key sys/tool");
        // Paths are relative to the home. Excluding bin/old drops only that subtree, while sys,
        // listed both as a system dir and as excluded, disappears entirely.
        String[] args = { "IS_SYSTEM=1", "IS_USER=1", "SYSTEM_DIRS=bin", "SYSTEM_DIRS=sys",
            "EXCLUDE_DIRS=bin/old", "EXCLUDE_DIRS=pub/secret", "EXCLUDE_DIRS=sys" };
        Vector files = files(run(args)[0]);
        assertEquals(Arrays.asList(new String[] { HOME, HOME + "/bin", HOME + "/bin/ls", HOME + "/pub", HOME + "/pub/keep" }), files);
        // the same with the home named through a link
        Shell.run(new File("/afs/example.org"), "ln -sfn . alias; usermod -d /afs/example.org/alias/ftp ftp");
        // The home is restored in finally, so a failed assert doesn't leave the ftp account
        // pointing through the link for the tests that follow.
        try {
            // The same list is expected, so rows still name paths under HOME and not under the
            // link.
            assertEquals(files, files(run(args)[0]));
        } finally {
            Shell.run(new File("/afs/example.org"), "usermod -d " + HOME + " ftp; rm alias");
        }
        // "bin" and "/bin" differ as strings, but the exclusion covers all of bin: nothing is listed
        // from the working directory
        assertEquals(Arrays.asList(new String[] { HOME }),
                files(run("IS_SYSTEM=1", "IS_USER=0", "SYSTEM_DIRS=bin", "EXCLUDE_DIRS=/bin")[0]));
    }

    @Test
    public void scansAfsOnlyAsRemote() throws Exception {
        // Precondition: /afs must be among the remote mounts, or the scanning cases below would
        // prove nothing.
        assertTrue(Arrays.asList(UnixFile.getMountedRemoteFileSystems()).contains("/afs"));
        Shell.run(new File(HOME), "mkdir bin; touch bin/ls");
        assertEquals(Arrays.asList(new String[] { HOME, HOME + "/bin", HOME + "/bin/ls" }),
                files(run("IS_SYSTEM=1", "IS_USER=1", "SCAN_LOCAL=0")[0]));
        Message[] messages = run("IS_SYSTEM=1", "IS_USER=1", "SCAN_REMOTE=0");
        // With remote scanning off, both tables come back empty, because the whole home lies on
        // /afs.
        assertTrue(files(messages[0]).isEmpty());
        assertTrue(files(messages[1]).isEmpty());
        // a mount command that does not end is given up on after its time limit
        File bin = Files.createTempDirectory("mount").toFile();
        // A mount script that sleeps 30 seconds is placed first on PATH for the child process
        // only.
        Shell.run(bin, "printf '#!/bin/sh\\nexec sleep 30\\n' > mount; chmod 755 mount");
        // A separate JVM runs CollectorRunner.main so that the PATH change reaches its mount call
        // and an error is printed; target/classes is relative, so this depends on the working
        // directory.
        ProcessBuilder start = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
                "com.ibm.jac.CollectorRunner", "unix.any.AnonFtpFilePermsV1", "IS_SYSTEM=1", "IS_USER=1", "SCAN_LOCAL=0");
        start.environment().put("PATH", bin + ":" + System.getenv("PATH"));
        Process runner = start.redirectErrorStream(true).start();
        // A 20-second wait, shorter than the 30-second sleep, shows that the collector gave up on
        // mount rather than waiting for the script to end.
        assertTrue(runner.waitFor(20, TimeUnit.SECONDS));
        String output = new String(runner.getInputStream().readAllBytes());
        // CollectorRunner prints ERROR and the id when a Message carries an error; the output
        // doubles as the failure text.
        assertTrue(output, output.contains("ERROR HCVUU0006E"));
    }

    @Test
    public void refusesWrongParameters() throws Exception {
        // Each case lists its expected error id first and the arguments after it.
        String[][] cases = {
            { "HCVHC0008E", "IS_USER=1" },
            { "HCVHC0010E", "IS_SYSTEM=1", "IS_USER=1", "IS_USER=0" },
            { "HCVHC0009E", "IS_SYSTEM=2", "IS_USER=1" },
            { "HCVHC0015E", "IS_SYSTEM=1", "IS_USER=1", "SCAN_LOCAL=0", "SCAN_REMOTE=0" },
            { "HCVUU0001E", "IS_SYSTEM=1", "IS_USER=1", "PERM=rwx" },
        };
        for (int i = 0; i < cases.length; i++) {
            Message[] messages = run(Arrays.copyOfRange(cases[i], 1, cases[i].length));
            // A refused run returns a single Message holding the error instead of the tables.
            assertEquals(1, messages.length);
            assertEquals(cases[i][0], messages[0].getErrorId());
        }
    }
}
