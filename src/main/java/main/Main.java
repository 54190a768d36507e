/*
 * Runs the whole analysis for the program file named by the first argument, reporting progress and
 * results on standard error. The file is tokenized and parsed into a tree, then control-flow edges
 * are derived from that tree and printed. An ILP instance is then prepared, templates and
 * conditions are added, the LP is solved and its result printed, and finally the elapsed time is
 * reported.
 */
package main;

import CFG.CFGUtil;
import CFG.Edge;

import DSM.DSMUtil;

import cydanor.cydanorUtil;

import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

import net.sf.javailp.Result;

import parser.Node;
import parser.Parser;

/**
 * This is the main class of the tool.
 */

public class Main {
	public static void main(String[] args) throws Exception {
		LocalTime beginTime = LocalTime.now();
		System.err.println("========================================");
		System.err.println("Analysis Started at " + beginTime);
		// No input path means nothing can be read, so the run stops before any parsing.
		if (args.length < 1) {
			throw new Exception("Please specify the input file.");
		}
		String filePath = args[0];
		Parser.readFile(filePath);
		// The root spans every token, from index 0 to the last index, and has no parent.
		Node root = Parser.parseProg(null, 0, Parser.getNumberOfTokens() - 1);
		System.err.println("Parsing is done. Parse tree:");
		System.err.println("========================================");
		root.print();
		System.err.println("========================================");
		CFGUtil.addEdges(root);
		System.err.println("Control Flow Graph:");
		System.err.println("========================================");
		// Edge.allEdges is filled by addEdges on the line above, so it has to be printed after
		// that call.
		for (Edge e : Edge.allEdges) {
			System.err.println(e);
		}
		System.err.println("========================================");
		cydanorUtil.initializeJavaILP();
		DSMUtil.createEtaTemplates();
		DSMUtil.addDSMConditions();
		Result result = cydanorUtil.solveLP();
		DSMUtil.printDSM(result);
		LocalTime endTime = LocalTime.now();
		System.err.println("========================================");
		System.err.println("Analysis Finished at " + endTime);
		// Runtime is the gap between the two LocalTime readings, in milliseconds.
		System.err.println
			("Total runtime (in milliseconds):"
					+ beginTime.until(endTime, ChronoUnit.MILLIS));
	}
}
