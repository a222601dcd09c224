/*
 * Tests UnixFile on temporary trees built with Shell.run: converting ls-style permission strings
 * to octal, recursive listings that show links without following them, listings that skip given
 * directories, and the attributes of a single path. Listings are Vectors of Object[] rows; lines
 * joins each row with tabs, and files picks the FILENAME column.
 */
package unix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.jac.CollectorRunner;
import com.ibm.jac.LocalizedException;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnixFileTest {

    /**
     * TemporaryFolder gives each test a fresh root and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // The rows of a listing, each as the runner prints it.
    private static Vector lines(Vector attributes) {
        Vector lines = new Vector();
        for (int i = 0; i < attributes.size(); i++) {
            lines.add(CollectorRunner.line((Object[]) attributes.get(i)));
        }
        return lines;
    }

    // The FILE column of a listing.
    private static Vector files(Vector attributes) {
        Vector files = new Vector();
        for (int i = 0; i < attributes.size(); i++) {
            files.add(((Object[]) attributes.get(i))[UnixFile.FILENAME]);
        }
        return files;
    }

    @Test
    public void convertsTextPermissionsToOctal() throws Exception {
        // A capital S or T means the special bit without execute, so -rwSr--r-- keeps the user's
        // rw- as 6 and adds 4000 to give 4644; the l in the group slot counts as setgid, giving
        // 2644.
        assertEquals("4644", UnixFile.getOctalPerms("-rwSr--r--"));
        assertEquals("6755", UnixFile.getOctalPerms("-rwsr-sr-x"));
        assertEquals("2644", UnixFile.getOctalPerms("-rw-r-lr--"));
        assertEquals("1777", UnixFile.getOctalPerms("drwxrwxrwt"));
        assertEquals("1644", UnixFile.getOctalPerms("-rw-r--r-T"));
        // Each expected error id is paired with the bad string that should raise it: a
        // nine-character string and one holding an unknown letter.
        String[][] wrong = { { "HCVUU0001E", "-rw-r--r-" }, { "HCVUU0003E", "-rwxr-zr-x" } };
        for (int i = 0; i < wrong.length; i++) {
            try {
                UnixFile.getOctalPerms(wrong[i][1]);
                fail(wrong[i][1]);
            } catch (LocalizedException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(wrong[i][0]));
            }
        }
    }

    @Test
    public void listsATreeWithoutFollowingLinks() throws Exception {
        File root = folder.getRoot();
        Shell.run(root, "mkdir sub; printf 12345 > 'with space'; printf 123 > sub/f; ln -s sub link; "
                + "chmod 755 . sub; chmod 644 'with space' sub/f");
        String top = root.getAbsolutePath();
        // The link's row reports size 3, the length of its target 'sub', and mode 0777; 'with
        // space' has size 5 from printf 12345.
        Vector attributes = UnixFile.getAttributesWithSizeRecursive(root, null, null, null, true, true);
        assertEquals(Arrays.asList(new String[] { top, top + "/link", top + "/sub", top + "/with space", top + "/sub/f" }),
                files(attributes));
        Vector lines = lines(attributes);
        assertTrue(lines.contains(top + "/link\tlrwxrwxrwx\t0777\troot\troot\t3"));
        assertTrue(lines.contains(top + "/with space\t-rw-r--r--\t0644\troot\troot\t5"));
        assertTrue(lines.contains(top + "/sub/f\t-rw-r--r--\t0644\troot\troot\t3"));
        Vector except = new Vector();
        except.add(top + "/sub");
        // Excluding sub by its absolute path drops sub and its file but keeps link, which is
        // listed and not followed.
        assertEquals(Arrays.asList(new String[] { top, top + "/link", top + "/with space" }),
                files(UnixFile.getAttributesRecursiveExcept(root, except)));
        // under a link in the starting path, the whole tree is listed
        Shell.run(root, "mkdir -p sub/deep/er; touch sub/deep/er/g");
        // A link in the starting path is resolved, so the subtree under it is listed, while the
        // rows keep the link/ path.
        assertEquals(Arrays.asList(new String[] { top + "/link/deep", top + "/link/deep/er", top + "/link/deep/er/g" }),
                files(UnixFile.getAttributesRecursive(new File(root, "link/deep"))));
    }

    @Test
    public void readsTheAttributesOfOnePath() throws Exception {
        File root = folder.getRoot();
        // The hard link raises the file's link count to 2, and chown sets the owner and group that
        // are read back below.
        Shell.run(root, "mkdir dir; printf 1234567 > file; ln file hardlink; chmod 640 file; chown ftp:daemon file");
        UnixFile file = new UnixFile(new File(root, "file").getPath());
        assertEquals("ftp", file.owner());
        assertEquals("daemon", file.group());
        assertEquals("-rw-r-----", file.permissions());
        assertEquals("0640", file.permissionsOctal());
        assertEquals("file", file.filetype());
        assertEquals(2, file.hardlinks());
        assertEquals(7, file.size());
        UnixFile dir = new UnixFile(new File(root, "dir").getPath());
        assertEquals("dir", dir.filetype());
        // An empty directory also has two links: its name in the parent and its own '.'.
        assertEquals(2, dir.hardlinks());
        UnixFile device = new UnixFile("/dev/null");
        assertEquals("char", device.filetype());
        assertEquals("crw-rw-rw-", device.permissions());
        // The size reads -1 for the character device /dev/null.
        assertEquals(-1, device.size());
        UnixFile missing = new UnixFile(new File(root, "missing").getPath());
        // For a missing path, the readers return null instead of throwing.
        assertNull(missing.owner());
        assertNull(missing.permissions());
    }
}
