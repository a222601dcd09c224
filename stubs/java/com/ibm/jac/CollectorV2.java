// Stand-in for the collector framework's CollectorV2 (com.ibm.jac), which no registry serves:
// what a collector implements, the parameter values handed to it, and its messages and traces.
package com.ibm.jac;

import java.util.Hashtable;
import java.util.Vector;

public abstract class CollectorV2 extends Collector {

    private final Hashtable parameterValues = new Hashtable();

    public abstract String[] getCompatibleOS();

    public abstract int getReleaseNumber();

    public abstract String getDescription();

    public abstract Vector getParameters();

    public abstract CollectorTable[] getTables();

    public abstract Message[] executeV2();

    // A new Vector of the values set for name, empty when none.
    public Vector getParameterValues(String name) {
        Vector values = (Vector) parameterValues.get(name);
        return values == null ? new Vector() : new Vector(values);
    }

    public void setParameterValues(String name, Vector values) {
        parameterValues.put(name, values);
    }

    protected void entry(Object source, String method) {
    }

    protected void exit(Object source, String method) {
    }

    protected void stackTrace(Exception e, Object source, String method) {
        e.printStackTrace();
    }

    protected void logMessage(String id, String catalog, String text, Object[] subs) {
        System.err.println("WARN " + id + " " + new LocalizedException(id, catalog, text, subs).getMessage());
    }

    protected Message errorMessage(String id, String catalog, String text, Object[] subs) {
        return errorMessage(new LocalizedException(id, catalog, text, subs));
    }

    protected Message errorMessage(LocalizedException e) {
        Message message = new Message(null);
        message.errorId = e.id;
        message.errorText = e.getMessage();
        return message;
    }

    public static class CollectorTable {

        private final String name;
        private final Vector columns = new Vector();

        public CollectorTable(String name) {
            this.name = name;
        }

        public void addColumn(Column column) {
            columns.add(column);
        }

        // The columns, in the order added.
        public Vector getColumns() {
            return columns;
        }

        public static class Column {

            private final String name;

            // The SQL type and size are the framework's, for its database; unused here.
            public Column(String name, int sqlType, int size) {
                this.name = name;
            }

            public String getName() {
                return name;
            }
        }
    }
}
