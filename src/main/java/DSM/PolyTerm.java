/*
 * Represents one monomial, a double coefficient times variables raised to integer exponents, with
 * variable names kept in sorted order, and provides the multiply and substitute steps used to
 * rewrite polynomials. A variable missing from the map has exponent zero. Mutators can leave zero
 * entries behind, and removeZeros drops them before printing, comparing or copying.
 */
package DSM;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

public class PolyTerm{
	public TreeMap<String,Integer> powers;
	public double constant;
	
	public PolyTerm(){
		constant=0;
		powers=new TreeMap<String, Integer>();
	}
	/**
	 * Copies the coefficient and each exponent into a fresh map, so later changes to one term
	 * leave the other alone; zero exponents are dropped in the copy.
	 */
	public PolyTerm deepCopy(){
		PolyTerm ans=new PolyTerm();
		ans.constant=constant;
		for(String varName:powers.keySet())
			ans.powers.put(varName,getPowerOf(varName));
		ans.removeZeros();
		return ans;
	}
	public String toString(){
		double EPS=0.00000001;
		String ans="";
		removeZeros();
		// A coefficient within 1e-8 of zero prints the whole term as 0. Near 1 or -1, the
		// coefficient shows only as a sign, or as 1 when the term has no variables. Otherwise it
		// is printed in full: 2.5 times x squared times y prints as "2.5 x^2 y ".
		if(constant<EPS && constant>-EPS){
			ans="0";
			return ans;
		}
		if(constant<1+EPS && constant>1-EPS) {
			if(powers.isEmpty())
				ans+="1";
		} else if(constant<-1+EPS && constant>-1-EPS) {
			ans+="-";
			if(powers.isEmpty())
				ans+="1";
		} else {
			ans+=constant+" ";
		}
		
		for(String varName:powers.keySet()){
				ans+=varName;
				if(getPowerOf(varName)!=1)
					ans+="^"+getPowerOf(varName);
				ans+=" ";
		}
		return ans;
	}
	/**
	 * Checks both key sets because a variable present in only one map is compared against the
	 * default exponent 0; note that the argument is cleaned of zeros too.
	 */
	public boolean hasSamePowersAs(PolyTerm term){
		removeZeros();
		term.removeZeros();
		for(String varName:powers.keySet()){
			if(term.getPowerOf(varName)!=getPowerOf(varName))
				return false;
		}
		for(String otherVar:term.powers.keySet()){
			if(term.getPowerOf(otherVar)!=getPowerOf(otherVar))
				return false;
		}
		return true;
	}
	void removeZeros() {
		Set<String> remove=new HashSet<String>();
		for(String varName:powers.keySet())
			if(getPowerOf(varName)==0)
				remove.add(varName);
		for(String varName:remove)
			powers.remove(varName);
	}
	public int getPowerOf(String varName) {
		if(powers.containsKey(varName))
			return powers.get(varName);
		return 0;
	}
	public void multiplyByConstant(double factor) {
		constant*=factor;
	}
	public void replaceVarWithValue(String rvar, double value) {
		int pw=getPowerOf(rvar);
		// Multiplies the coefficient by value once per unit of exponent, so 3y^2 with y=2 becomes
		// 12.
		for(int i=0;i<pw;i++)
			constant*=value;
		powers.remove(rvar);
	}
	//e.g. replacing y with (3z+a) in 2xy gives 6xz + 2xa
	public Poly replaceVarWithPoly(String lhs, Poly rhs) {
		Poly ans=new Poly();
		PolyTerm one=new PolyTerm();
		one.constant=1;
		ans.addTerm(one);
		// Starts from the polynomial 1 and multiplies in each variable's factor, substituting rhs
		// once per unit of lhs's exponent; the coefficient is applied last.
		for(String varName:powers.keySet()){
			int power=getPowerOf(varName);
			if(!varName.equals(lhs)){
				ans.multiplyByVarPower(varName,power);
			} else {
				for(int i=0;i<power;i++)
					ans.multiplyByPoly(rhs);
			}
		}
		ans.multiplyByConstant(constant);
		return ans;
	}
	public void multiplyByVarPower(String varName, int power) {
		// Exponents add, so the result can be zero; such an entry stays until removeZeros runs.
		powers.put(varName, getPowerOf(varName)+power);
	}
	public void multiplyByTerm(PolyTerm term) {
		multiplyByConstant(term.constant);
		for(String varName:term.powers.keySet()){
			multiplyByVarPower(varName, term.getPowerOf(varName));
		}
	}
	PolyTerm(String varName){
		constant=1;
		powers=new TreeMap<String, Integer>();
		powers.put(varName, 1);
	}
}
