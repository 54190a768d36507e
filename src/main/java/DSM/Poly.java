package DSM;

import java.util.Vector;

import net.sf.javailp.Linear;

/**
 * A sum of PolyTerms. addTerm keeps at most one term per set of powers and drops near-zero
 * constants.
 */
public class Poly {

	
	public Vector<PolyTerm> terms;
	
	public Poly() {
		terms = new Vector<PolyTerm>();
	}
	
	Poly(PolyTerm t){
		terms = new Vector<PolyTerm>();
		addTerm(t);
	}
	
	Poly(String var){
		terms = new Vector<PolyTerm>();
		addTerm(new PolyTerm(var));
	}
	
	public String toString() {
		// Printing changes this object, because zero terms are removed first.
		removeZeros();
		String ans = "";
		boolean firstTerm = true;
		for(PolyTerm t: terms) {
			if(!firstTerm && t.constant>0) {
				ans += " + ";
			}
			ans += t.toString();
			firstTerm = false;
		}
		if(terms.size()==0) {
			ans += "0";
		}
		return ans;
	}
	
	
	Poly deepCopy() {
		Poly ans = new Poly();
		ans.addPoly(this);
		ans.removeZeros();
		return ans;
	}
	
	void addPoly(Poly poly) {
		/*Adds one by one the terms of the parameter into this */
		for(PolyTerm t: poly.terms) {
			addTerm(t);
		}
	}
	
	/*Adds term t to 'this'*/
	public void addTerm(PolyTerm term) {
		// The term is copied so that later merges never change the caller's term.
		term = term.deepCopy();
		boolean added = false;
		for(PolyTerm t: terms) {
			// Like terms are merged, which keeps one term per set of powers.
			if(t.hasSamePowersAs(term)) {
				/* Found a term which has the same variables as term. Aggregate them and add */
				t.constant += term.constant;
				added = true;
				break;
			}
		}
		if(added==false) {
			terms.add(term);
		}
		/* Remove any term with zero constant */
		removeZeros();
	}
	
	void removeZeros() {
		// A constant within 1e-8 of zero counts as zero, so floating-point residue such as
		// 0.1+0.2-0.3 disappears.
		double EPS = 0.00000001;
		Vector<PolyTerm> remove = new Vector<PolyTerm>();
		
		for(PolyTerm t:terms) {
			if(t.constant<EPS && t.constant>-EPS) {
				remove.add(t);
			}
		}
		for(PolyTerm t: remove) {
			terms.remove(t);
		}
	}
	
	public void multiplyByConstant(double cns) {
		for(PolyTerm t: terms) {
			t.multiplyByConstant(cns);
		}
		removeZeros();
	}
	
	
	/**
	 * Replaces every appearance of a rvar with its value given in 'value'
	 */
	public void replaceVarWithValue(String rvar, double value) {
		/* It also removes any zeros */
		Poly ans = new Poly();
		for(PolyTerm t: terms) {
			PolyTerm newT = t.deepCopy();
			newT.replaceVarWithValue(rvar, value);
			ans.addTerm(newT);
		}
		// Rebuilding through addTerm merges terms that become alike after substitution. For
		// example, 2*x*r + 3*x with r=1 becomes 5*x.
		terms = ans.terms;
	}
	
	public void replaceVarWithPoly(String lhs, Poly rhs) {
		Poly ans = new Poly();
		for(PolyTerm t: terms) {
			Poly novoT = t.replaceVarWithPoly(lhs, rhs);
			ans.addPoly(novoT);
		}
		terms = ans.terms;
	}
	
	public void multiplyByVarPower(String var, int power) {
		for(PolyTerm t:terms) {
			t.multiplyByVarPower(var, power);
		}
	}
	
	public void multiplyByPoly(Poly p) {
		Poly ans = new Poly();
		for(PolyTerm t: p.terms) {
			// Each term of p multiplies a fresh copy, so this stays unchanged until its terms are
			// replaced at the end.
			Poly add = deepCopy();
			add.multiplyByTerm(t);
			ans.addPoly(add);
		}
		terms = ans.terms;
	}
	
	/**
	 * Multiplies all Polyterms in this poly with "term"
	 */
	private void multiplyByTerm(PolyTerm term) {
		for(PolyTerm t: terms) {
			t.multiplyByTerm(term);
		}
	}
	
	/**
	 * Creates and returns a linear object from this poly. Constant terms map to the virtual variable 'oneVar'.
	 * Throws if a term is not of degree at most one in a single variable.
	 */
	public Linear toLinear() throws Exception {
		Linear ans = new Linear();
		for(PolyTerm t: terms) {
			if(t.powers.size()==0) {
				// Constant terms go to the virtual variable oneVar so that the Linear can carry
				// them.
				ans.add(t.constant, "oneVar");
			}
			else if(t.powers.size()==1 && t.getPowerOf(t.powers.firstKey())==1) {
				ans.add(t.constant, t.powers.firstKey());
			}
			else {
				throw new Exception("toLinear is called for non-linear poly "+this);
			}
		}
		return ans;
	}
}
