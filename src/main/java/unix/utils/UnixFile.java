package unix.utils;

import com.ibm.jac.LocalizedException;
import com.ibm.jac.utils.JL;
import com.ibm.log.Level;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

public class UnixFile {

    private static final boolean DEBUG = false;
    // Global Unix Commands
    private static final String UNIX_SHELL = "/bin/sh";
    private static final String UNIX_LOCALE = "LANG=C";
    private static final String LS_LOCATION = "/bin/ls";
    private static final String LS_FLAGS = "-ldA";
    private static final String LS_FLAGS_FILES = "-la";
    // Global Constants
    public static final String TYPE_UNKNOWN = "unknown";
    public static final String TYPE_SEMAPHORE = "sem";
    public static final String TYPE_SHARED_MEM = "shm";
    public static final String TYPE_FIFO = "pipe";
    public static final String TYPE_CHAR = "char";
    public static final String TYPE_DIRECTORY = "dir";
    public static final String TYPE_BLOCK = "block";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_HP_NET = "hp/net";
    public static final String TYPE_SYMLINK = "symlink";
    public static final String TYPE_SOCKET = "socket";
    public static final String TYPE_DOOR = "door";
    // Indices for the various values
    public static final int FILENAME = 0;
    public static final int PERMISSIONS_TEXT = 1;
    public static final int PERMISSIONS_OCTAL = 2;
    public static final int OWNER = 3;
    public static final int GROUP = 4;
    public static final int SIZE = 5;
    // File Location Constants
    private static final short LOCAL = 1;
    private static final short REMOTE = 2;
    private File file;
    // The modification time of the underlying file, stored when the
    // file attributes are first collected
    private long mod_time = -1;
    // Cache the text permissions
    private String text_perms = null;
    private String owner = null;
    private String group = null;
    // Cache the file size
    private long size = -1;
    private int hardlinks = -1;
    private String filetype = null;
    private String pathname = null;

    /**
     * Attributes are collected at construction only if the file exists; otherwise the fields keep
     * their unset values (-1 or null).
     */
    public UnixFile(String p) {
        pathname = p;
        file = new File(p);
        if (file.exists()) {
            getAttributes();
        }
    }

    public boolean exists() {
        return file.exists();
    }

    public File getFile() {
        return file;
    }

    public String owner() {
        refresh();
        return owner;
    }

    public String group() {
        refresh();
        return group;
    }

    public long size() {
        refresh();
        return size;
    }

    public int hardlinks() {
        refresh();
        return hardlinks;
    }

    /**
     * Any SecurityException from the File call is turned into HCVUU0000E carrying the absolute
     * path.
     */
    public long length() throws LocalizedException {
        try {
            return file.length();
        } catch (SecurityException e) {
            throw new LocalizedException("HCVUU0000E", "unix.utils.unixFileMessages", "A SecurityManager has denied read access to the file {0}.", new Object[] { file.getAbsolutePath() });
        }
    }

    public long lastModified() throws LocalizedException {
        try {
            return file.lastModified();
        } catch (SecurityException e) {
            throw new LocalizedException("HCVUU0000E", "unix.utils.unixFileMessages", "A SecurityManager has denied read access to the file {0}.", new Object[] { file.getAbsolutePath() });
        }
    }

    public String permissions() {
        // Unlike owner() and the others, this always reruns ls instead of checking the
        // modification time first.
        getAttributes();
        return text_perms;
    }

    public String permissionsOctal() throws Exception {
        getAttributes();
        // Throws HCVUU0001E or HCVUU0003E if the cached permission text is malformed; returns null
        // when none was collected.
        return getOctalPerms(text_perms);
    }

    public String filetype() {
        // filetype is derived from text_perms only on request, so refresh must run first to pick
        // up a changed file.
        refresh();
        getFileType();
        return filetype;
    }

    /*
     * Internal helper function
     */
    private void refresh() {
        try {
            // Reruns ls only when the modification time differs from the one cached; a file that
            // no longer exists reports 0, which differs from any cached time and triggers a reset
            // of the fields.
            if (file.lastModified() != mod_time) {
                getAttributes();
            }
        } catch (Exception ignore) {
        }
    }

    /*
     * Quotes a value for /bin/sh so that it is passed as one literal argument
     */
    private static String shellQuote(String value) {
        // Wraps the value in single quotes so /bin/sh expands nothing inside it; each embedded
        // quote becomes '\'' (close, escaped quote, reopen). Example: it's becomes 'it'\''s',
        // which the shell joins back into the single argument it's.
        return new StringBuffer().append("'").append(value.replace("'", "'\\''")).append("'").toString();
    }

    /*
     * Internal helper function to pull out the unix file attributes
     */
    private void getAttributes() {
        Process exec = null;
        BufferedReader bufReader = null;
        StringTokenizer st;
        String system_output = new String();
        // The previous mod_time is kept so a failed collection can restore it and the next refresh
        // tries again.
        long old_mod_time = mod_time;
        try {
            if (file.exists()) {
                String[] command = new String[3];
                command[0] = UNIX_SHELL;
                command[1] = "-c";
                command[2] = new StringBuffer().append(UNIX_LOCALE).append(" ").append(LS_LOCATION).append(" ").append(LS_FLAGS).append(" ").append(shellQuote(file.getAbsolutePath())).toString();
                exec = Runtime.getRuntime().exec(command, null);
                bufReader = new BufferedReader(new InputStreamReader(exec.getInputStream()));
                if ((system_output = bufReader.readLine()) != null) {
                    // Take the results of ls -ldA and
                    // parse out all the data.
                    st = new StringTokenizer(system_output);
                    // Fewer than four fields means no usable permission, link, owner and group
                    // columns; the exception is caught below and the previous values stay in
                    // place.
                    if (st.countTokens() < 4) {
                        throw new LocalizedException("HCVHC0006E", "com.ibm.jac.msg.CollectorMessages", "An error occurred running the {0} command.", new Object[] { LS_LOCATION });
                    } else {
                        // We should get permissions
                        text_perms = st.nextToken();
                        // We should get number of hard links
                        hardlinks = Integer.parseInt(st.nextToken());
                        // We should get owner
                        owner = st.nextToken();
                        // We should get group
                        group = st.nextToken();
                        // We should get the file size
                        String size_string = st.nextToken();
                        // Device files show "major, minor" here, so no byte size exists and size
                        // is set to -1.
                        if (!size_string.endsWith(",")) {
                            // Convert size from String to long
                            size = Long.parseLong(size_string);
                        } else {
                            // There is a possibility that the size will be
                            // presented in the following format:
                            // crw--w---- 1 oracle dba 239, 3 7 18:40 /dev/pts/3
                            // Where, 239 is the major number and 3 is the minor.
                            // If that is the case, just 'ignore' this field
                            size = -1;
                        }
                    }
                }
                // Wait for the exec to finish
                exec.waitFor();
            } else {
                text_perms = null;
                owner = null;
                group = null;
                hardlinks = -1;
                filetype = null;
                size = -1;
            }
            // Cache the mod time
            mod_time = file.lastModified();
        } catch (Exception e) {
            // Restoring the old time makes refresh retry on the next call instead of trusting
            // partly updated fields.
            mod_time = old_mod_time;
        } finally {
            // Clean up after ourselves
            try {
                if (bufReader != null) {
                    bufReader.close();
                }
                if (exec != null) {
                    exec.destroy();
                }
            } catch (Exception ex1) {
            }
        }
    }

    /**
     * Converts a 10-character ls mode string to four octal digits: special (setuid 4, setgid 2,
     * sticky 1), then owner, group and other. Example: "-rwsr-x--T" gives special 4+1=5, owner
     * 4+2+1=7, group 4+1=5, other 0, so "5750". Returns null for null input. The first character
     * (file type) is not checked, and characters after the tenth (such as an ACL marker) are
     * ignored.
     */
    public static String getOctalPerms(String text_perms) throws LocalizedException {
        // Check for nulls
        if (text_perms == null) {
            return null;
        }
        String results = new String();
        int special = 0;
        int user = 0;
        int group = 0;
        int other = 0;
        text_perms = text_perms.trim();
        // Trimmed input shorter than 10 characters is rejected before any charAt call, so indices
        // 1 to 9 are always present below.
        if (text_perms.length() < 10) {
            throw new LocalizedException("HCVUU0001E", "unix.utils.unixFileMessages", "The permission string specified, [{0}], is not the correct length.", new Object[] { text_perms });
        }
        // Get user permissions
        char user_r = text_perms.charAt(1);
        if (user_r == 'r') {
            user += 4;
        } else if (user_r != '-') {
            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "owner", "read", new Character(user_r) });
        }
        char user_w = text_perms.charAt(2);
        if (user_w == 'w') {
            user += 2;
        } else if (user_w != '-') {
            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "owner", "write", new Character(user_w) });
        }
        char user_x = text_perms.charAt(3);
        // Lowercase 's' means setuid with owner execute; uppercase 'S' means setuid without
        // execute, so only the special digit changes.
        if (user_x == 's') {
            special += 4;
            user += 1;
        } else if (user_x == 'S') { // see man chmod
            special += 4; // SetUID/SetGID w/o perm is odd
        } else if (user_x == 'x') {
            user += 1;
        } else if (user_x != '-') {
            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "owner", "execute", new Character(user_x) });
        }
        // Get group permissions
        char group_r = text_perms.charAt(4);
        if (group_r == 'r') {
            group += 4;
        } else if (group_r != '-') {
            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "group", "read", new Character(group_r) });
        }
        char group_w = text_perms.charAt(5);
        if (group_w == 'w') {
            group += 2;
        } else if (group_w != '-') {
            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "group", "write", new Character(group_w) });
        }
        char group_x = text_perms.charAt(6);
        if (group_x == 's') {
            special += 2;
            group += 1;
        } else if (group_x == 'S') { // see man chmod
            special += 2; // SetUID/SetGID w/o perm is odd
        } else if (group_x == 'l') {
            special += 2;
        } else if (group_x == 'x') {
            group += 1;
        } else if (group_x != '-') {
            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "group", "execute", new Character(group_x) });
        }
        // Get other permissions
        char other_r = text_perms.charAt(7);
        if (other_r == 'r') {
            other += 4;
        } else if (other_r != '-') {
            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "other", "read", new Character(other_r) });
        }
        char other_w = text_perms.charAt(8);
        if (other_w == 'w') {
            other += 2;
        } else if (other_w != '-') {
            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "other", "write", new Character(other_w) });
        }
        char other_x = text_perms.charAt(9);
        // 't' is sticky with other execute and 'T' is sticky without it, mirroring the s/S
        // handling above.
        if (other_x == 't') {
            special += 1;
            other += 1;
        } else if (other_x == 'T') { // see man chmod
            special += 1; // Sticky bit w/o execute is odd
        } else if (other_x == 'x') {
            other += 1;
        } else if (other_x != '-') {
            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "other", "execute", new Character(other_x) });
        }
        // Each digit is at most 7 (4+2+1), so every part is one character and the result is always
        // exactly four characters long.
        results = new StringBuffer().append(String.valueOf(special)).append(String.valueOf(user)).append(String.valueOf(group)).append(String.valueOf(other)).toString();
        return results;
    }

    /*
     * Compares the attributes of the file to the pattern strings.
     *
     * Within each pattern list the entries are ORed (or NOTed when '!' is used),
     * and the three results are then ORed together.
     * (a,b,c) OR the permissions match
     * (d,e,f) OR the owners match
     * (g,h) OR the groups match
     */
    private static boolean fileAttributeMatch(Object[] attrs, String permspattern, String ownerpattern, String grouppattern) throws LocalizedException {
        // Local variables
        boolean match = false;
        // If the perms is not null, see if the file attributes match one of
        // the strings in the permspattern variable.
        if (!match) {
            if (permspattern != null) {
                // Get rid of the commas and break up the string
                Vector vect = new Vector();
                StringTokenizer st = new StringTokenizer(permspattern, ",", false);
                boolean negative = false;
                // Store the String in a vector to make searching a little
                // easier.
                while (st.hasMoreTokens()) {
                    String data = st.nextToken().trim();
                    String copy;
                    // negative stays true once any entry has '!', even if later entries do not, so
                    // one '!' entry changes how the whole list is read.
                    if (data.startsWith("!")) {
                        copy = data.substring(1);
                        negative = true;
                    } else {
                        copy = data;
                    }
                    // Check - if copy is not 10 characters long then
                    // we will not know how to interpret it
                    if (copy.length() != 10) {
                        throw new LocalizedException("HCVUU0001E", "unix.utils.unixFileMessages", "The permission string specified, [{0}], is not the correct length.", new Object[] { data });
                    } else {
                        // Check the first character
                        char tmp = copy.charAt(0);
                        // - regular file, d directory, l symbolic link, p FIFO, b block special,
                        // c character special, m shared memory - See man 5 inode
                        String check = new String("-d/l@cbmsp|=nD>?");
                        if (check.indexOf(tmp) == -1) {
                            throw new LocalizedException("HCVUU0002E", "unix.utils.unixFileMessages", "The value specified in the permission string for the file type, [{0}], is not valid.", new Object[] { new Character(tmp) });
                        }
                        // Now check the remaining 9 characters
                        tmp = copy.charAt(1);
                        // '?' is accepted in every position and matches any character in the
                        // comparison loop below.
                        if ((tmp != '-') && (tmp != 'r') && (tmp != '?')) {
                            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "owner", "read", new Character(tmp) });
                        }
                        // Write
                        tmp = copy.charAt(2);

                        if ((tmp != '-') && (tmp != 'w') && (tmp != '?')) {
                            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "owner", "write", new Character(tmp) });
                        }
                        // Execute or suid/sgid
                        tmp = copy.charAt(3);
                        if ((tmp != '-') && (tmp != 'x') && (tmp != 's') && (tmp != 'S') && (tmp != '?')) {
                            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "owner", "execute", new Character(tmp) });
                        }
                        // --- Group ---
                        // Read
                        tmp = copy.charAt(4);
                        if ((tmp != '-') && (tmp != 'r') && (tmp != '?')) {
                            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "group", "read", new Character(tmp) });
                        }
                        // Write
                        tmp = copy.charAt(5);
                        if ((tmp != '-') && (tmp != 'w') && (tmp != '?')) {
                            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "group", "write", new Character(tmp) });
                        }
                        // Execute, or suid/sgid, or mandatory locking
                        tmp = copy.charAt(6);
                        if ((tmp != '-') && (tmp != 'x') && (tmp != 's') && (tmp != 'S') && (tmp != '?') && (tmp != 'l')) {
                            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "group", "execute", new Character(tmp) });
                        }
                        // --- Others ---
                        // Read
                        tmp = copy.charAt(7);
                        if ((tmp != '-') && (tmp != 'r') && (tmp != '?')) {
                            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "other", "read", new Character(tmp) });
                        }
                        // Write
                        tmp = copy.charAt(8);
                        if ((tmp != '-') && (tmp != 'w') && (tmp != '?')) {
                            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "other", "write", new Character(tmp) });
                        }
                        // Execute, or sticky bit
                        tmp = copy.charAt(9);
                        if ((tmp != '-') && (tmp != 'x') && (tmp != 't') && (tmp != 'T') && (tmp != '?')) {
                            throw new LocalizedException("HCVUU0003E", "unix.utils.unixFileMessages", "The file attribute specified for {0}  {1} is not valid. The unrecognized value is: [{2}].", new Object[] { "other", "execute", new Character(tmp) });
                        } else {
                            // The stored entry keeps its leading '!', which the match loop uses to
                            // pick tested entries in negative mode.
                            vect.add(data);
                        }
                    }
                }
                // Now do the match, and if negative, invert the match result
                match = false;
                for (int index = 0; index < vect.size(); index++) {
                    String orig = (String) vect.elementAt(index);
                    String valid_perm;
                    if (orig.startsWith("!")) {
                        valid_perm = orig.substring(1);
                    } else {
                        if (negative) {
                            // If we are in a negative match situation
                            // and this value does not start with ! then
                            // we are not going to test it. So continue to
                            // the next item in the list.  If the item did
                            // start with an '!', then skip this 'if'.
                            continue;
                        }
                        valid_perm = orig;
                    }
                    int index2 = 0;
                    // Pattern and actual mode are compared position by position. A full pass with
                    // every character equal or '?' counts as a match. Example: "-rw?------"
                    // matches both "-rw-------" and "-rwx------".
                    for (index2 = 0; index2 < valid_perm.length(); index2++) {
                        char valid_char = valid_perm.charAt(index2);
                        char actual_char = ((String) attrs[PERMISSIONS_TEXT]).charAt(index2);
                        if (valid_char != actual_char && valid_char != '?') { // '?' is the wildcard
                            break;
                        }
                    }
                    // If we made it through the whole string, then everything matched
                    // just exit out of the loop.
                    if (index2 == valid_perm.length()) {
                        match = true;
                        break;
                    }
                }
                // Invert the result if we should.
                if (negative) {
                    if (match) {
                        match = false;
                    } else {
                        match = true;
                    }
                }
            }
        }
        // If the owner is not null, see if the file attributes match one of
        // the strings in the ownerpattern variable.
        if (!match) {
            if (ownerpattern != null) {
                // Get rid of the commas and break up the string
                Vector vect = new Vector();
                StringTokenizer st = new StringTokenizer(ownerpattern, ",", false);
                boolean negative = false;
                // Store the String in a vector to make searching a little
                // easier.
                while (st.hasMoreTokens()) {
                    String data = st.nextToken().trim();
                    // Unlike the permission list, owner and group entries are not validated; any
                    // text is an exact, case-sensitive name comparison.
                    if (!negative && data.startsWith("!")) {
                        negative = true;
                    }
                    vect.add(data);
                }
                match = false;
                for (int index = 0; index < vect.size(); index++) {
                    String orig = (String) vect.elementAt(index);
                    String valid_perm;
                    if (orig.startsWith("!")) {
                        valid_perm = orig.substring(1);
                    } else {
                        if (negative) {
                            // If we are in a negative match situation
                            // and this value does not start with ! then
                            // we are not going to test it. So continue to
                            // the next item in the list.  If the item did
                            // start with an '!', then skip this 'if'.
                            continue;
                        }
                        valid_perm = orig;
                    }
                    // attrs[OWNER] is the name printed by ls, so a numeric uid appears here only
                    // when ls printed the number.
                    if (attrs[OWNER].equals(valid_perm)) {
                        match = true;
                        break;
                    }
                }
                // Invert the result if we should.
                if (negative) {
                    if (match) {
                        match = false;
                    } else {
                        match = true;
                    }
                }
            }
        }
        // If the group is not null, see if the file attributes match one of
        // the strings in the grouppattern variable.
        if (!match) {
            if (grouppattern != null) {
                // Get rid of the commas and break up the string
                Vector vect = new Vector();
                StringTokenizer st = new StringTokenizer(grouppattern, ",", false);
                boolean negative = false;
                // Store the String in a vector to make searching a little
                // easier.
                while (st.hasMoreTokens()) {
                    String data = st.nextToken().trim();
                    if (!negative && data.startsWith("!")) {
                        negative = true;
                    }
                    vect.add(data);
                }
                match = false;
                for (int index = 0; index < vect.size(); index++) {
                    String orig = (String) vect.elementAt(index);
                    String valid_perm;
                    if (orig.startsWith("!")) {
                        valid_perm = orig.substring(1);
                    } else {
                        if (negative) {
                            // If we are in a negative match situation
                            // and this value does not start with ! then
                            // we are not going to test it. So continue to
                            // the next item in the list.  If the item did
                            // start with an '!', then skip this 'if'.
                            continue;
                        }
                        valid_perm = orig;
                    }
                    if (attrs[GROUP].equals(valid_perm)) {
                        match = true;
                        break;
                    }
                }
                // Invert the result if we should.
                if (negative) {
                    if (match) {
                        match = false;
                    } else {
                        match = true;
                    }
                }
            }
        }
        // Return our result
        if (match) {
            return true;
        } else {
            return false;
        }
    }

    //	 Method: getAttributes
    //	  Input: File object to collect attributes on
    //	 Output: A object array - all elements are String objects
    //		 [0] - Filename - full path
    //		 [1] - Permissions - text
    //		 [2] - Permissions - octal
    //		 [3] - Owner
    //		 [4] - Group
    //		 [5] - Size (in bytes)
    //	  Note: [5] (size) is being excluded
    public static Object[] getAttributes(File file) throws Exception {
        return getAttributesInternal(file, null, null, null, false, true, true);
    }

    //	 Method: getAttributes
    //	  Input: File object to collect attributes on
    //		 Permission to filter on
    //		 Owner to filter on
    //		 Group to filter on
    //	 Output: A object array - all elements are String objects
    //		 [0] - Filename - full path
    //		 [1] - Permissions - text
    //		 [2] - Permissions - octal
    //		 [3] - Owner
    //		 [4] - Group
    public static Object[] getAttributes(File file, String permissionspattern, String ownerpattern, String grouppattern, boolean local_enabled, boolean remote_enabled) throws Exception {
        return getAttributesInternal(file, permissionspattern, ownerpattern, grouppattern, false, local_enabled, remote_enabled);
    }

    //	 Method: getAttributes
    //	  Input: File object to collect attributes on
    //		 Permission to filter on
    //		 Owner to filter on
    //		 Group to filter on
    //	 Output: A object array
    //		 [0] - Filename - full path
    //		 [1] - Permissions - text
    //		 [2] - Permissions - octal
    //		 [3] - Owner
    //		 [4] - Group
    //		 [5] - File Size
    public static Object[] getAttributesWithSize(File file, String permissionspattern, String ownerpattern, String grouppattern, boolean local_enabled, boolean remote_enabled) throws Exception {
        return getAttributesInternal(file, permissionspattern, ownerpattern, grouppattern, true, local_enabled, remote_enabled);
    }

    /**
     * Runs ls -ldA on the path itself (-d lists a directory, not its contents) and returns the
     * filename, permission text, octal permissions, owner, group and, when include_size is true,
     * the size. Returns null if file is null, missing, ignored because of its filesystem, or
     * rejected by the patterns. A non-zero exit of ls is only logged; whatever was parsed is still
     * returned.
     */
    private static Object[] getAttributesInternal(File file, String permissionspattern, String ownerpattern, String grouppattern, boolean include_size, boolean local_enabled, boolean remote_enabled) throws Exception {
        Process exec = null;
        BufferedReader lsReader = null;
        StringTokenizer st;
        String system_output = new String();
        Object attrs[] = null;
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            return null;
        }
        try {
            // Check to see if we should be skipping this file
            if (local_enabled && remote_enabled) {
                // Do nothing - we are looking at both remote and local filesystems
            } else {
                // Check the filesystem
                if (shouldIgnoreFile(file, getMountedRemoteFileSystems(), local_enabled, remote_enabled)) {
                    // attrs is still null here, so an ignored file yields null, the same as a
                    // missing file.
                    return attrs;
                }
            }
            String[] command = new String[3];
            command[0] = UNIX_SHELL;
            command[1] = "-c";
            // LANG=C keeps the ls columns and date format independent of the user's locale, which
            // the fixed token positions below rely on.
            command[2] = new StringBuffer().append(UNIX_LOCALE).append(" ").append(LS_LOCATION).append(" ").append(LS_FLAGS).append(" ").append(shellQuote(file.getAbsolutePath())).toString();
            exec = Runtime.getRuntime().exec(command, null);
            lsReader = new BufferedReader(new InputStreamReader(exec.getInputStream()));
            // If ls prints nothing, attrs remains null; with patterns set, that null is passed on
            // to fileAttributeMatch.
            if ((system_output = lsReader.readLine()) != null) {
                // Take the results of ls -ldA and
                // parse out all the data.
                if (include_size) {
                    attrs = new Object[6];
                } else {
                    attrs = new Object[5];
                }
                st = new StringTokenizer(system_output);
                // We should know the path, we added it
                attrs[FILENAME] = file.getAbsolutePath();
                // We should get permissions
                attrs[PERMISSIONS_TEXT] = st.nextToken();
                // Convert perms to octal
                attrs[PERMISSIONS_OCTAL] = getOctalPerms(((String) attrs[PERMISSIONS_TEXT]));
                // We should get number of hard links
                st.nextToken();
                // We should get owner
                attrs[OWNER] = st.nextToken();
                // We should get the group
                attrs[GROUP] = st.nextToken();
                if (include_size) {
                    String size_string = st.nextToken();
                    // For device files ls prints "major, minor" instead of a size, and the major
                    // number ends with a comma; no size exists then, so SIZE is null.
                    if (!size_string.endsWith(",")) {
                        // We might now have the size
                        attrs[SIZE] = new Long(size_string);
                    } else {
                        // There is a possibility that the size will be
                        // presented in the following format:
                        // crw--w---- 1 oracle dba 239, 3 7 18:40 /dev/pts/3
                        // Where, 239 is the major number and 3 is the minor.
                        // If that is the case, just 'ignore' this field
                        attrs[SIZE] = null;
                    }
                }
            }
            int rc = exec.waitFor();
            if (rc != 0) {
                logMessage("HCVUU0005W", "unix.utils.unixFileMessages", "Unable to run the {0} command.", new Object[] { LS_LOCATION });
            }
        } finally {
            // Clean up after ourselves
            if (lsReader != null) {
                lsReader.close();
            }
            if (exec != null) {
                exec.destroy();
            }
        }
        // Filter on permissions, if that is what this option is set to
        if (permissionspattern != null || ownerpattern != null || grouppattern != null) {
            if (fileAttributeMatch(attrs, permissionspattern, ownerpattern, grouppattern)) {
                return attrs;
            } else {
                return null;
            }
        } else {
            return attrs;
        }
    }

    //	 Method: getAttributesRecursive
    //	  Input: File object to collect attributes on
    //	 Output: A vector of object array - all elements are String objects
    //		 [0] - Filename - full path
    //		 [1] - Permissions - text
    //		 [2] - Permissions - octal
    //		 [3] - Owner
    //		 [4] - Group
    //		 [5] - File Size (Only if the file size column is in the output)
    //
    //  Note: [5] (size) is being excluded
    public static Vector getAttributesRecursive(File file) throws Exception {
        return getAttributesRecursiveInternal(file, null, null, null, false, true, true);
    }

    //	 Method: getAttributesRecursive
    //	  Input: File object to collect attributes on
    //	 Output: A vector of object array - all elements are String objects
    //		 [0] - Filename - full path
    //		 [1] - Permissions - text
    //		 [2] - Permissions - octal
    //		 [3] - Owner
    //		 [4] - Group
    public static Vector getAttributesRecursive(File file, String permissionspattern, String ownerpattern, String grouppattern, boolean local_enabled, boolean remote_enabled) throws Exception {
        return getAttributesRecursiveInternal(file, permissionspattern, ownerpattern, grouppattern, false, local_enabled, remote_enabled);
    }

    //	 Method: getAttributesWithSizeRecursive
    //	  Input: File object to collect attributes on
    //	 Output: A vector of object array
    //		 [0] - Filename - full path
    //		 [1] - Permissions - text
    //		 [2] - Permissions - octal
    //		 [3] - Owner
    //		 [4] - Group
    //		 [5] - File Size (Only if the file size column is in the output)
    public static Vector getAttributesWithSizeRecursive(File file, String permissionspattern, String ownerpattern, String grouppattern, boolean local_enabled, boolean remote_enabled) throws Exception {
        return getAttributesRecursiveInternal(file, permissionspattern, ownerpattern, grouppattern, true, local_enabled, remote_enabled);
    }

    /**
     * Delegates with no exclusion list; all recursive variants share one ls run over every
     * collected directory.
     */
    private static Vector getAttributesRecursiveInternal(File file, String permissionspattern, String ownerpattern, String grouppattern, boolean include_size, boolean local_enabled, boolean remote_enabled) throws Exception {
        return (getAttributesRecursiveExceptInternal(file, null, permissionspattern, ownerpattern, grouppattern, include_size, local_enabled, remote_enabled));
    }

    //	 Method: getAttributesRecursiveExcept
    //     Input: File object to collect attributes on
    //            Vector of files to SKIP
    //	 Output: A vector of object array - all elements are String objects
    //		 [0] - Filename - full path
    //		 [1] - Permissions - text
    //		 [2] - Permissions - octal
    //		 [3] - Owner
    //		 [4] - Group
    public static Vector getAttributesRecursiveExcept(File file, Vector exceptFiles) throws Exception {
        return getAttributesRecursiveExceptInternal(file, exceptFiles, null, null, null, false, true, true);
    }

    //	 Method: getAttributesRecursiveExcept
    //     Input: File object to collect attributes on
    //            Vector of files to SKIP
    //            Permission to filter on
    //            Owner to filter on
    //            Group to filter on
    //	 Output: A vector of object array - all elements are String objects
    //		 [0] - Filename - full path
    //		 [1] - Permissions - text
    //		 [2] - Permissions - octal
    //		 [3] - Owner
    //		 [4] - Group
    public static Vector getAttributesRecursiveExcept(File file, Vector exceptFiles, String permissionspattern, String ownerpattern, String grouppattern, boolean local_enabled, boolean remote_enabled) throws Exception {
        return getAttributesRecursiveExceptInternal(file, exceptFiles, permissionspattern, ownerpattern, grouppattern, false, local_enabled, remote_enabled);
    }

    //	 Method: getAttributesWithSizeRecursiveExcept
    //     Input: File object to collect attributes on
    //            Vector of files to SKIP
    //            Permission to filter on
    //            Owner to filter on
    //            Group to filter on
    //	 Output: A vector of object array
    //		 [0] - Filename - full path
    //		 [1] - Permissions - text
    //		 [2] - Permissions - octal
    //		 [3] - Owner
    //		 [4] - Group
    //		 [5] - File Size (Only if the file size column is in the output)
    public static Vector getAttributesWithSizeRecursiveExcept(File file, Vector exceptFiles, String permissionspattern, String ownerpattern, String grouppattern, boolean local_enabled, boolean remote_enabled) throws Exception {
        return getAttributesRecursiveExceptInternal(file, exceptFiles, permissionspattern, ownerpattern, grouppattern, true, local_enabled, remote_enabled);
    }

    /**
     * Lists every directory under file with one ls -la call and returns one attribute array per
     * entry. Returns null if file is null, missing or not a directory, and an empty vector when
     * the top is ignored by filesystem or no directory qualifies. exceptFiles holds absolute
     * paths; a directory is left out of the ls arguments when it equals an entry or lies under
     * entry + "/". Example: with exception "/opt/app", "/opt/app/lib" is skipped but "/opt/apples"
     * is not.
     */
    private static Vector getAttributesRecursiveExceptInternal(File file, Vector exceptFiles, String permissionspattern, String ownerpattern, String grouppattern, boolean include_size, boolean local_enabled, boolean remote_enabled) throws Exception {
        Process exec = null;
        BufferedReader lsReader = null;
        StringTokenizer st;
        String tmp;
        String system_output = new String();
        Vector results = new Vector();
        String[] remoteMountedFileSystems = null;
        if ((file == null) || (!file.exists()) || (!file.isDirectory())) {
            return null;
        }
        try {
            // Check to see if we should be skipping this file
            boolean ignoreFile = false;
            if (local_enabled && remote_enabled) {
                // Do nothing - we are processing both.
            } else {
                // Check to see if this file is on a remote or local filesystem,
                // and skip if needed.
                remoteMountedFileSystems = getMountedRemoteFileSystems();
                // The top directory itself is only checked when remote processing is disabled
                if (!remote_enabled) {
                    ignoreFile = shouldIgnoreFile(file, remoteMountedFileSystems, local_enabled, remote_enabled);
                }
                if (ignoreFile) {
                    return results;
                }
            }
            // Walk each and every directory under this directory,
            // we need these lists to do that
            LinkedList theFiles = new LinkedList();
            // getValidFiles fills theFiles with absolute directory paths, and occasionally remote
            // plain files, in depth-first order.
            getValidFiles(file, remoteMountedFileSystems, local_enabled, remote_enabled, theFiles);
            StringBuffer file_list = new StringBuffer();
            if (theFiles.size() == 0) {
                return results;
            }
            // With only one directory listed, ls prints no directory header,
            // so that directory is used as the prefix of every entry
            String topdir = null;
            // ls prints "dir:" headers only when given more than one argument, so with a single
            // directory every entry is prefixed with that directory instead.
            if (theFiles.size() == 1) {
                topdir = (String) theFiles.getFirst();
            }
            for (int index = 0; index < theFiles.size(); index++) {
                boolean skipFile = false;
                String todo_dir = (String) theFiles.get(index);
                if (exceptFiles != null) {
                    for (int indexExcept = 0; indexExcept < exceptFiles.size(); indexExcept++) {
                        if ((todo_dir.startsWith(new StringBuffer().append(exceptFiles.get(indexExcept)).append("/").toString())) || (todo_dir.equals(exceptFiles.get(indexExcept)))) {
                            skipFile = true;
                            break;
                        }
                    }
                }
                if (!skipFile) {
                    // Each path is quoted separately so names with spaces or shell characters
                    // reach ls as single arguments.
                    file_list.append(shellQuote(todo_dir)).append(" ");
                }
            }
            // Every directory is excepted: nothing is left to list
            if (file_list.length() == 0) {
                return results;
            }
            String[] command = new String[3];
            command[0] = UNIX_SHELL;
            command[1] = "-c";
            // -a includes hidden entries plus "." and "..", which the name handling below uses or
            // skips.
            command[2] = new StringBuffer().append(UNIX_LOCALE).append(" ").append(LS_LOCATION).append(" ").append(LS_FLAGS_FILES).append(" ").append(file_list.toString().trim()).toString();
            // Errors are not read, so they are discarded rather than left to fill their pipe and
            // stop ls
            exec = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            lsReader = new BufferedReader(new InputStreamReader(exec.getInputStream()));
            String currentDir = new String();
            String tmpDir = new String();
            // Process the output of ls -la
            while ((system_output = lsReader.readLine()) != null) {
                if (system_output.length() == 0) {
                    continue;
                }
                // See if this is a new directory header in the listing
                if (system_output.charAt(0) == File.separatorChar) {
                    tmp = system_output.substring(0, system_output.length() - 1);
                    currentDir = new StringBuffer().append(tmp).append(File.separatorChar).toString();
                    continue;
                }
                // Ignore this line for this listing
                if (system_output.startsWith("total")) {
                    continue;
                }
                // Ok this concludes all the special case filters, lets
                // parse out the data and see if it matches.
                st = new StringTokenizer(system_output);
                Object attrs[] = null;
                String tmpData = null;
                if (include_size) {
                    attrs = new Object[6];
                } else {
                    attrs = new Object[5];
                }
                // Deal with the top dir
                if (currentDir.length() == 0) {
                    currentDir = new String(file.getAbsolutePath());
                    if (currentDir.charAt(currentDir.length() - 1) != File.separatorChar) {
                        currentDir = new StringBuffer().append(currentDir).append(File.separatorChar).toString();
                    }
                }
                // Use the single topdir as the prefix if there is one
                if (topdir != null) {
                    currentDir = new StringBuffer().append(topdir).append(File.separatorChar).toString();
                }
                // We should get permissions
                attrs[PERMISSIONS_TEXT] = st.nextToken();
                // Convert perms to octal
                attrs[PERMISSIONS_OCTAL] = getOctalPerms(((String) attrs[PERMISSIONS_TEXT]));
                // We should get number of hard links
                st.nextToken();
                // We should get owner
                attrs[OWNER] = st.nextToken();
                // We should get the group
                attrs[GROUP] = st.nextToken();
                // Token five is either the size or a device major number ending with a comma.
                tmpData = st.nextToken();
                if (!tmpData.endsWith(",")) {
                    // We might now have the size
                    if (include_size) {
                        attrs[SIZE] = new Long(tmpData);
                    }
                } else {
                    // There is a possibility that the size will be
                    // presented in the following format:
                    // crw--w---- 1 oracle dba 239, 3 7 18:40 /dev/pts/3
                    // Where, 239 is the major number and 3 is the minor.
                    // If that is the case, just 'ignore' this field, and skip
                    // the next token.  The next token should be a number
                    st.nextToken();
                    if (include_size) {
                        attrs[SIZE] = null;
                    }
                }
                //  Last Modify Time...
                st.nextToken();
                st.nextToken();
                st.nextToken();
                // Name of file, could be multiple entries....
                // First entry
                tmpData = st.nextToken();
                while (st.hasMoreTokens()) {
                    tmpData = new StringBuffer().append(tmpData).append(st.nextToken("\n\r")).toString();
                    // For symlinks ls appends " -> target"; the target part is cut so FILENAME is
                    // the link itself.
                    if (tmpData.indexOf(" ->") != -1) {
                        tmpData = tmpData.substring(0, tmpData.indexOf(" ->"));
                    }
                }
                // Should full path be constructed??
                boolean fullPathNeeded = true;
                // Is it already a full path?
                if (tmpData.startsWith(currentDir)) {
                    fullPathNeeded = false;
                }
                // Is it a file rooted from system root? If so don't make it relative
                if (tmpData.startsWith("/")) {
                    fullPathNeeded = false;
                }
                if (fullPathNeeded) {
                    // "." is the directory itself and is reported once under its own path without
                    // the trailing separator; tmpDir tracks the last reported directory so a
                    // repeat "." for the same or a deeper prefix of it is not added again.
                    if (tmpData.equals(".")) {
                        // A directory listing, skip it if we've already done this one
                        if ((tmpDir.length() > 0) && (currentDir.startsWith(tmpDir))) {
                            continue;
                        }
                        // Else store the current dir before stripping and storing it...
                        tmpDir = currentDir;
                        attrs[FILENAME] = currentDir.substring(0, currentDir.length() - 1);
                    } else if (tmpData.equals("..")) {
                        // Parent dir, skip it
                        continue;
                    } else {
                        attrs[FILENAME] = new StringBuffer().append(currentDir).append(tmpData).toString();
                    }
                } else {
                    attrs[FILENAME] = tmpData;
                }
                // Every entry is checked again by location because a directory's contents can
                // include mount points of the other kind.
                if (!(local_enabled && remote_enabled)) {  // We should ignore this file if it is on a local or remote filesystem
                    File thisFile = new File(((String) attrs[FILENAME]));
                    ignoreFile = shouldIgnoreFile(thisFile, remoteMountedFileSystems, local_enabled, remote_enabled);
                    if (ignoreFile) {
                        // Don't add this file to the results
                        continue;
                    }
                }
                //  check to see if this is an exclude
                if (exceptFiles != null) {
                    // we should skip if a match is found on a directory or link
                    char tmpType = ((String) attrs[PERMISSIONS_TEXT]).charAt(0);
                    if ((tmpType == 'd') || (tmpType == '/') || (tmpType == 'l') || (tmpType == '@')) {
                        boolean match_found = false;
                        for (int index = 0; index < exceptFiles.size(); index++) {
                            if (((String) attrs[FILENAME]).equals(exceptFiles.get(index))) {
                                match_found = true;
                                break;
                            }
                        }
                        if (match_found) {
                            continue;
                        }
                    }
                }
                if (permissionspattern != null || ownerpattern != null || grouppattern != null) {
                    if (fileAttributeMatch(attrs, permissionspattern, ownerpattern, grouppattern)) {
                        // Add attrs to the vector
                        results.add(attrs);
                    }
                } else {
                    // Add attrs to the vector
                    results.add(attrs);
                }
            }
            // Output is read fully before waitFor, so ls never blocks on a full pipe; a non-zero
            // exit is logged but collected results are still returned.
            int rc = exec.waitFor();
            if (rc != 0) {
                logMessage("HCVUU0005W", "unix.utils.unixFileMessages", "Unable to run the {0} command.", new Object[] { LS_LOCATION });
            }
        } finally {
            // Clean up after ourselves
            if (lsReader != null) {
                lsReader.close();
            }
            if (exec != null) {
                exec.destroy();
            }
        }
        return results;
    }

    /**
     * Maps the first character of text_perms to one of the TYPE_ constants; the letters cover
     * Linux, AIX and HP-UX ls. Null or empty text_perms gives null, and unlisted characters give
     * "unknown".
     */
    private void getFileType() {
        String data = null;
        if ((text_perms == null) || (text_perms.length() == 0)) {
            data = null;
        } else {
            switch (text_perms.charAt(0)) {
            case '-'://regular file
                data = TYPE_FILE;
                break;
            case 'd'://directory
            case '/': // HP-UX: directory
                data = TYPE_DIRECTORY;
                break;
            case 'l'://symlink
            case '@'://HP-UX: symlink
                data = TYPE_SYMLINK;
                break;
            case 's'://semaphore
                data = TYPE_SEMAPHORE;
                break;
            case 'm'://shared mem
                data = TYPE_SHARED_MEM;
                break;
            case 'p'://named pipe
            case '|'://HP-UX: named pipe
                data = TYPE_FIFO;
                break;
            case 'c'://char special
                data = TYPE_CHAR;
                break;
            case 'b'://block special
                data = TYPE_BLOCK;
                break;
            case 'n'://network special
                data = TYPE_HP_NET;
                break;
            case '>'://HP-UX Door
            case 'D'://AIX Door
                data = TYPE_DOOR;
                break;
            case '='://AIX - socket
                data = TYPE_SOCKET;
                break;
            default://unknown
                data = TYPE_UNKNOWN;
            }
        }
        filetype = data;
    }

    // Input: None
    // Output: None
    //    Use: This method cleans out the internal data structures
    //         if we are at least 30 minutes old.
    private static final long FS_CHECK_INTERVAL = 1800000;             // 60,000 * 30 Minutes
    private static Vector allRemoteFileSystems = null;
    private static long last_time_fs_checked = 0;
    /**
     * Clears the cached remote filesystem list once the interval has passed, or on the first call,
     * so the next lookup reruns mount. The static fields are not synchronized.
     */
    public static final void CheckMountedFileSystems() {
        long now = System.currentTimeMillis();
        // Check that we are at least the time interval, or we have never check before
        if (((now - last_time_fs_checked) >= FS_CHECK_INTERVAL) || (last_time_fs_checked == 0)) {
            // Check interval has expired, we need to re-gather the list
            allRemoteFileSystems = null;
            // Update the last call to gather
            last_time_fs_checked = now;
        }
    }

    // Input: None
    // Output: List of filesystems that get listed as mounted and are NOT
    //         local filesystems.
    static final public String[] getMountedRemoteFileSystems() throws LocalizedException, Exception {
        // Check to see if the check interval has expired
        CheckMountedFileSystems();
        // If we dont have the data, lets get it
        if (allRemoteFileSystems == null) {
            getInternalMountedRemoteFileSystems();
        }
        // The cached Vector is copied into a new array on every call, so callers cannot change the
        // cache through the result.
        String[] results = new String[allRemoteFileSystems.size()];
        for (int index = 0; index < allRemoteFileSystems.size(); index++) {
            results[index] = (String) allRemoteFileSystems.elementAt(index);
        }
        return results;
    }

    // Input: None
    // Output: None
    //  Usage: Called from getMountedRemoteFileSystems() when they value hasn't
    //         been set yet.
    static final public void getInternalMountedRemoteFileSystems() throws LocalizedException, Exception {
        // Get the filesystems in a separate thread so that a hung
        // mount command can be timed out.
        MountedFileSystemsThread mfst = new MountedFileSystemsThread();
        mfst.start();
        // Wait for the thread to finish before leaving.
        try {
            // Wait 10 seconds, then interrupt the thread
            mfst.join(10000);
            // After the timeout the thread is interrupted and joined for one more second: the
            // interrupt ends a wait for mount, but not a read of its output.
            if (mfst.isAlive()) {
                // We never finished our mount, interrupt it
                mfst.interrupt();
                mfst.join(1000);
            }
        } catch (Exception e) {
            throw new LocalizedException("HCVUU0006E", "unix.utils.unixFileMessages", "An error occurred attempting to retrieve mounted filesystems.");
        }
        // If we had an exception, or mount has not ended, report it.
        if (mfst.hadException() != null || mfst.isAlive()) {
            throw new LocalizedException("HCVUU0006E", "unix.utils.unixFileMessages", "An error occurred attempting to retrieve mounted filesystems.");
        }
        // Now get the filesystems the thread found
        if (allRemoteFileSystems == null) {
            allRemoteFileSystems = mfst.getFileSystems();
        }
    }

    /**
     * Collects the mount points of remote filesystems. Exceptions are stored through a
     * synchronized accessor so the waiting thread can read them after join.
     */
    static class MountedFileSystemsThread extends Thread {

        private static final String UNIX_SHELL = "/bin/sh";
        private static final String UNIX_LOCALE = "LANG=C";
        private Vector remoteFileSystems = new Vector();
        private Exception exception = null;
        private String os_name = System.getProperty("os.name");

        public Exception hadException() {
            return (exceptionAccessor(null));
        }

        /**
         * A non-null argument records the exception; null only reads it. A later exception
         * replaces an earlier one.
         */
        private synchronized Exception exceptionAccessor(Exception e) {
            if (e != null) {
                exception = e;
            }
            return exception;
        }

        public Vector getFileSystems() {
            return remoteFileSystems;
        }

        private synchronized void addFileSystems(String entry) {
            remoteFileSystems.addElement(entry);
        }

        public void run() {
            Process exec = null;
            String mount_command = "mount -v";
            // mount -v works differently on AIX, lets check for it
            if (os_name.equalsIgnoreCase("AIX")) {
                mount_command = "mount";
            }
            String[] command = new String[3];
            command[0] = UNIX_SHELL;
            command[1] = "-c";
            command[2] = new StringBuffer().append(UNIX_LOCALE).append(" ").append(mount_command).toString();
            // Run the mount command to see what is mounted.
            BufferedReader mountReader = null;
            try {
                exec = Runtime.getRuntime().exec(command, null);
                mountReader = new BufferedReader(new InputStreamReader(exec.getInputStream()));
                String system_output;
                if (os_name.equalsIgnoreCase("AIX")) {
                    // Skip the two header lines
                    system_output = mountReader.readLine();
                    system_output = mountReader.readLine();
                    while ((system_output = mountReader.readLine()) != null) {
                        if (((system_output.trim()).equals(""))) {
                            // Skip this line
                            continue;
                        }
                        StringTokenizer tok = new StringTokenizer(system_output, " \t\n\r\f");
                        // Local file systems start with '/', anything else
                        // names a remote node.
                        String node = tok.nextToken().trim();
                        // AFS and DFS lines have their mount point right after the first column,
                        // so only one token is read.
                        if (node.startsWith("AFS") || node.startsWith("DFS")) {
                            // Take the next column as the mounted over value
                            String mountedOver = tok.nextToken();
                            // new File(...).toString() normalizes the path form so the prefix
                            // checks in shouldIgnoreFile compare like with like.
                            addFileSystems(new File(mountedOver).toString());
                        } else {
                            // On AIX a first column that is not an absolute device path names a
                            // remote node; the mounted column is skipped and mounted-over is kept.
                            if (!node.startsWith("/")) {
                                tok.nextToken();
                                String mountedOver = tok.nextToken();
                                // Add this file system to the vector
                                addFileSystems(new File(mountedOver).toString());
                            }
                        }
                    }
                } else {
                    while ((system_output = mountReader.readLine()) != null) {
                        system_output = system_output.trim();
                        // Break up the line into tokens
                        StringTokenizer tok = new StringTokenizer(system_output, " \t\n\r\f");
                        // Only remote devices (host:/path, //host, AFS, DFS) are kept
                        String node = tok.nextToken().trim();
                        // Remote devices look like host:/path (NFS), //host/share (SMB) or
                        // AFS/DFS; the token after the device is "on", so the third token is the
                        // mount point.
                        if (node.indexOf(":/") != -1 || node.startsWith("//") || node.startsWith("AFS") || node.startsWith("DFS")) {
                            tok.nextToken();
                            String mountedOver = tok.nextToken();
                            // Add this file system to the vector
                            addFileSystems(new File(mountedOver).toString());
                        }
                    }
                }
                int rc = exec.waitFor();
                if (rc != 0) {
                    logMessage("HCVUU0005W", "unix.utils.unixFileMessages", "Unable to run the {0} command.", new Object[] { mount_command });
                }
            } catch (Exception e) {
                // Capture the exception
                logMessage("HCVUU0005W", "unix.utils.unixFileMessages", "Unable to run the {0} command.", new Object[] { mount_command });
                exceptionAccessor(e);
            } finally {
                // Clean up after ourselves
                try {
                    if (mountReader != null) {
                        mountReader.close();
                    }
                    if (exec != null) {
                        exec.destroy();
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Returns true, and logs a warning, when the file is on a remote mount and remote is disabled,
     * or on a local filesystem and local is disabled. A file is remote when its path lies under
     * any listed mount point; a null list makes every file local.
     */
    private static boolean shouldIgnoreFile(File file, String[] remoteFSs, boolean local_enabled, boolean remote_enabled) throws Exception {
        boolean ignore = false;
        // Check the filesystem
        boolean isRemoteFile = false;
        // See if we already have a mounted filesystem we know of
        if (remoteFSs != null) {
            for (int index = 0; index < remoteFSs.length; index++) {
                String filesystem = remoteFSs[index];
                if (file.toPath().startsWith(filesystem)) {
                    isRemoteFile = true;
                    break;
                }
            }
        }
        if (isRemoteFile) {
            if (!remote_enabled) {
                // we don't want merging from remote file systems; don't add it
                logMessage("HCVUU0004W", "unix.utils.unixFileMessages", "Unable to process the specified file: {0}. The file is located on a {1} file system and processing for that type of file system is not enabled.", new Object[] { file.getAbsolutePath(), "Remote" });
                ignore = true;
            }
        } // this must be a local file at this point
        else if (!local_enabled) { // we don't want merging local filesystems
            logMessage("HCVUU0004W", "unix.utils.unixFileMessages", "Unable to process the specified file: {0}. The file is located on a {1} file system and processing for that type of file system is not enabled.", new Object[] { file.getAbsolutePath(), "Local" });
            ignore = true;
        }
        return ignore;
    }

    /**
     * Same prefix test as shouldIgnoreFile but only classifies; returns LOCAL or REMOTE and never
     * logs.
     */
    private static short getFileLocation(File file, String[] remoteFSs) throws Exception {
        // Check the filesystem
        short location = LOCAL;
        // See if we already have a mounted filesystem we know of
        if (remoteFSs != null) {
            for (int index = 0; index < remoteFSs.length; index++) {
                String filesystem = remoteFSs[index];
                if (file.toPath().startsWith(filesystem)) {
                    location = REMOTE;
                    break;
                }
            }
        }
        return location;
    }

    /**
     * Depth-first walk adding absolute paths to theFiles, parent before children. An unreadable
     * directory (list() returns null) is skipped with its whole subtree. A remote directory is
     * added only when remote is enabled, and a local one only when local is enabled, though its
     * children are still examined either way.
     */
    private static void getValidFiles(File file, String[] remoteFSs, boolean local_enabled, boolean remote_enabled, LinkedList theFiles) throws Exception {
        String[] theFilesTemp = file.list();
        if (theFilesTemp == null) { // If null, then there is an issue with the path
            return;
        }
        boolean fileOk = true;
        short fileLocation = getFileLocation(file, remoteFSs);
        // First put in the base path, then add in anything under it
        if (fileLocation == LOCAL) {
            // Check to see if local processing is enabled
            if (local_enabled) {
                theFiles.add(file.getAbsolutePath());
            } else {
                logMessage("HCVUU0004W", "unix.utils.unixFileMessages", "Unable to process the specified file: {0}. The file is located on a {1} file system and processing for that type of file system is not enabled.", new Object[] { file.getAbsolutePath(), "Local" });
            }
        } else {
            // Remote directory, only allow if Remote is enable
            if (remote_enabled) {
                theFiles.add(file.getAbsolutePath());
            }
        }
        /*
         * Check each file to see if it is a directory
         */
        for (int index = 0; index < theFilesTemp.length; index++) {
            File theFile = new File(file, theFilesTemp[index]);
            short theFileLocation = getFileLocation(theFile, remoteFSs);
            // isDirectory follows symlinks, so a link to a directory takes this branch.
            if (theFile.isDirectory()) {
                // Depending on what was passed in, we might not be able to pass this
                // directory along
                fileOk = true;
                if (!remote_enabled && theFileLocation == REMOTE) {
                    // This is the case where we don't want to merge
                    // remote directories and this is one, so skip it
                    fileOk = false;
                }
                // If its ok, then add it.
                if (fileOk) {
                    // If this is not a symbolic link, then keep iterating the
                    // diretory tree. A symbolic link is not iterated into.
                    if (!Files.isSymbolicLink(theFile.toPath())) {
                        getValidFiles(theFile, remoteFSs, local_enabled, remote_enabled, theFiles);
                    } else {
                        // Found a symbolic link, recursing is not supported.
                        if (!local_enabled) {
                            // Add this file, but do not iterate into it
                            theFiles.add(theFile.getAbsolutePath());
                        }
                    }
                }
            } else {
                // A plain file is only listed on its own when it is on a remote
                // filesystem under a local directory and only remote
                // processing is enabled.
                if (remote_enabled) {
                    // Only in remote-only mode, under a local parent that is itself not listed, a
                    // remote plain file must be listed on its own or it would never appear in the
                    // ls output.
                    if (theFileLocation == REMOTE && !local_enabled) {
                        if (fileLocation == LOCAL) {
                            // Add this file.
                            theFiles.add(theFile.getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * msg is not passed on; the text comes from key in bundle, logged at WARN level.
     */
    private final static void logMessage(String key, String bundle, String msg, Object[] tokens) {
        JL.message(Level.WARN, "unix.utils.UnixFile", null, key, bundle, tokens);
    }
}
