/*
 * Stand-in for JavaILP's Problem, which no registry serves: an objective, linear constraints and
 * variable bounds. It is solved with ojAlgo (see SolverFactoryLpSolve).
 */
package net.sf.javailp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Problem {
	Linear objective;
	OptType optType;
	final List<Linear> constraints = new ArrayList<Linear>();
	final List<String> operators = new ArrayList<String>();
	final List<Number> rhs = new ArrayList<Number>();
	final Map<Object, Number> lowerBounds = new HashMap<Object, Number>();
	final Map<Object, Number> upperBounds = new HashMap<Object, Number>();
	/** Every variable named in the objective, a constraint or a bound, in the order first named. */
	final Set<Object> variables = new LinkedHashSet<Object>();

	public void setObjective(Linear objective, OptType optType) {
		this.objective = objective;
		this.optType = optType;
		variables.addAll(objective.variables);
	}

	/**
	 * Adds the constraint lhs operator rhs, where operator is "=" or ">=".
	 */
	public void add(Linear lhs, String operator, Number rhs) {
		if (!operator.equals("=") && !operator.equals(">=")) {
			throw new IllegalArgumentException("Unsupported constraint operator " + operator);
		}
		constraints.add(lhs);
		operators.add(operator);
		this.rhs.add(rhs);
		variables.addAll(lhs.variables);
	}

	public void setVarLowerBound(Object variable, Number bound) {
		lowerBounds.put(variable, bound);
		variables.add(variable);
	}

	public void setVarUpperBound(Object variable, Number bound) {
		upperBounds.put(variable, bound);
		variables.add(variable);
	}

	public String toString() {
		String ans = "Objective: " + optType + " " + objective + "\n";
		for (int i = 0; i < constraints.size(); i++) {
			ans += constraints.get(i) + " " + operators.get(i) + " " + rhs.get(i) + "\n";
		}
		return ans;
	}
}
