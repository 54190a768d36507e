/*
 * Stand-in for JavaILP's Solver, which no registry serves: the parameter keys and solve. The
 * solver that SolverFactoryLpSolve hands out solves with ojAlgo.
 */
package net.sf.javailp;

public interface Solver {
	/** Parameter key: how much the solver prints. */
	int VERBOSE = 0;
	/** Parameter key: the time limit of one solve, in seconds. */
	int TIMEOUT = 1;

	/**
	 * Returns the value of every variable of the problem, or null when it has no feasible solution.
	 */
	Result solve(Problem problem);
}
