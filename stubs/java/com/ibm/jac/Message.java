// Stand-in for the collector framework's Message (com.ibm.jac), which no registry serves:
// the rows gathered for one table, or an error with its id and text.
package com.ibm.jac;

import java.util.Vector;

public class Message {

    private final String tableName;
    private final Vector dataVector = new Vector();
    // Set by CollectorV2.errorMessage; null in a table's message.
    String errorId;
    String errorText;

    public Message(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    // The rows, each an Object[].
    public Vector getDataVector() {
        return dataVector;
    }

    public String getErrorId() {
        return errorId;
    }

    public String getErrorText() {
        return errorText;
    }
}
