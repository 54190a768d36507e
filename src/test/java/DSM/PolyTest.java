/*
 * Checks Poly arithmetic on small polynomials built from one-term pieces. It covers merging and
 * dropping terms, substituting a variable, multiplying, refusing non-linear forms, subtracting and
 * negating. The expected strings also fix the printed form of each result.
 */
package DSM;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;

import org.junit.jupiter.api.Test;

class PolyTest {
	/**
	 * Builds a one-term Poly, the constant times each listed variable to the power 1, so poly(2,
	 * "x", "y") is 2xy.
	 */
	private static Poly poly(double constant, String... variables) {
		PolyTerm term = new PolyTerm();
		term.constant = constant;
		for (String variable : variables) {
			term.multiplyByVarPower(variable, 1);
		}
		return new Poly(term);
	}

	/**
	 * Adds the parts onto an empty Poly so that addPoly does all the merging.
	 */
	private static Poly sum(Poly... polys) {
		Poly ans = new Poly();
		for (Poly p : polys) {
			ans.addPoly(p);
		}
		return ans;
	}

	@Test
	void addTermMergesLikeTermsAndDropsNearZeroOnes() {
		// xy and yx are the same term and merge to 3xy. The constants 0.1 + 0.2 - 0.3 leave a tiny
		// floating-point remainder instead of exactly 0, and that term must still be dropped,
		// leaving one term.
		Poly p = sum(poly(2, "x", "y"), poly(0.1), poly(1, "y", "x"), poly(0.2), poly(-0.3));
		assertEquals("3.0 x y ", p.toString());
		assertEquals(1, p.terms.size());
	}

	@Test
	void replacingAVariable() {
		Poly p = poly(2, "x", "y");
		// Substituting y := 3z + a into 2xy gives 2x * 3z + 2x * a, which is 6xz + 2ax.
		p.replaceVarWithPoly("y", sum(poly(3, "z"), poly(1, "a")));
		assertEquals("6.0 x z  + 2.0 a x ", p.toString());

		Poly q = sum(poly(2, "x", "r"), poly(3, "x"));
		// Setting r to 1 turns 2xr into 2x, which must merge with 3x into the single term 5x.
		q.replaceVarWithValue("r", 1);
		assertEquals("5.0 x ", q.toString());
		assertEquals(1, q.terms.size());
	}

	@Test
	void multiplyByPoly() {
		Poly p = sum(poly(1, "x"), poly(1));
		p.multiplyByPoly(sum(poly(1, "x"), poly(-1)));
		// (x + 1)(x - 1) expands to x^2 + x - x - 1, and the x terms cancel.
		assertEquals("x^2 -1", p.toString());
	}

	@Test
	void toLinearRefusesANonLinearPoly() {
		// A product of two different variables and a square of one variable are both rejected.
		assertThrows(Exception.class, () -> poly(1, "x", "y").toLinear());
		Poly square = poly(1, "x");
		square.multiplyByVarPower("x", 1);
		assertThrows(Exception.class, () -> square.toLinear());
	}

	@Test
	void subtractAndNegation() {
		assertEquals("2.0 ", PolyUtil.subtract(sum(poly(1, "x"), poly(2)), poly(1, "x")).toString());
		// The negation of the single condition x - 3 >= 0 is the single set holding 2 - x, which
		// is -(x - 3) - 1.
		Set<Set<Poly>> negation = PolyUtil.negationOf(Set.of(sum(poly(1, "x"), poly(-3))));
		assertEquals("[[-x  + 2.0 ]]", negation.toString());
	}
}
