/*
 * Checks the tokenizer and parser on small programs: how tokens are formed, how a matching else is
 * found, and how statements are split. It also checks which malformed programs are refused, how
 * literals become polynomials, and how sampling-variable valuations are enumerated with their
 * probabilities. The token list is static, so it is emptied before each test and before each
 * parse.
 */
package parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ParserTest {
	@BeforeEach
	void clearTokens() {
		// Tokens left over from an earlier test would shift every index used below.
		Parser.tokens.clear();
	}

	private static Node parse(String program) throws Exception {
		Parser.tokens.clear();
		Parser.readTokensFrom(program);
		return Parser.parseProg(null, 0, Parser.getNumberOfTokens() - 1);
	}

	private static void assertRefused(String program, String reason) {
		Exception refusal = assertThrows(Exception.class, () -> parse(program));
		assertTrue(refusal.getMessage().contains(reason), refusal.getMessage());
	}

	@Test
	void tokenizerGluesEqualsToTheTokenBefore() throws Exception {
		// Both ":=" and a "<" written apart from its "=" come out as single tokens, while "*" and
		// ">=" split cleanly from the tokens around them.
		Parser.readTokensFrom("x:=3; p1 < = 2*p2>=1");
		assertEquals(List.of("x", ":=", "3", ";", "p1", "<=", "2", "*", "p2", ">=", "1"), Parser.tokens);
	}

	@Test
	void elseOfIfSkipsTheElseOfANestedIf() throws Exception {
		// 0 if, 1 *, 2 then, 3 skip, 4 else, 5 if, 6 *, 7 then, 8 skip, 9 else, 10 skip, 11 fi, 12 fi
		Parser.readTokensFrom("if * then skip else if * then skip else skip fi fi");
		// Index 4 is the else of the outer if. The else at index 9 belongs to the nested if and
		// must be skipped.
		assertEquals(4, Parser.getElseOfIf(0, 12));
	}

	@Test
	void progSplitsOnlyAtSemicolonsOutsideIfAndWhile() throws Exception {
		Node prog = parse("#p1>=0# while p1>=1 do #p1>=1# p1 := p1 - 1; #p1>=0# skip od;"
				+ " #p1<=0# if * then #p1<=0# skip; #p1<=0# skip else #p1<=0# skip fi");
		// The semicolons inside the while body and inside the then branch do not split the
		// program, so the top level has two statements.
		assertEquals(2, prog.children.size());
		assertEquals("while", prog.children.get(0).rule);
		// children.get(1) of the while is its body, which holds the assignment and the skip.
		assertEquals(2, prog.children.get(0).children.get(1).children.size());
		assertEquals("if*", prog.children.get(1).rule);
		// children.get(0) of the if* is its then branch, which holds two skips.
		assertEquals(2, prog.children.get(1).children.get(0).children.size());
	}

	@Test
	void malformedInputIsRefused() {
		assertRefused("= 1", "A program cannot start with =");
		assertRefused("#p1>=0# skip fi", "unopened if or while is closed");
		assertRefused("#p1>=0# if prob 0.5 then #p1>=0# skip else #p1>=0# skip fi", "Invalid parenthesization");
		assertRefused("#p1>=0# p1 := 2 * 3 * p1", "Malformed term");
	}

	@Test
	void literalsBecomeBiggerMinusSmaller() throws Exception {
		Node invariant = parse("#p1<=3 and 2*p2>=p1+1# skip").children.get(0).invariant;
		Node literals = invariant.children.get(0);
		// p1 <= 3 becomes the larger side minus the smaller one, 3 - p1.
		assertEquals("3.0 -p1 ", literals.children.get(0).getPolyOfLiteral().toString());
		// 2p2 >= p1 + 1 becomes 2p2 - (p1 + 1), which is 2p2 - p1 - 1.
		assertEquals("2.0 p2 -p1 -1", literals.children.get(1).getPolyOfLiteral().toString());
	}

	@Test
	void valuationsOfSamplingVariablesAndTheirProbabilities() {
		// Each support maps a value to its probability: r1 takes 0 or 1 with 0.5 each, and r2
		// takes only 5, with 0.25.
		Parser.samplingVariablesSupport.put("r1", Map.of(0, 0.5, 1, 0.5));
		Parser.samplingVariablesSupport.put("r2", Map.of(5, 0.25));
		TreeSet<String> rvars = new TreeSet<String>(List.of("r2", "r1"));
		// The TreeSet orders the variables r1 then r2, so each vector holds r1's value first. This
		// gives (0, 5) and (1, 5).
		assertEquals(Set.of(new Vector<Integer>(List.of(0, 5)), new Vector<Integer>(List.of(1, 5))),
				Parser.getAllPossibleCombinationsOfValuesOfRvars(rvars));
		// With no sampling variables there is exactly one valuation, the empty one.
		assertEquals(Set.of(new Vector<Integer>()), Parser.getAllPossibleCombinationsOfValuesOfRvars(new TreeSet<String>()));
		// The probability of r1 = 0 and r2 = 5 is 0.5 * 0.25 = 0.125.
		assertEquals(0.125, Parser.getProbabilityOfValuation(new Vector<Integer>(List.of(0, 5)), rvars), 1e-12);
	}
}
