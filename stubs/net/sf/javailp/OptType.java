/*
 * Stand-in for JavaILP's OptType, which no registry serves. The LP is solved with ojAlgo (see
 * SolverFactoryLpSolve).
 */
package net.sf.javailp;

public enum OptType {
	MAX
}
