// Stand-in for the collector framework's part, which no registry serves: creates the collector
// named first, hands it the NAME=value arguments (a repeated name adds a value), calls executeV2()
// and prints each table's name and rows, fields separated by tabs; an error exits with status 1.
package com.ibm.jac;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CollectorRunner {

    public static CollectorV2 load(String className, String[] args) throws Exception {
        CollectorV2 collector = (CollectorV2) Class.forName(className).getDeclaredConstructor().newInstance();
        Vector parameters = collector.getParameters();
        Hashtable values = new Hashtable();
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            String name = args[i].substring(0, Math.max(eq, 0));
            if (!parameters.contains(name)) {
                throw new IllegalArgumentException("Not a parameter of " + className + ": " + args[i]);
            }
            if (!values.containsKey(name)) {
                values.put(name, new Vector());
            }
            ((Vector) values.get(name)).add(args[i].substring(eq + 1));
        }
        for (Enumeration names = values.keys(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            collector.setParameterValues(name, (Vector) values.get(name));
        }
        return collector;
    }

    public static void main(String[] args) throws Exception {
        Message[] messages = load(args[0], Arrays.copyOfRange(args, 1, args.length)).executeV2();
        for (int i = 0; i < messages.length; i++) {
            if (messages[i].getErrorId() != null) {
                System.out.println("ERROR " + messages[i].getErrorId() + " " + messages[i].getErrorText());
                System.exit(1);
            }
            System.out.println(messages[i].getTableName());
            Vector rows = messages[i].getDataVector();
            for (int r = 0; r < rows.size(); r++) {
                System.out.println(line((Object[]) rows.get(r)));
            }
        }
    }

    // A row's fields separated by tabs, null as empty.
    public static String line(Object[] row) {
        StringBuffer line = new StringBuffer();
        for (int f = 0; f < row.length; f++) {
            line.append(f > 0 ? "\t" : "").append(row[f] == null ? "" : row[f]);
        }
        return line.toString();
    }
}
