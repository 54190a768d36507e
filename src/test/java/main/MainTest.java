/*
 * Runs main.Main on example programs and on bad input, each in its own JVM, then checks the exit
 * status and the printed output. Good programs must end with exit 0, a DSM printed for every
 * statement, and every eta given in numbers. Rejected programs must exit with a non-zero status,
 * print their reason and print no DSM.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job runs main.Main in a child JVM, as its users do, since the pipeline keeps its state in
 * static fields.
 */
class MainTest {
	/**
	 * One temporary directory serves every test in the class and is removed after the last of
	 * them.
	 */
	@TempDir
	static Path dir;

	/** Returns "exit N" followed by everything the run printed. */
	private static String run(String... args) throws Exception {
		// Launches the java binary of the running JVM with the same class path, so the child
		// process loads the same compiled classes.
		List<String> command = new ArrayList<String>(List.of(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "main.Main"));
		command.addAll(List.of(args));
		// Standard error is merged into standard output so that one stream carries all messages.
		// The stream is read to its end before waitFor, so a full pipe cannot block the child.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		return "exit " + process.waitFor() + "\n" + output;
	}

	private static String runProgram(String program) throws Exception {
		// createTempFile gives each program a unique name, so one test can write several programs
		// into the shared directory.
		Path file = Files.createTempFile(dir, "program", ".txt");
		Files.writeString(file, program);
		return run(file.toString());
	}

	/** The run found a DSM and printed eta(1) to eta(statements) with numbers, not e-variables. */
	private static void assertDsm(String output, int statements) {
		assertTrue(output.startsWith("exit 0\n") && output.contains("DSM with epsilon=1.0"), output);
		String dsm = output.substring(output.indexOf("DSM with epsilon=1.0"));
		for (int i = 1; i <= statements; i++) {
			// (?m) lets ^ and $ match at each line, so eta(i) is found on its own line wherever it
			// appears in the output.
			Matcher eta = Pattern.compile("(?m)^eta\\(" + i + "\\) = (.+)$").matcher(dsm);
			assertTrue(eta.find(), dsm);
			// Only digits, minus signs, dots, E for exponents, p for program variables and spaces
			// are allowed. An unsolved e-variable would therefore fail the check.
			assertTrue(eta.group(1).matches("[-0-9.Ep ]+"), eta.group());
		}
	}

	private static void assertFails(String output, String reason) {
		assertFalse(output.startsWith("exit 0\n"), output);
		assertTrue(output.contains(reason), output);
		assertFalse(output.contains("DSM with"), output);
	}

	@Test
	void randomWalkGetsItsDsm() throws Exception {
		assertDsm(run("examples/randomwalk.txt"), 2);
	}

	@Test
	void everyStatementKindGetsItsEdgesAndDsm() throws Exception {
		String output = run("src/test/resources/allkinds.txt");
		assertTrue(output.contains("2 -> 4 (if-to-else)"), output);
		assertTrue(output.contains("4 -> 5 (if*-to-then)"), output);
		assertTrue(output.contains("7 -> 9 (ifprob-to-else)"), output);
		assertDsm(output, 9);
	}

	@Test
	void statementThatEndsTheProgramGetsItsDsm() throws Exception {
		// The while loop, its assignment and the final skip make three statements, and the last
		// one leads straight to end.
		assertDsm(runProgram("#p1>=0# while p1>=1 do\n  #p1>=1# p1 := p1 - 1\nod;\n#p1<=0# skip\nend\n"), 3);
	}

	@Test
	void rejectedInputFailsWithItsReason() throws Exception {
		// Calling with no arguments must fail before any file is read.
		assertFails(run(), "Please specify the input file.");
		// The loop body's assignment has no #...# invariant.
		assertFails(runProgram("#p1>=0# while p1>=1 do p1 := p1 - 1 od\nend\n"), "Missing invariant");
		// r1 is used but no distribution is declared for it.
		assertFails(runProgram("#p1>=0# while p1>=1 do #p1>=1# p1 := p1 + r1 od\nend\n"),
				"No distribution is defined for the sampling variable");
		assertFails(runProgram("#p1>=0 or p1<=0# while p1>=1 do #p1>=1# p1 := p1 - 1 od\nend\n"),
				"cannot handle the or operation");
	}
}
