/*
 * Stand-in for JavaILP's Result, which no registry serves: the value ojAlgo found for every
 * variable of the problem.
 */
package net.sf.javailp;

import java.util.Map;

public class Result {
	private final Number objective;
	private final Map<Object, Number> values;

	Result(Number objective, Map<Object, Number> values) {
		this.objective = objective;
		this.values = values;
	}

	public Number get(Object variable) {
		return values.get(variable);
	}

	public String toString() {
		return "Objective: " + objective + ", " + values;
	}
}
