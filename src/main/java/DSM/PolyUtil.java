/*
 * Static helpers that subtract one polynomial from another and negate a set of polynomial
 * constraints.
 */
package DSM;

import java.util.HashSet;
import java.util.Set;

public class PolyUtil {

	public static Poly subtract(Poly minuend, Poly subtrahend) {
		Poly difference=minuend.deepCopy();
		Poly negatedSubtrahend=subtrahend.deepCopy();
		negatedSubtrahend.multiplyByConstant(-1);
		difference.addPoly(negatedSubtrahend);
		return difference;
	}
	
	public static Set<Set<Poly>> negationOf(Set<Poly> phi) {
		Set<Set<Poly>> ans=new HashSet<Set<Poly>>();
		for(Poly p:phi){
			Set<Poly> negP=new HashSet<Poly>();
			// Each p becomes a singleton set holding -p-1, so x-3 gives -x+2. Since -p-1 >= 0
			// means p <= -1, this is the negation of p >= 0 when p takes integer values.
			Poly revP=p.deepCopy();
			revP.multiplyByConstant(-1);
			PolyTerm negativeOneTerm=new PolyTerm();
			negativeOneTerm.constant=-1;
			revP.addTerm(negativeOneTerm);
			negP.add(revP);
			ans.add(negP);
		}
		return ans;
	}

}
