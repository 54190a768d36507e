package DSM;

import static org.junit.jupiter.api.Assertions.assertTrue;

import CFG.CFGUtil;

import cydanor.cydanorUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import parser.Parser;

class DSMUtilTest {
	@Test
	void d1TakesTheExpectationOverTheSamplingDistribution() throws Exception {
		Parser.readFile("examples/randomwalk.txt");
		CFGUtil.addEdges(Parser.parseProg(null, 0, Parser.getNumberOfTokens() - 1));
		cydanorUtil.initializeJavaILP();
		DSMUtil.createEtaTemplates();

		PrintStream stderr = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed));
		try {
			DSMUtil.addDSMConditions();
		} finally {
			System.setErr(stderr);
		}
		// eta(1) = p1 e1 + e2 after p1 := p1 + r1, r1 = -1 at 0.75 and 1 at 0.25: the expected
		// next template is p1 e1 - 0.5 e1 + e2, and eta(2) - epsilon minus it is required >= 0.
		String d1 = printed.toString().split("Processing D1 conditions @2:")[1];
		assertTrue(d1.contains("e3 p1  + e4 -epsilon -e1 p1  + 0.5 e1 -e2 "), d1);
	}
}
