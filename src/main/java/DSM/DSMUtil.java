package DSM;

import CFG.CFGUtil;

import cydanor.cydanorUtil;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import net.sf.javailp.Result;

import parser.Node;
import parser.Parser;

public class DSMUtil {
	
	/**
	 * The nullsLast comparator lets the null key hold the template for program end.
	 */
	static Map<Node,Poly> eta = new TreeMap<Node,Poly>(Comparator.nullsLast(Comparator.naturalOrder()));
	
	/**
	 * The eta templates refer to the following (fresh) variables. eta_l = <var_1> * e_j + ... + <var_m>*e_j+d*e_j.
	 * The following variable stores the next available id for the e variables. We have to do this only once in the whole program.
	 */
	public static int eCnt = 1;
	
	
	/**
	 * Sets the eta field to hold templates for each statement.
	 * Part of the template of eta for ALL statements is:
	 *  eta_l = v_1 * e_j + ... + v_m * e_j + d * e_j
	 *  Here, each v_i is a program variable and d is for balancing purposes.
	 *  
	 *  The view we have about eta is a two-dimensional matrix.
	 *  Each row of the matrix corresponds to the variables of a fixed statement.
	 *  Each column of the matrix corresponds to an identifier that is used on ALL statements.
	 *  
	 */
	public static void createEtaTemplates() {
			
		Vector<Node> statements = new Vector<Node>();
		statements.addAll(Node.allStatements);
		// A null entry stands for program end, so edges into end also find a template.
		statements.add(null);
		Set<String> pvars = Node.getAllPvars();
		for(Node stmt: statements) {
			Poly etaStmt = new Poly();
			/* Create the eta terms v_i * e_j      for all program variables v_i */
			for(String pvar: pvars) {
				PolyTerm t = new PolyTerm();
				t.constant = 1;
				t.powers.put(pvar, 1);
				// A fresh e variable is used for every (statement, variable) pair. With 2 program
				// variables and 3 statements plus end, this gives 4 rows of 3 variables, e1..e12,
				// and eCnt ends at 13.
				String etaVar = "e"+eCnt;
				eCnt++;
				t.powers.put(etaVar, 1);
				etaStmt.addTerm(t);
			}
			
			/* Create the balancing term d * e_j */
			PolyTerm cns = new PolyTerm();
			cns.constant = 1;
			String cnsEtaVar = "e"+eCnt;
			eCnt++;
			cns.powers.put(cnsEtaVar, 1);
			etaStmt.addTerm(cns);
			
			eta.put(stmt, etaStmt);
		}
		printEta();
	}
	
	private static void printEta() {
		System.err.println("Eta templates:");
		System.err.println("========================================");
		for(Node stmt: eta.keySet()) {
			if(stmt!=null)
				System.err.println("eta("+stmt.statementId+") = "+eta.get(stmt));
			else
				System.err.println("eta(end) = "+eta.get(stmt));
		}
		System.err.println("========================================");
	}
	
	/**
	 * For each line, add the D1/D2/D3/D4/D5 conditions
	 */
	public static void addDSMConditions() throws Exception {
		Vector<Node> statements = Node.allStatements;

		// Assignment and skip get D1, while and if get D2, if* gets D3, and ifprob gets D4.
		for(Node stmt: statements) {
			if(stmt.rule.equals("assignment")||stmt.rule.equals("skip")) {
				addD1(stmt);
			}
			if(stmt.rule.equals("while")||stmt.rule.equals("if")) {
				addD2(stmt);
			}
			if(stmt.rule.equals("if*")) {
				addD3(stmt);
			}
			if(stmt.rule.equals("ifprob")) {
				addD4(stmt);
			}
		}
		
		/* Add D5 on the first statement */
		Node lin = statements.firstElement();
		// addD5 reads child 0 as a guard, so the first statement is expected to be a while. An
		// empty statement list throws here.
		addD5(lin);
	}
	
	
	/**
	 * Add the D1 conditions for the given statement
	 */
	private static void addD1(Node stmt) throws Exception {
		System.err.println("Processing D1 conditions @"+stmt.statementId+":");
		System.err.println("========================================");
		
		// For skip, lhs and rhs stay null. The first program variable is then replaced by itself,
		// an identity update that lets skip share the assignment path.
		Node rhs = null;
		Node lhs = null;
		if(stmt.rule.equals("assignment")) {
			rhs = stmt.children.elementAt(1);
			lhs = stmt.children.elementAt(0);
		}
		
		Node invariant = stmt.invariant;
		/* The invariant gives the preconditions */
		Set<Poly> invariantConditions = invariant.getPolySetOfBexpr();
		Set<Poly> allPostConditions = new HashSet<Poly>();
		
		/* Compute some info regarding eta_l, eta_lPrime, etc... */
		/* Actually,  eta_l = eta_l * 1 =  eta_l * [rvars=valuation] * [lhs = rhs] */
		String lhsVar = (lhs!=null)?lhs.name:Node.getAllPvars().first();
		Poly rhsPoly = (rhs!=null)?rhs.getPolyOfExpr():new Poly(Node.getAllPvars().first());
		// Assignment and skip continue sequentially, so first() takes their single successor.
		Node nextStmt = CFGUtil.getSuccessorsOf(stmt).first();
		TreeSet<String> rvars = stmt.getRvars();
		// Produces one pair of bound conditions for each valuation of the random variables.
		// Valuation entries follow the sorted order of rvars.
		Set<Vector<Integer>> allPossibleValues = Parser.getAllPossibleCombinationsOfValuesOfRvars(rvars);
		for(Vector<Integer> rvarValuation: allPossibleValues) {
			Poly etaL = eta.get(stmt).deepCopy();
			Poly etaLprime = eta.get(nextStmt).deepCopy();
			// The rhs is substituted before the random variables are valued, so random variables
			// introduced by the rhs also receive values.
			etaLprime.replaceVarWithPoly(lhsVar, rhsPoly);
			/* Get the rvar valuation and replace it in etaLprime */
			int i = 0;
			for(String rvar: rvars) {
				int value = rvarValuation.elementAt(i);
				etaLprime.replaceVarWithValue(rvar, value);
				i++;
			}
			
			Set<Poly> D1conditions = new HashSet<Poly>();
			/* c1 = etaLprime - etaL - a*/
			Poly aPoly = new Poly("a");
			// c1 <= 0 and c2 <= 0 together keep etaLprime - etaL within [b, a].
			Poly c1 = PolyUtil.subtract(etaLprime, etaL);
			c1 = PolyUtil.subtract(c1, aPoly);
			D1conditions.add(c1);
			/* c2 = b - etaLprime + etaL  */
			Poly bPoly = new Poly("b");
			Poly c2 = PolyUtil.subtract(bPoly, etaLprime);
			c2.addPoly(etaL);
			D1conditions.add(c2);
			/* Add the conditions to the full post conditions */
			allPostConditions.addAll(D1conditions);
		}
		
		/* Compute the expected value of etaLprime first */
		Poly ExpEtaLprime = new Poly();
		for(Vector<Integer> rvarValuation: allPossibleValues) {
			// Each valuation is weighted by its probability, so ExpEtaLprime is the expected next
			// template.
			double prob = Parser.getProbabilityOfValuation(rvarValuation, rvars);
			Poly etaLprime = eta.get(nextStmt).deepCopy();
			etaLprime.replaceVarWithPoly(lhsVar, rhsPoly);
			/* Get the rvar valuation and replace it in etaLprime */
			int i = 0;
			for(String rvar: rvars) {
				int value = rvarValuation.elementAt(i);
				etaLprime.replaceVarWithValue(rvar, value);
				i++;
			}
			etaLprime.multiplyByConstant(prob);
			ExpEtaLprime.addPoly(etaLprime);
		}
		
		/*  Compute the D1B condition */
		Set<Poly> D1BConditions = new HashSet<Poly>();
		/* c3 = etaL - epsilon - E[etaLPrime] */
		Poly etaL = eta.get(stmt).deepCopy();
		// c3 <= 0 means E[etaLprime] >= etaL - epsilon.
		Poly c3 = new Poly();
		c3.addPoly(etaL);
		c3 = PolyUtil.subtract(c3, new Poly("epsilon"));
		c3 = PolyUtil.subtract(c3, ExpEtaLprime);
		D1BConditions.add(c3);
		
		allPostConditions.addAll(D1BConditions);
		
		// The conditions for all valuations share one call under the invariant.
		cydanorUtil.addCydanorConditions(invariantConditions, allPostConditions);
		
	}
	
	
	/**
	 * Add the D2 conditions for the given statement
	 */
	private static void addD2(Node stmt) throws Exception {
		System.err.println("Processing D2 conditions @"+stmt.statementId+":");
		System.err.println("========================================");
		/* Compute once in the beginning. Do not destroy anything */
		Set<Poly> phi = stmt.children.firstElement().getPolySetOfBexpr();
		// The negation is a set of conjunctions. Each conjunction is handled by a separate call so
		// that every precondition stays a conjunction.
		Set<Set<Poly>> notPhi = PolyUtil.negationOf(phi);
		Set<Poly> invariant = stmt.invariant.getPolySetOfBexpr();
				
		Node trueNext = CFGUtil.getTrueNextOf(stmt);
		Node falseNext = CFGUtil.getFalseNextOf(stmt);
		
		Set<Poly> truePreconditions = new HashSet<Poly>();
		Set<Poly> truePostConditions = new HashSet<Poly>();
		truePreconditions.addAll(invariant);
		truePreconditions.addAll(phi);
		
		Poly etaL = eta.get(stmt).deepCopy();
		Poly etaLtrue = eta.get(trueNext).deepCopy();
		
		/* c1 = etaLtrue - etaL - a <= 0 */
		Poly c1 = PolyUtil.subtract(etaLtrue, etaL);
		c1 = PolyUtil.subtract(c1, new Poly("a"));
		truePostConditions.add(c1);
		
		/* c2 = b - etaLtrue + etaL */
		Poly c2 = new Poly("b");
		c2 = PolyUtil.subtract(c2, etaLtrue);
		c2.addPoly(etaL);
		truePostConditions.add(c2);
		
		/* c3 = -epsilon - etaLtrue + etaL */
		Poly c3 = new Poly("epsilon");
		// c3 <= 0 means etaL - etaLtrue <= epsilon.
		c3.multiplyByConstant(-1);
		c3 = PolyUtil.subtract(c3, etaLtrue);
		c3.addPoly(etaL);
		truePostConditions.add(c3);
		
		cydanorUtil.addCydanorConditions(truePreconditions, truePostConditions);

		
		/* Compute once in the beginning. Do not destroy anything */
		Poly etaLFalse = eta.get(falseNext).deepCopy();
		for(Set<Poly> cond : notPhi) {
			Set<Poly> falsePreconditions = new HashSet<Poly>();
			Set<Poly> falsePostconditions = new HashSet<Poly>();
			falsePreconditions.addAll(invariant);
			falsePreconditions.addAll(cond);
			
			/* Compute the condition d1 = etaLFalse - etaL - a */
			Poly d1 = PolyUtil.subtract(etaLFalse, etaL);
			d1 = PolyUtil.subtract(d1, new Poly("a"));
			falsePostconditions.add(d1);
			
			/* Compute the condition d2 = b - etaLFalse + etaL */
			Poly d2 = new Poly("b");
			d2 = PolyUtil.subtract(d2, etaLFalse);
			d2.addPoly(etaL);
			falsePostconditions.add(d2);
			
			/* Compute the condition d3 = -epsilon - etaLFalse + etaL */
			Poly d3 = new Poly("epsilon");
			d3.multiplyByConstant(-1);
			d3 = PolyUtil.subtract(d3, etaLFalse);
			d3.addPoly(etaL);
			falsePostconditions.add(d3);
			
			cydanorUtil.addCydanorConditions(falsePreconditions, falsePostconditions);
		}
	}
	
	
	/**
	 * Add the D3 conditions for the given statement
	 */
	private static void addD3(Node stmt) throws Exception {
		System.err.println("Processing D3 conditions @"+stmt.statementId+":");
		System.err.println("========================================");
		// Each successor of if* is checked separately under the invariant alone, with no guard
		// among the preconditions.
		Set<Node> nextStatements = CFGUtil.getSuccessorsOf(stmt);
		Set<Poly> invariant = stmt.invariant.getPolySetOfBexpr();
		
		Poly etaL = eta.get(stmt).deepCopy();
		/* Do the same procedure for each next statement */
		for(Node next: nextStatements) {
			Poly etaLprime = eta.get(next).deepCopy();
			Set<Poly> postconditions = new HashSet<Poly>();
			
			/* c1 = etaLprime - etaL - a <= 0 */
			Poly c1 = PolyUtil.subtract(etaLprime, etaL);
			c1 = PolyUtil.subtract(c1, new Poly("a"));
			postconditions.add(c1);
			
			/* c2 = b - etaLprime + etaL <= 0 */
			Poly c2 = new Poly("b");
			c2 = PolyUtil.subtract(c2, etaLprime);
			c2.addPoly(etaL);
			postconditions.add(c2);
			
			/* c3 = -epsilon - etaLprime + etaL <=0 */
			Poly c3 = new Poly("epsilon");
			c3.multiplyByConstant(-1);
			c3 = PolyUtil.subtract(c3, etaLprime);
			c3.addPoly(etaL);
			postconditions.add(c3);
			
			cydanorUtil.addCydanorConditions(invariant, postconditions);
		}
	}
	
	
	
	/**
	 * Add the D4 conditions for the given statement
	 */
	private static void addD4(Node stmt) throws Exception {
		System.err.println("Processing D4 conditions @"+stmt.statementId+":");
		System.err.println("========================================");
		Set<Node> nextStatements = CFGUtil.getSuccessorsOf(stmt);
		Set<Poly> invariant = stmt.invariant.getPolySetOfBexpr();
		
		Poly etaL = eta.get(stmt).deepCopy();
		/* Do the same procedure for each next statement */
		Set<Poly> postconditions = new HashSet<Poly>();
		for(Node next: nextStatements) {
			Poly etaLprime = eta.get(next).deepCopy();
			
			/* c1 = etaLprime - etaL - a <= 0 */
			Poly c1 = PolyUtil.subtract(etaLprime, etaL);
			c1 = PolyUtil.subtract(c1, new Poly("a"));
			postconditions.add(c1);
			
			/* c2 = b - etaLprime + etaL <= 0 */
			Poly c2 = new Poly("b");
			c2 = PolyUtil.subtract(c2, etaLprime);
			c2.addPoly(etaL);
			postconditions.add(c2);
		}
		
		/* Compute the extra <= epsilon condition */
		double p = stmt.children.firstElement().getValue();
		
		Node trueNext = CFGUtil.getTrueNextOf(stmt);
		Node falseNext = CFGUtil.getFalseNextOf(stmt);
		
		Poly etaTrue = eta.get(trueNext).deepCopy();
		Poly etaFalse = eta.get(falseNext).deepCopy();
		
		
		/* d = etaL - epsilon - p * etaTrue_Prime - (1-p) * etaFalse_Prime <= 0 */
		Poly d = PolyUtil.subtract(etaL, new Poly("epsilon"));
		etaTrue.multiplyByConstant(p);
		etaFalse.multiplyByConstant(1-p);
		d = PolyUtil.subtract(d, etaTrue);
		d = PolyUtil.subtract(d, etaFalse);
		
		postconditions.add(d);
	
		
		cydanorUtil.addCydanorConditions(invariant, postconditions);

	}
	
	
	
	
	/**
	 * Add the D5 conditions for the given statement
	 */
	private static void addD5(Node stmt) throws Exception {
		System.err.println("Processing D5 conditions @"+stmt.statementId+":");
		System.err.println("========================================");
		/* We assume that the statement has a 'while' rule */
		Set<Poly> G = stmt.children.firstElement().getPolySetOfBexpr();
		
		Set<Poly> invariant = stmt.invariant.getPolySetOfBexpr();
		
		Poly etaL = eta.get(stmt).deepCopy();
		Set<Poly> preconditions = new HashSet<Poly>();
		Set<Poly> postconditions = new HashSet<Poly>();
		
		// The guard of the first statement is added as an extra precondition.
		preconditions.addAll(G);
		preconditions.addAll(invariant);
		
		/* p = etaL - c <= 0 */
		Poly p = PolyUtil.subtract(etaL, new Poly("c"));
		postconditions.add(p);
		
		
		cydanorUtil.addCydanorConditions(preconditions, postconditions);
	}
	
	
	
	/**
	 * Once results have been computed, print the final results on the screen
	 * @param result a model solution
	 */
	public static void printDSM(Result result) {
		System.err.println("The final result is:");
		System.err.println("========================================");
		if(result==null) {
			System.err.println("DSM Synthesis Failed.");
			return;
		}
		
		System.err.println("DSM with epsilon="+result.get("epsilon")+"  c="+result.get("c")+"  [a, b] = ["+result.get("a")+", "+result.get("b")+"]");
		
		/* Create the names of the e variables */
		Set<String> evars = new TreeSet<String>();
		// Covers every e variable created so far, e1 through e(eCnt-1).
		for(int i=1;i<eCnt;i++) {
			evars.add("e"+i);
		}
		
		/* Out of all the eta templates for the statements, replace their corresponding evariables with the values provided in 'result' */
		for(Node stmt: Node.allStatements) {
			Poly stmtEta = eta.get(stmt).deepCopy();
			for(String evar: evars) {
				stmtEta.replaceVarWithValue(evar, result.get(evar).doubleValue());
			}
			System.err.println("eta("+stmt.statementId+") = "+stmtEta);
		}
	}

}
