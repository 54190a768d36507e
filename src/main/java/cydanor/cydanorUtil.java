/*
 * Turns implications between linear constraints into LP constraints and solves them with lp_solve
 * through JavaILP. For each postcondition, A, b, c and d are read from the polynomials and the
 * code asks for multipliers y >= 0 with y^T A = c and y^T b <= d. With such y, any x satisfying A
 * x <= b also gives c^T x = y^T A x <= y^T b <= d. The factory, the problem and the multiplier
 * counter are static. initializeJavaILP must therefore run first, every condition accumulates into
 * one shared problem, and solveLP bounds the variables and solves it last.
 */
package cydanor;

import DSM.DSMUtil;
import DSM.Poly;
import DSM.PolyTerm;

import java.util.Set;
import java.util.Vector;

import net.sf.javailp.Linear;
import net.sf.javailp.OptType;
import net.sf.javailp.Problem;
import net.sf.javailp.Result;
import net.sf.javailp.Solver;
import net.sf.javailp.SolverFactory;
import net.sf.javailp.SolverFactoryLpSolve;

import parser.Node;

public class cydanorUtil {
	/**
	 * Large finite bound used wherever an LP variable should be effectively unbounded.
	 */
	static double Inf=10000000000.0;
	static double negInf=-Inf;
	
	//Preconditions: Ax <= b
	//Postcondition: c^Tx <= d, with the variables being the A, b, c, and d
	public static void addCydanorConditions(Set<Poly> preconditions, Set<Poly> postconditions) throws Exception {
		System.err.println("Adding Cydanor Condition:");
		System.err.println("========================================");
		System.err.println("Preconditions:"+preconditions);
		System.err.println("Postconditions:"+postconditions);
		System.err.println("========================================");
		for(Poly post:postconditions)
			addSingleCydanorCondition(preconditions,post);
	}
	
	static void addSingleCydanorCondition(Set<Poly> preconditions, Poly postcondition) throws Exception {
		//Construction of A, b, c, and d from preconditions and postconditions
		int m=preconditions.size();
		// Columns of A and entries of c follow this one ordering of the program variables, shared
		// by every row.
		Vector<String> x=new Vector<String>();
		{
			x.addAll(Node.getAllPvars());
		}
		int n=x.size();

		Vector<Vector<Double>> A=new Vector<Vector<Double>>();
		while(A.size()<m)
			A.add(new Vector<Double>());
		Vector<Double> b=new Vector<Double>();
		
		int i=0;
		// Each polynomial p is read as p >= 0: its coefficients are negated into a row of A and
		// its constant becomes the entry of b. For example, 5 - x yields the row [1.0] with b = 5,
		// meaning x <= 5.
		for(Poly prec_i:preconditions){
			for(int j=0;j<n;j++){
				double p=getCoefficientOfVariable(prec_i, x.elementAt(j));
				A.elementAt(i).add(p);
			}
			b.add(getConstantOf(prec_i));
			i++;
		}
		
		// Coefficients of the postcondition may involve unknowns other than program variables, so
		// c and d stay polynomials. For k·x + r, the entry for x is -k and d is r, which reads as
		// -k·x <= r.
		Vector<Poly> c=new Vector<Poly>();
		for(int j=0;j<n;j++){
			Poly p=getPolyCoefficientOfVariable(postcondition, x.elementAt(j));
			c.add(p);
		}
		
		Poly d=getPolyConstantOf(postcondition);
		
		System.err.println("Cydanor Lemma Parameters: A x <= b ==> c^T x <= d");
		System.err.println("========================================");
		System.err.println("postcondition:"+postcondition);
		System.err.println("A="+A);
		System.err.println("b="+b);
		System.err.println("c="+c);
		System.err.println("d="+d);
		System.err.println("========================================");
		
		addCydanorToLP(A,b,c,d,m,n);
	}

	/**
	 * Shared across all calls so that every multiplier name y1, y2, ... stays unique in the one
	 * problem; solveLP bounds y1 up to y(ynum-1).
	 */
	static int ynum=1;
	static SolverFactory factory;
	static Problem problem;
	
	private static void addCydanorToLP(Vector<Vector<Double>> A,
			Vector<Double> b, Vector<Poly> c, Poly d,
			int m, int n)
	throws Exception {
		//Cydanor multipliers y, one per precondition, each >=0
		Vector<String> y=new Vector<String>();
		while(y.size()<m){
			String yvar="y"+ynum;
			ynum++;
			y.add(yvar);
		}
		for(String yvar:y){
			Linear linear=new Linear();
			linear.add(1,yvar);
			problem.add(linear, ">=", 0);
			System.err.println("LP:"+linear+">=0");
		}

		//Calculation of the set of equations y^T * A = c
		for(int i=0;i<n;i++){
			Linear left=c.elementAt(i).toLinear();
			for(int j=0;j<m;j++)
				left.add(-A.elementAt(j).elementAt(i), y.elementAt(j));
			problem.add(left, "=", 0);
			System.err.println("LP:"+left+"=0");
		}
		
		//Calculation of the y^T*b<=d section
		Linear left=d.toLinear();
		for(int i=0;i<m;i++)
			left.add(-b.elementAt(i), y.elementAt(i));
		problem.add(left, ">=",0);
		System.err.println("LP:"+left+">=0");
	}	
	
	/**
	 * Keeps copies of the terms in which no program variable appears, so d collects the constant
	 * together with terms made only of other unknowns.
	 */
	private static Poly getPolyConstantOf(Poly poly) {
		Poly ans=new Poly();
		Set<String> pvars=Node.getAllPvars();
		for(PolyTerm t:poly.terms){
			boolean addTerm=true;
			for(String pvar:pvars)
				if(t.getPowerOf(pvar)!=0){
					addTerm=false;
					break;
				}
			if(addTerm)
				ans.addTerm(t.deepCopy());
		}
		return ans;
	}
	
	/**
	 * Gathers terms where var has exponent exactly 1, strips var from them, and negates the sum to
	 * match the A x <= b sign convention.
	 */
	private static Poly getPolyCoefficientOfVariable(Poly poly, String var) {
		Poly ans=new Poly();
		for(PolyTerm t:poly.terms){
			if(t.getPowerOf(var)==1){
					PolyTerm novoT=t.deepCopy();
					novoT.powers.remove(var);
					ans.addTerm(novoT);
			}
		}
		ans.multiplyByConstant(-1);
		return ans;
	}

	/**
	 * Rejects any term with two or more variables or an exponent above 1, then returns the first
	 * constant-only term's value, or 0 if there is none.
	 */
	private static double getConstantOf(Poly poly) throws Exception {
		for(PolyTerm t:poly.terms)
			if(t.powers.size()>1)
				throw new Exception("Unexpected non-linear polynomial at getConstantOf:"+poly);
			else if(t.powers.size()==1&&t.getPowerOf(t.powers.firstKey())>1)
				throw new Exception("Unexpected non-linear polynomial at getConstantOf:"+poly);
		for(PolyTerm t:poly.terms)
			if(t.powers.size()==0)
				return t.constant;
		return 0;
	}

	private static double getCoefficientOfVariable(Poly poly, String var) throws Exception {
		for(PolyTerm t:poly.terms)
			if(t.powers.size()>1)
				throw new Exception("Unexpected non-linear polynomial at getCoefficientOfVariable:"+poly);
			else if(t.powers.size()==1&&t.getPowerOf(t.powers.firstKey())>1)
				throw new Exception("Unexpected non-linear polynomial at getCoefficientOfVariable:"+poly);
		for(PolyTerm t:poly.terms)
			if(t.getPowerOf(var)==1)
				return -t.constant;
		return 0;
	}

	/**
	 * Maximizes epsilon while also requiring epsilon >= 1e-9, so the LP is infeasible unless
	 * epsilon can be positive.
	 */
	public static Result solveLP() throws Exception {
		Linear linear=new Linear();
		linear.add(1,"epsilon");
		problem.setObjective(linear,OptType.MAX);
		linear = new Linear();
		linear.add(1,"oneVar");
		problem.add(linear, "=", 1);
		linear = new Linear();
		linear.add(1,"epsilon");
		problem.add(linear, ">=", 1e-09);
		// Explicit bounds at plus or minus Inf let these variables go negative; otherwise lp_solve
		// keeps its default lower bound of zero.
		problem.setVarLowerBound("c", negInf);
		problem.setVarUpperBound("c", Inf);
		problem.setVarLowerBound("a", negInf);
		problem.setVarUpperBound("a", Inf);
		problem.setVarLowerBound("b", negInf);
		problem.setVarUpperBound("b", Inf);
		problem.setVarLowerBound("epsilon", 0);
		problem.setVarUpperBound("epsilon", 1);
		for(int i=1;i<ynum;i++){
			problem.setVarLowerBound("y"+i, 0);
			problem.setVarUpperBound("y"+i, Inf);
		}
		for(int i=1;i<DSMUtil.eCnt;i++){
			problem.setVarLowerBound("e"+i, negInf);
			problem.setVarUpperBound("e"+i, Inf);
		}
		
		linear = new Linear();
		linear.add(1,"b");
		linear.add(-1,"a");
		problem.add(linear, ">=", 0);
		
		System.err.println("The LP is:");
		System.err.println("========================================");
		System.err.println(problem);
		System.err.println("========================================");

		Solver solver = factory.get();
		
		Result result = solver.solve(problem);
		System.err.println("The LP result is:");
		System.err.println("========================================");
		System.err.println(result);
		System.err.println("========================================");
		return result;
	}

	public static void initializeJavaILP() {
		// Must run before any condition is added, since addCydanorToLP and solveLP use the static
		// problem and factory; calling it again starts an empty problem but keeps ynum.
		factory = new SolverFactoryLpSolve(); // use lp_solve
		factory.setParameter(Solver.VERBOSE, 0); 
		factory.setParameter(Solver.TIMEOUT, 100); // set timeout to 100 seconds
		
		// Create problem instance
		problem = new Problem();
	}

}
