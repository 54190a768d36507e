/*
 * Stand-in for JavaILP's Linear, which no registry serves: a sum of coefficient * variable terms.
 * The LP it is part of is solved with ojAlgo (see SolverFactoryLpSolve).
 */
package net.sf.javailp;

import java.util.ArrayList;
import java.util.List;

public class Linear {
	final List<Number> coefficients = new ArrayList<Number>();
	final List<Object> variables = new ArrayList<Object>();

	public void add(Number coefficient, Object variable) {
		coefficients.add(coefficient);
		variables.add(variable);
	}

	public String toString() {
		String ans = "";
		for (int i = 0; i < variables.size(); i++) {
			if (i > 0) {
				ans += " + ";
			}
			ans += coefficients.get(i) + "*" + variables.get(i);
		}
		return ans;
	}
}
