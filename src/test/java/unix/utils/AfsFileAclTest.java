/*
 * Checks AfsFileAcl against files created under /afs with its fs command available: getFileRights
 * on a list of paths, and getFolderRights on a directory with and without a depth. Each result is
 * a Vector of AfsFileUserRights, read through their file names and their normal and negative
 * rights tables. The second test builds directories large enough to be queried in several parts.
 */
package unix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

// Needs stubs/host-setup.sh: the AFS stand-in on /afs and its fs command.
public class AfsFileAclTest {

    private static final String DIR = "/afs/example.org/acl";

    private static Vector filenames(Vector rights) {
        Vector names = new Vector();
        for (int i = 0; i < rights.size(); i++) {
            names.add(((AfsFileUserRights) rights.get(i)).getFilename());
        }
        return names;
    }

    @Test
    public void readsTheAccessListsOfFilesAndFolders() throws Exception {
        // The file open is 644 and owned by ftp, and 'with space' is 640 and owned by root; the
        // space checks that a name reaches the query whole.
        Shell.run(new File("/afs/example.org"), "rm -rf acl; mkdir -p acl/sub/deep; cd acl; touch open 'with space' sub/f sub/deep/g; "
                + "chmod 644 open; chmod 640 'with space'; chown ftp open; ln -s .. sub/deep/up");
        Vector rights = AfsFileAcl.getFileRights(new Vector(Arrays.asList(new String[] {
            DIR + "/open", DIR + "/with space", DIR + "/missing" })));
        // The missing path yields no entry, so two entries remain, in the order the paths were
        // given.
        assertEquals(2, rights.size());
        AfsFileUserRights open = (AfsFileUserRights) rights.get(0);
        assertEquals(DIR + "/open", open.getFilename());
        Hashtable normal = new Hashtable();
        normal.put("ftp", "rlidwka");
        normal.put("system:anyuser", "rl");
        assertEquals(normal, open.getNormalrights());
        assertTrue(open.getNegativerights().isEmpty());
        AfsFileUserRights closed = (AfsFileUserRights) rights.get(1);
        assertEquals(DIR + "/with space", closed.getFilename());
        // The negative rl for system:anyuser and the absence of any normal entry for it follow
        // from mode 640.
        assertEquals("rlidwka", closed.getNormalUserRights("root"));
        assertNull(closed.getNormalUserRights("system:anyuser"));
        assertEquals("rl", closed.getNegativeUserRights("system:anyuser"));

        // When no path yields rights, the result is null rather than an empty Vector.
        assertNull(AfsFileAcl.getFileRights(new Vector(Arrays.asList(new String[] { DIR + "/missing" }))));

        Vector dir = new Vector(Arrays.asList(new String[] { DIR + "/sub" }));
        // Depth 1 lists sub and its direct children only; sorting removes any dependence on the
        // returned order.
        Vector names = filenames(AfsFileAcl.getFolderRights(dir, 1));
        Collections.sort(names);
        assertEquals(Arrays.asList(new String[] { DIR + "/sub", DIR + "/sub/deep", DIR + "/sub/f" }), names);
        names = filenames(AfsFileAcl.getFolderRights(dir));
        Collections.sort(names);
        // a link is listed, not followed
        List tree = Arrays.asList(new String[] { DIR + "/sub", DIR + "/sub/deep", DIR + "/sub/deep/g", DIR + "/sub/deep/up", DIR + "/sub/f" });
        // With no depth, or with depth 3, the whole tree comes back, and deep/up appears as an
        // entry without being followed.
        assertEquals(tree, names);
        names = filenames(AfsFileAcl.getFolderRights(dir, 3));
        Collections.sort(names);
        assertEquals(tree, names);
    }

    @Test(timeout = 60000)
    public void queriesLongListsInParts() throws Exception {
        // names past one command line's limit, then errors past a pipe's capacity
        String many = "n".repeat(200);
        // seq 100 699 makes 600 names of 203 characters each, about 122,000 characters, so with
        // the directory itself 601 results are expected.
        Shell.run(new File("/afs/example.org"), "rm -rf acl; mkdir -p acl/long acl/d; cd acl; for i in $(seq 100 699); do "
                + "touch long/${i}" + many + "; ln -s missing d/1$i; ln -s missing d/2$i; ln -s missing d/3$i; done");
        assertEquals(601, AfsFileAcl.getFolderRights(new Vector(Arrays.asList(new String[] { DIR + "/long" }))).size());
        // The d directory holds 1,800 dangling links, yet only d itself comes back; the 60-second
        // timeout fails the test if reading their errors blocks.
        assertEquals(1, AfsFileAcl.getFolderRights(new Vector(Arrays.asList(new String[] { DIR + "/d" }))).size());
    }
}
