/*
 * Stand-in for JavaILP's lp_solve factory, which no registry serves: the solvers it hands out
 * build an ojAlgo model from the Problem and maximise it. As with lp_solve, a variable whose lower
 * bound is never set has lower bound 0, and one whose upper bound is never set has none.
 */
package net.sf.javailp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;
import org.ojalgo.optimisation.Variable;

public class SolverFactoryLpSolve implements SolverFactory {
	private final Map<Object, Number> parameters = new HashMap<Object, Number>();

	public void setParameter(Object parameter, Number value) {
		parameters.put(parameter, value);
	}

	public Solver get() {
		// Only TIMEOUT is read here. VERBOSE and any other parameter have no effect, whereas
		// JavaILP's lp_solve factory passes the verbosity on to lp_solve.
		Number timeout = parameters.get(Solver.TIMEOUT);
		return problem -> solve(problem, timeout);
	}

	private static Result solve(Problem problem, Number timeoutSeconds) {
		ExpressionsBasedModel model = new ExpressionsBasedModel();
		if (timeoutSeconds != null) {
			model.options.time_abort = (long) (timeoutSeconds.doubleValue() * 1000);
		}
		Map<Object, Variable> variables = new LinkedHashMap<Object, Variable>();
		for (Object name : problem.variables) {
			Number lower = problem.lowerBounds.getOrDefault(name, 0);
			Variable variable = model.addVariable(name.toString()).lower(lower.doubleValue());
			Number upper = problem.upperBounds.get(name);
			if (upper != null) {
				variable.upper(upper.doubleValue());
			}
			variables.put(name, variable);
		}
		toExpression(model, "objective", problem.objective, variables).weight(1);
		for (int i = 0; i < problem.constraints.size(); i++) {
			Expression constraint = toExpression(model, "c" + i, problem.constraints.get(i), variables);
			double rhs = problem.rhs.get(i).doubleValue();
			if (problem.operators.get(i).equals("=")) {
				constraint.level(rhs);
			} else {
				constraint.lower(rhs);
			}
		}

		// The model is always maximised, whatever OptType the problem holds. JavaILP minimises
		// when it is given OptType.MIN.
		Optimisation.Result result = model.maximise();
		if (!result.getState().isFeasible()) {
			return null;
		}
		Map<Object, Number> values = new LinkedHashMap<Object, Number>();
		int index = 0;
		for (Object name : variables.keySet()) {
			values.put(name, result.doubleValue(index++));
		}
		return new Result(result.getValue(), values);
	}

	private static Expression toExpression(ExpressionsBasedModel model, String name, Linear linear,
			Map<Object, Variable> variables) {
		Expression expression = model.addExpression(name);
		for (int i = 0; i < linear.variables.size(); i++) {
			expression.add(variables.get(linear.variables.get(i)), linear.coefficients.get(i).doubleValue());
		}
		return expression;
	}
}
