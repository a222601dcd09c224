// Stand-in for the collector framework's logger (com.ibm.jac.utils), which no registry serves:
// prints each message as a line on stderr.
package com.ibm.jac.utils;

import com.ibm.jac.LocalizedException;
import com.ibm.log.Level;

public class JL {

    public static void message(Level level, String source, String method, String id, String catalog, Object[] subs) {
        System.err.println(level + " " + source + ": " + new LocalizedException(id, catalog, null, subs).getMessage());
    }
}
