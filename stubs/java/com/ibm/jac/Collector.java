// Stand-in for the collector framework (com.ibm.jac), which no registry serves:
// the base class of every collector.
package com.ibm.jac;

public abstract class Collector {
}
