/*
 * Builds a two-statement program whose first invariant cannot imply the second, adds cydanor's
 * conditions for that implication and solves the LP. It expects no result and checks that DSM
 * printing reports the failure on standard error, which is captured while printing runs.
 */
package cydanor;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import DSM.DSMUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.sf.javailp.Result;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import parser.Node;
import parser.Parser;

class cydanorUtilTest {
	@Test
	void implicationThatCannotHoldFailsSynthesis(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("program.txt");
		// The invariants are p1 >= 2 and p1 <= 1. Each statement is a skip, and the program ends
		// with end.
		Files.writeString(file, "#p1>=2# skip;\n#p1<=1# skip\nend\n");
		Parser.readFile(file.toString());
		Node prog = Parser.parseProg(null, 0, Parser.getNumberOfTokens() - 1);
		cydanorUtil.initializeJavaILP();
		// p1-2 >= 0 does not imply 1-p1 >= 0, so no Farkas multiplier exists.
		cydanorUtil.addCydanorConditions(prog.children.get(0).invariant.getPolySetOfBexpr(),
				prog.children.get(1).invariant.getPolySetOfBexpr());
		// The LP has no feasible solution, so solveLP returns null here.
		Result result = cydanorUtil.solveLP();

		PrintStream stderr = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// printDSM writes its failure message to System.err. Standard error is redirected only for
		// this call, and the finally block restores it even if printing throws.
		System.setErr(new PrintStream(printed));
		try {
			DSMUtil.printDSM(result);
		} finally {
			System.setErr(stderr);
		}
		assertNull(result);
		assertTrue(printed.toString().contains("DSM Synthesis Failed."), printed.toString());
	}
}
