// Stand-in for the collector framework's exception (com.ibm.jac), which no registry serves:
// a message id whose text comes from the named ResourceBundle when it holds the id, else from
// the text given (with no text: the id and its substitutions), formatted with MessageFormat.
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LocalizedException extends Exception {

    final String id;

    public LocalizedException(String id, String catalog, String text, Object[] subs) {
        super(format(id, catalog, text, subs));
        this.id = id;
    }

    public LocalizedException(String id, String catalog, String text) {
        this(id, catalog, text, null);
    }

    private static String format(String id, String catalog, String text, Object[] subs) {
        try {
            text = ResourceBundle.getBundle(catalog).getString(id);
        } catch (MissingResourceException e) {
            if (text == null) {
                return id + " " + (subs == null ? "" : Arrays.asList(subs).toString());
            }
        }
        return MessageFormat.format(text, subs);
    }
}
