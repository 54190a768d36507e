/*
 * Parses one input file once before all tests and builds its control-flow graph, so both tests
 * read the same statement list and edge list from static state. The first test compares the
 * labelled edges of every statement kind as one string. The second checks the true and false
 * successors that CFGUtil looks up.
 */
package CFG;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import parser.Node;
import parser.Parser;

class CFGUtilTest {
	static Vector<Node> statements = Node.allStatements;

	@BeforeAll
	static void buildGraph() throws Exception {
		Parser.readFile("src/test/resources/allkinds.txt");
		// Parses the whole token range, 0 to the last index, as one program with no parent node,
		// then adds the edges of every statement to the shared edge list.
		CFGUtil.addEdges(Parser.parseProg(null, 0, Parser.getNumberOfTokens() - 1));
	}

	@Test
	void edgesOfEveryStatementKind() {
		assertEquals("[1 -> end (normal-flow), 1 -> 2 (while-to-block), 2 -> 3 (if-to-then), 2 -> 4 (if-to-else),"
				+ " 3 -> 7 (normal-flow), 4 -> 5 (if*-to-then), 4 -> 6 (if*-to-else), 5 -> 7 (normal-flow),"
				+ " 6 -> 7 (normal-flow), 7 -> 8 (ifprob-to-then), 7 -> 9 (ifprob-to-else),"
				+ " 8 -> 1 (block-to-while), 9 -> 1 (block-to-while)]", Edge.allEdges.toString());
	}

	@Test
	void trueAndFalseNextFollowTheBranches() throws Exception {
		// Statement indices start at 0 while the edge labels start at 1, so get(0) is statement 1,
		// the while loop, whose true successor is statement 2.
		assertSame(statements.get(1), CFGUtil.getTrueNextOf(statements.get(0)));
		// The while's false edge goes to end, which is not a statement, so the false successor is
		// null.
		assertNull(CFGUtil.getFalseNextOf(statements.get(0)));
		assertSame(statements.get(2), CFGUtil.getTrueNextOf(statements.get(1)));
		assertSame(statements.get(3), CFGUtil.getFalseNextOf(statements.get(1)));
		// get(6) is statement 7, the ifprob, whose else edge leads to statement 9, which is
		// get(8).
		assertSame(statements.get(8), CFGUtil.getFalseNextOf(statements.get(6)));
		// Statement 3 only has a normal-flow edge, so asking it for a true branch throws.
		assertThrows(Exception.class, () -> CFGUtil.getTrueNextOf(statements.get(2)));
	}
}
