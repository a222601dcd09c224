// Stand-in for the collector framework's logging level (com.ibm.log), which no registry serves.
package com.ibm.log;

public class Level {

    public static final Level WARN = new Level("WARN");

    private final String name;

    private Level(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
