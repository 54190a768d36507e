/*
 * Stand-in for JavaILP's SolverFactory, which no registry serves. SolverFactoryLpSolve is the one
 * the project creates; it solves with ojAlgo.
 */
package net.sf.javailp;

public interface SolverFactory {
	void setParameter(Object parameter, Number value);

	Solver get();
}
