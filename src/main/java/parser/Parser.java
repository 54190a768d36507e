/*
 * Reads a program text and a table of sampled-variable distributions, splits the text into tokens,
 * and builds a Node tree by recursive descent over index ranges of that token list. Tokens and
 * distributions live in two static fields, so readFile has to run before any parse call, and every
 * parse method addresses the same list by inclusive begin and end indices. parseProg splits a
 * range into statements at top-level semicolons, and parseStmt strips the leading #...# invariant
 * and dispatches on the keyword. The expression, boolean and literal parsers split their ranges at
 * operators and recurse. The last two methods enumerate every joint value of a sorted set of
 * sampled variables and give the product probability of one such valuation.
 */
package parser;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class Parser {
	/**
	 * Shared token list that every parse method reads by index; readTokensFrom appends to it
	 * without clearing it, so a second read adds after the first program's tokens.
	 */
	static Vector<String> tokens=new Vector<String>();
	/**
	 * Maps each sampled variable name to its support, value to probability, filled from the lines
	 * after "end" in readFile.
	 */
	static Map<String,Map<Integer,Double>> samplingVariablesSupport=new HashMap<String, Map<Integer,Double>>();
	
	/**
	 * parses a statement preceded by its invariant #bexpr#
	 * @throws Exception 
	 */
	public static Node parseStmt(Node parent,int beginIndex,int endIndex) throws Exception{
		// The range must start with '#', the invariant runs to the next '#', and the statement
		// proper follows. Each branch creates its node, parses the parts, then parses the
		// invariant with that node as parent and removes it from children, so the invariant is
		// kept only in the invariant field.
		Node invariant=null;
		
		int firstSharpIndex=beginIndex;
		int secondSharpIndex=-1;
		//first I have to read the invariant which is surrounded by two #
		if(getToken(beginIndex).equals("#")){
			// The scan stops at the first '#' after the opening one, so an invariant cannot itself
			// contain '#'.
			for(int i=beginIndex+1;i<=endIndex;i++){
				if(getToken(i).equals("#")){
					secondSharpIndex=i;
					break;
				}
			}
			if(secondSharpIndex==-1){
				throw new Exception("No end point found for the invariant beginning @"+firstSharpIndex);
			}
		}
		else{
			throw new Exception("Missing invariant for the statement @["+beginIndex+", "+endIndex+"]");
		}
		
		beginIndex=secondSharpIndex+1; //proceed
		
		// skip must be the only token after the invariant; for example "# p1 >= 0 # skip" yields a
		// skip node whose invariant is p1>=0.
		if(getToken(beginIndex).equals("skip")){
			if(endIndex!=beginIndex) throw new Exception("beginIndex!=endIndex @skip statement: ["+beginIndex+","+endIndex+"]");
			Node skipNode=new Node(parent, "stmt", "skip", beginIndex, endIndex);
			invariant=parseBexpr(skipNode, firstSharpIndex+1, secondSharpIndex-1);
			skipNode.children.removeElement(invariant);
			skipNode.invariant=invariant;
			return skipNode;	
		}

		// Expects the shape "while guard do body od": the first "do" ends the guard, and the body
		// runs from after it to the token before the final od.
		if(getToken(beginIndex).equals("while")){
			if(getToken(endIndex).equals("od")==false) throw new Exception("Expected od @"+endIndex+" for the while @"+beginIndex);
			//I have to find the do index
			int whileIndex=beginIndex;
			int odIndex=endIndex;
			int doIndex=-1;
			for(int i=beginIndex;i<=endIndex;i++){
				if(getToken(i).equals("do")){
					doIndex=i;
					break;
				}
			}
			if(doIndex==-1) throw new Exception("Did not find a do for the while @"+whileIndex);
			Node whileNode=new Node(parent, "stmt", "while", beginIndex, endIndex);
			parseBexpr(whileNode, whileIndex+1, doIndex-1);
			parseProg(whileNode, doIndex+1, odIndex-1);
			invariant=parseBexpr(whileNode, firstSharpIndex+1, secondSharpIndex-1);
			whileNode.children.removeElement(invariant);
			whileNode.invariant=invariant;
			return whileNode;
		}

		// "if * then A else B fi" has no guard, so then must sit exactly two tokens after if.
		if(getToken(beginIndex).equals("if")&&getToken(beginIndex+1).equals("*")){
			int ifIndex=beginIndex;
			if(getToken(beginIndex+2).equals("then")==false) throw new Exception("Expected then @"+(beginIndex+2)+" for the if @"+ifIndex);
			int thenIndex=beginIndex+2;
			if(getToken(endIndex).equals("fi")==false) throw new Exception("Expected fi @"+endIndex+" for the if @"+ifIndex);
			int fiIndex=endIndex;
			// getElseOfIf returns the else at this if's own nesting level, skipping else tokens of
			// ifs nested inside A.
			int elseIndex=getElseOfIf(beginIndex, endIndex);
			Node ifStarNode=new Node(parent, "stmt", "if*", beginIndex, endIndex);
			parseProg(ifStarNode, thenIndex+1, elseIndex-1);
			parseProg(ifStarNode, elseIndex+1, fiIndex-1);
			invariant=parseBexpr(ifStarNode, firstSharpIndex+1, secondSharpIndex-1);
			ifStarNode.children.removeElement(invariant);
			ifStarNode.invariant=invariant;
			return ifStarNode;			
		}
		
		// Expects exactly "if prob ( c ) then A else B fi": c sits at beginIndex+3 and then at
		// beginIndex+5, so the probability must be a single token such as 0.5.
		if(getToken(beginIndex).equals("if")&&getToken(beginIndex+1).equals("prob")){
			int ifIndex=beginIndex;
			int probIndex=beginIndex+1;
			if(getToken(probIndex+1).equals("(")&&getToken(probIndex+3).equals(")")){
				//do nothing
			}
			else{
				throw new Exception("Invalid parenthesization for the ifprob @"+ifIndex);
			}
			int valueIndex=probIndex+2;
			int thenIndex=valueIndex+2;
			if(getToken(thenIndex).equals("then")==false){
				throw new Exception("Expected a then @"+thenIndex+" for the if @"+ifIndex);
			}
			int fiIndex=endIndex;
			if(getToken(fiIndex).equals("fi")==false){
				throw new Exception("Expected a fi @"+fiIndex+" for the if @"+ifIndex);
			}
			int elseIndex=getElseOfIf(beginIndex, endIndex);
			Node ifProbNode=new Node(parent, "stmt", "ifprob", beginIndex, endIndex);
			// Children are added in the order constant, then-branch, else-branch.
			parseConstant(ifProbNode, valueIndex, valueIndex);
			parseProg(ifProbNode, thenIndex+1, elseIndex-1);
			parseProg(ifProbNode, elseIndex+1, fiIndex-1);
			invariant=parseBexpr(ifProbNode, firstSharpIndex+1, secondSharpIndex-1);
			ifProbNode.children.removeElement(invariant);
			ifProbNode.invariant=invariant;
			return ifProbNode;			
		}
		
		// Ordinary guarded if, whose guard is everything between if and the first then.
		if(getToken(beginIndex).equals("if")){
			int ifIndex=beginIndex;
			int fiIndex=endIndex;
			if(getToken(fiIndex).equals("fi")==false){
				throw new Exception("Expected fi @"+fiIndex+" for the if @"+ifIndex);
			}
			int thenIndex=-1;
			for(int i=beginIndex;i<=endIndex;i++){
				if(getToken(i).equals("then")){
					thenIndex=i;
					break;
				}
			}
			if(thenIndex==-1) throw new Exception("Could not find the then for the if @"+ifIndex);
			int elseIndex=getElseOfIf(beginIndex, endIndex);
			Node ifNode=new Node(parent, "stmt", "if", beginIndex, endIndex);
			parseBexpr(ifNode, ifIndex+1, thenIndex-1);
			parseProg(ifNode, thenIndex+1, elseIndex-1);
			parseProg(ifNode, elseIndex+1, fiIndex-1);
			invariant=parseBexpr(ifNode, firstSharpIndex+1, secondSharpIndex-1);
			ifNode.children.removeElement(invariant);
			ifNode.invariant=invariant;
			return ifNode;
		}
		
		// Any other statement is taken as an assignment "pvar := expr", so the target must be a
		// single token immediately followed by :=.
		int eqIndex=beginIndex+1;
		
		if(getToken(eqIndex).equals(":=")){
			//do nothing
		}
		else{
			throw new Exception("Expected := @"+eqIndex);
		}
		
		Node assignmentNode=new Node(parent, "stmt", "assignment", beginIndex, endIndex);
		Node lhs=parseVar(assignmentNode, beginIndex, beginIndex);
		// An r-prefixed name passes parseVar but is rejected here as an assignment target.
		if(lhs.rule.equals("pvar")==false) throw new Exception("Expected a pvar as the lhs of the assignment @["+beginIndex+" ,"+endIndex+"]");
		parseExpr(assignmentNode, eqIndex+1, endIndex);
		
		invariant=parseBexpr(assignmentNode, firstSharpIndex+1, secondSharpIndex-1);
		assignmentNode.children.removeElement(invariant);
		assignmentNode.invariant=invariant;
		return assignmentNode;	
		
	}
	
	/**
	 * parses the production A-->c+Y|c-Y|c
	 * @throws Exception
	 */
	private static Node parseExpr(Node parent,int beginIndex,int endIndex) throws Exception{
		// Splits the range at every + and - token into terms and records each term's sign;
		// opIndices holds the index of the operator before each term, with beginIndex-1 standing
		// in for an implicit leading +. Example: tokens 3 * p1 - 2 at 10..14 give opIndices
		// [9,13,15] and ops [+,-,+], so terms [10,12] and [14,14] are parsed and the second term's
		// constant becomes -2.
		Vector<Integer> opIndices=new Vector<Integer>();
		Vector<Character> ops=new Vector<Character>();
		
		// A leading minus is recorded by the loop below as the first operator, so no implicit + is
		// added: "- 2 * p1" at 10..13 gives one term [11,13] whose coefficient becomes -2.
		if(getToken(beginIndex).equals("-")){
			//do nothing
		}
		else{
			opIndices.add(beginIndex-1);
			ops.add('+');
		}
		
		for(int i=beginIndex;i<=endIndex;i++){
			if(getToken(i).equals("+")||getToken(i).equals("-")){
				opIndices.add(i);
				ops.add(getToken(i).charAt(0));
			}
		}
		
		//add a sentinel
		opIndices.add(endIndex+1);
		// The sentinel at endIndex+1 closes the last term; its op is never read, because ops is
		// looked up at i-1.
		ops.add('+'); //dummy
		Node expr=new Node(parent, "expr", "+", beginIndex, endIndex);
		int lastOpIndex=opIndices.firstElement();
		for(int i=1;i<opIndices.size();i++){			
			int nextOpIndex=opIndices.elementAt(i);
			Node term=parseTerm(expr, lastOpIndex+1, nextOpIndex-1);
			//now I have to check the sign difference
			if(ops.elementAt(i-1)=='-'){
				// The sign is folded into the term's first child, which each parseTerm branch
				// creates as the coefficient constant, so the expr node is read as a plain sum.
				Node cons=term.children.elementAt(0);
				cons.setValue(-cons.getValue());
			}
			lastOpIndex=nextOpIndex;
		}
		
		return expr;
	}
	
	/**
	 * parses the production B-->c*X|X|c
	 * @throws Exception
	 */
	private static Node parseTerm(Node parent,int beginIndex,int endIndex) throws Exception{
		// A single p- or r-token is a variable term; the constant 1 is created before the variable
		// so that the coefficient sits at child 0 for the sign handling in parseExpr.
		if(beginIndex==endIndex&&(getToken(beginIndex).startsWith("p")||getToken(beginIndex).startsWith("r"))){
			//then do it and exit
			Node term=new Node(parent,"term","var",beginIndex,endIndex);
			//put down a one for reasons of compatibility
			Node cons=new Node(term,"constant","constant",beginIndex,endIndex);
			cons.setValue(1);
			parseVar(term, beginIndex, endIndex);
			return term;
		}
		
		// Any other single token must be a number, or parseConstant fails in Double.parseDouble.
		if(beginIndex==endIndex){
			Node term=new Node(parent,"term","constant",beginIndex,endIndex);
			parseConstant(term, beginIndex, endIndex);
			return term;
		}
		
		// Three tokens "c * x": the coefficient is parsed first, then the variable, which may be a
		// pvar or an rvar here.
		if((beginIndex==endIndex-2)&&(getToken(beginIndex+1).equals("*"))){
			Node term=new Node(parent,"term","*",beginIndex,endIndex);
			parseConstant(term, beginIndex, beginIndex);
			parseVar(term, beginIndex+2, beginIndex+2);
			return term;
		}
		
		// Longer products such as "2 * 3 * p1", or the reversed order "p1 * 2", end here.
		throw new Exception("Malformed term @["+beginIndex+", "+endIndex+"].");
	}
	
	/**
	 * parses the production pterm=const*pvar|pvar|const
	 * @throws Exception
	 */
	private static Node parsePterm(Node parent,int beginIndex,int endIndex) throws Exception{
		// Same shapes as parseTerm, used inside boolean expressions where only p-prefixed
		// variables are accepted; an r-prefixed name passes the prefix test and is then rejected
		// by the rule check.
		if(beginIndex==endIndex&&(getToken(beginIndex).startsWith("p")||getToken(beginIndex).startsWith("r"))){
			//then do it and exit
			Node pterm=new Node(parent,"pterm","pvar",beginIndex,endIndex);
			//put down a one for reasons of compatibility
			Node cons=new Node(pterm,"constant","constant",beginIndex,endIndex);
			cons.setValue(1);
			Node pvar=parseVar(pterm, beginIndex, endIndex);
			if(pvar.rule.equals("pvar")){
				//do nothing, all is good
			}
			else{
				throw new Exception("Only pvars are allowed @"+beginIndex);
			}
			return pterm;
		}
		
		if(beginIndex==endIndex){
			Node pterm=new Node(parent,"pterm","constant",beginIndex,endIndex);
			parseConstant(pterm, beginIndex, endIndex);
			return pterm;
		}
		
		if((beginIndex==endIndex-2)&&(getToken(beginIndex+1).equals("*"))){
			Node pterm=new Node(parent,"pterm","*",beginIndex,endIndex);
			parseConstant(pterm, beginIndex, beginIndex);
			Node pvar=parseVar(pterm, beginIndex+2, beginIndex+2);
			if(pvar.rule.equals("pvar")){
				//do nothing, all is good
			}
			else{
				throw new Exception("Only pvars are allowed @"+(beginIndex+2));
			}
			return pterm;
		}
		
		throw new Exception("Malformed term @["+beginIndex+", "+endIndex+"].");
	}
	
	/**
	 * parses the production pexpr-->pterm+pexpr|pterm-pexpr|pterm
	 * @throws Exception
	 */
	private static Node parsePexpr(Node parent,int beginIndex,int endIndex) throws Exception{
		// Same operator splitting and sign folding as parseExpr, but producing pterm children; for
		// example "p1 - p2" gives coefficients 1 and -1.
		Vector<Integer> opIndices=new Vector<Integer>();
		Vector<Character> ops=new Vector<Character>();
		
		if(getToken(beginIndex).equals("-")){
			//do nothing
		}
		else{
			opIndices.add(beginIndex-1);
			ops.add('+');
		}
		
		for(int i=beginIndex;i<=endIndex;i++){
			if(getToken(i).equals("+")||getToken(i).equals("-")){
				opIndices.add(i);
				ops.add(getToken(i).charAt(0));
			}
		}
		
		//add a sentinel
		opIndices.add(endIndex+1);
		ops.add('+'); //dummy
		Node pexpr=new Node(parent, "pexpr", "+", beginIndex, endIndex);
		int lastOpIndex=opIndices.firstElement();
		for(int i=1;i<opIndices.size();i++){			
			int nextOpIndex=opIndices.elementAt(i);
			Node pterm=parsePterm(pexpr, lastOpIndex+1, nextOpIndex-1);
			//now I have to check the sign difference
			if(ops.elementAt(i-1)=='-'){
				Node cons=pterm.children.elementAt(0);
				cons.setValue(-cons.getValue());
			}
			lastOpIndex=nextOpIndex;
		}
		
		return pexpr;
	}
	
	/**
	 * parses the productions bexpr-->andbexpr or andbexpr|... 
	 * @throws Exception 
	 */
	private static Node parseBexpr(Node parent,int beginIndex,int endIndex) throws Exception{
		// Splits at every "or" token into and-clauses, giving a disjunction of conjunctions; with
		// no "or" the single clause spans the whole range.
		Vector<Integer> ors=new Vector<Integer>();
		for(int i=beginIndex;i<=endIndex;i++){
			if(getToken(i).equals("or")) ors.add(i);
		}
		Node bexpr=new Node(parent, "bexpr", "or", beginIndex, endIndex);
		int lastOrIndex=beginIndex-1;
		//add a sentinel
		ors.add(endIndex+1);
		// The sentinel added above makes the loop also parse the clause after the last "or".
		for(int orIndex:ors){
			//now we have an And-bexpr
			parseAndbexpr(bexpr, lastOrIndex+1, orIndex-1);
			lastOrIndex=orIndex;
		}
		return bexpr;
	}
	
	/**
	 * parses the productions andbexpr-->literal and literal|...
	 * @throws Exception 
	 */
	private static Node parseAndbexpr(Node parent,int beginIndex,int endIndex) throws Exception{
		// Splits each or-clause at "and" into literals; since or-splitting happens first and there
		// are no parentheses, "and" binds tighter than "or".
		Vector<Integer> ands=new Vector<Integer>();
		for(int i=beginIndex;i<=endIndex;i++){
			if(getToken(i).equals("and")) ands.add(i);
		}
		Node andbexpr=new Node(parent, "andbexpr", "and", beginIndex, endIndex);
		int lastAndIndex=beginIndex-1;
		//add a sentinel
		ands.add(endIndex+1);
		for(int andIndex:ands){
			//now we have a literal
			parseLiteral(andbexpr, lastAndIndex+1, andIndex-1);
			lastAndIndex=andIndex;
		}
		return andbexpr;
	}
	
	/**
	 * parses the literal-->pexpr<=pexpr|pexpr>=pexpr
	 * @throws Exception 
	 */
	private static Node parseLiteral(Node parent,int beginIndex,int endIndex) throws Exception{
		//I have to find a <= or >=
		int opIndex=-1;
		// Only the first <= or >= in the range is used as the split point.
		for(int i=beginIndex;i<=endIndex;i++){
			if(getToken(i).equals("<=")||getToken(i).equals(">=")){
				opIndex=i;
				break;
			}
		}
		if(opIndex==-1) throw new Exception("Could not find an operator <= or >= in the literal @["+beginIndex+", "+endIndex+"]");
		
		// The node's value records which comparison it is; the two children are the left and right
		// pexpr.
		Node literal=new Node(parent, "literal", getToken(opIndex), beginIndex, endIndex);
		//get the two pexprs separated by opIndex
		parsePexpr(literal, beginIndex, opIndex-1);
		parsePexpr(literal, opIndex+1, endIndex);
		
		return literal;
	}
	
	/**
	 * finds the else of the if that begins at beginIndex, ends at endIndex
	 * @throws Exception 
	 */	
	static int getElseOfIf(int beginIndex,int endIndex) throws Exception{
		// Walks the if...fi range counting nesting depth; the outer if itself raises the count to
		// 1, so an else seen at depth 1 belongs to this if. Example: "if g then if h then A else B
		// fi else C fi" has its inner else at depth 2, which is skipped, and its outer else at
		// depth 1, which is returned. If several else tokens appear at depth 1, the last one wins.
		int elseIndex=-1;
		
		int openIfs=0;
		for(int i=beginIndex;i<=endIndex;i++){
			if(getToken(i).equals("if")){
				openIfs++;
			}
			else if(getToken(i).equals("fi")){
				openIfs--;
				// A fi with no matching if earlier in the range stops parsing.
				if(openIfs<0){
					throw new Exception("Unexpected fi @"+i);
				}
			}
			else if(getToken(i).equals("else")){
				if(openIfs==1){
					elseIndex=i;
				}
			}
		}
		
		if(elseIndex==-1){
			throw new Exception("Could not find an else for the if @"+beginIndex);
		}
		
		return elseIndex;
	}
	
	/**
	 * parses a variable, giving a pvar or an rvar node depending on its prefix
	 * @throws Exception 
	 */
	private static Node parseVar(Node parent,int beginIndex,int endIndex) throws Exception{
		// Variables are single tokens, and the first letter decides the kind: p gives a pvar, r
		// gives an rvar, and anything else throws.
		if(beginIndex!=endIndex) throw new Exception("beginIndex!=endIndex for the var @["+beginIndex+", "+endIndex+"]");
		String varName=getToken(beginIndex);
		if(varName.startsWith("p")||varName.startsWith("r")){
			//do nothing, all is good
		}
		else{
			throw new Exception(varName+" @"+beginIndex+" is not a valid variable name.");
		}
		
		Node var=null;
		if(varName.startsWith("p")){
			var=new Node(parent, "var", "pvar", beginIndex, endIndex);
		}
		else{
			var=new Node(parent, "var", "rvar", beginIndex, endIndex);
		}
		var.setName(varName);

		return var;
	}
	
	/**
	 * Parses one numeric token as a double; "0.5" stays one token because readTokensFrom keeps
	 * dots together with letters and digits.
	 */
	private static Node parseConstant(Node parent,int beginIndex,int endIndex) throws Exception{
		if(beginIndex!=endIndex) throw new Exception("beginIndex!=endIndex for the constant @["+beginIndex+", "+endIndex+"]");
		Node constant=new Node(parent, "constant", "constant", beginIndex, endIndex);
		constant.setValue(Double.parseDouble(getToken(beginIndex)));
		return constant;
	}
	
	public static Node parseProg(Node parent,int beginIndex,int endIndex) throws Exception{
		// Semicolons split statements only when no if or while is open, so semicolons inside
		// branches and loop bodies stay with their enclosing statement. Example: "#I# while g do
		// #J# p1:=1 ; #K# p2:=2 od ; #L# skip" gives two statements.
		Vector<Integer> semicolons=new Vector<Integer>();
		
		int openIfs=0;
		int openWhiles=0;
		for(int i=beginIndex;i<=endIndex;i++){
			if(getToken(i).equals("if")){
				openIfs++;
			}
			else if(getToken(i).equals("while")){
				openWhiles++;
			}
			else if(getToken(i).equals("fi")){
				openIfs--;
			}
			else if(getToken(i).equals("od")){
				openWhiles--;
			}
			
			// Reaching more closers than openers at any point throws.
			if(openIfs<0||openWhiles<0) throw new Exception("@token "+i+": unopened if or while is closed.");
			
			if(openIfs==0&&openWhiles==0){
				//add only if no if or while is open
				if(getToken(i).equals(";")){
					semicolons.add(i);
				}
			}
		}
		
		Node prog=new Node(parent, "prog", "prog", beginIndex, endIndex);
		//add a sentinel
		semicolons.add(endIndex+1);
		int lastSemicolon=beginIndex-1;
		for(int semicolon:semicolons){
			parseStmt(prog, lastSemicolon+1,semicolon-1);
			lastSemicolon=semicolon;
		}
		
		return prog;
	}
	
	public static String getToken(int i){
		return tokens.elementAt(i);
	}
	public static int getNumberOfTokens(){
		return tokens.size();
	}
	/**
	 * Puts spaces around every character other than letters, digits and '.', so identifiers and
	 * numbers stay whole and each symbol becomes its own token; each lone '=' is then glued onto
	 * the preceding token. Example: "p1:=p1+0.5" splits into p1, :, =, p1, +, 0.5, and : with =
	 * becomes :=; "<=" and ">=" form the same way.
	 */
	static void readTokensFrom(String input) throws Exception {
		String extraSpace="";
		for(int i=0;i<input.length();i++){
			char c=input.charAt(i);
			if(c=='.'||Character.isAlphabetic(c)||Character.isDigit(c)){
				extraSpace+=c;
			}
			else{
				extraSpace+=" ";
				extraSpace+=c;
				extraSpace+=" ";
			}
		}
		
		//now I have to deal with the :=
		Scanner cin=new Scanner(extraSpace);
		while(cin.hasNext()){
			String x=cin.next();
			if(x.equals("=")==false){
				tokens.add(x);
			}
			else{
				// An '=' arriving before any token has nothing to attach to.
				if(tokens.size()==0){
					throw new Exception("A program cannot start with =");
				}
				String y=tokens.lastElement();
				y+=x;
				tokens.removeElementAt(tokens.size()-1);
				tokens.addElement(y);
			}
		}
		cin.close();
	}

	/**
	 * reads the program and the sampling support from the file
	 * @throws Exception
	 */
	public static void readFile(String filePath) throws Exception{
		// Lines up to one that is exactly "end" form the program, joined with spaces so that line
		// breaks act as separators. Every later line describes one sampled variable as "name value
		// probability value probability ...". The token list and the parsed supports are printed
		// to standard error.
		File file=new File(filePath);
		try (Scanner cin=new Scanner(file)) {
			String inputProgram="";
			while(cin.hasNextLine()){
				String line=cin.nextLine();
				if(line.equals("end")) break;
				else{
					inputProgram+=" "+line;
				}
			}

			readTokensFrom(inputProgram);

			System.err.println("========================================");
			System.err.println("The tokens are:");
			System.err.println("========================================");
			for(int i=0;i<tokens.size();i++){
				System.err.println(i+":"+tokens.elementAt(i));
			}
			System.err.println("========================================");
		

			while (cin.hasNextLine()) {
				String line=cin.nextLine();
	    		try (Scanner rvarScan=new Scanner(line)) {
		    		String rvar=rvarScan.next();
		    		// A repeated variable name replaces its earlier support.
		    		samplingVariablesSupport.put(rvar, new HashMap<Integer,Double>());
		    		while(rvarScan.hasNext()){
		    			// Values are read as integers and probabilities as doubles, so each value
		    			// must be followed by its probability.
		    			int value=rvarScan.nextInt();
		    			double probability=rvarScan.nextDouble();
		    			samplingVariablesSupport.get(rvar).put(value, probability);
		    		}
	    		}
			} 
			System.err.println("The sampling variables and their distributions are:");
			System.err.println("========================================");
			System.err.println(samplingVariablesSupport);
			System.err.println("========================================");
		}
	}

	/**
	 * gets all possible valuations to rvars in the program, returns (1;1;1), (1;1;2);...; (2;2;2) etc
	 */
	public static Set<Vector<Integer>> getAllPossibleCombinationsOfValuesOfRvars(TreeSet<String> rvars){
		// Builds the Cartesian product of the supports recursively: drop the alphabetically last
		// variable, enumerate the rest, then append each value of that last one. Entries in each
		// vector follow the sorted order of rvars, the same order getProbabilityOfValuation reads
		// them in. Example: r1 with support {0,1} and r2 with {5} give (0,5) and (1,5). The empty
		// set yields one empty valuation, so the product has a base case of size one.
		if(rvars.size()==0){
			HashSet<Vector<Integer>> ans=new HashSet<Vector<Integer>>();
			ans.add(new Vector<Integer>());
			return ans;
		}
		
		TreeSet<String> smallRvars=new TreeSet<String>(rvars);
		smallRvars.remove(rvars.last());
		
		Set<Vector<Integer>> smallAns=getAllPossibleCombinationsOfValuesOfRvars(smallRvars);
		String newRvar=rvars.last();
		HashSet<Vector<Integer>> ans=new HashSet<Vector<Integer>>();
		for(Vector<Integer> smallVal : smallAns){
			// Every name in rvars needs an entry in samplingVariablesSupport.
			for(int newRvarVal : samplingVariablesSupport.get(newRvar).keySet()){
				Vector<Integer> newVal=new Vector<>();
				newVal.addAll(smallVal);
				newVal.add(newRvarVal);
				ans.add(newVal);
			}
		}
		
		return ans;
	}
	
	public static double getProbabilityOfValuation(Vector<Integer> rvarValuation,TreeSet<String> rvars){
		// Multiplies the probability of each component, matching position i to the i-th name in
		// sorted order; an empty valuation gets 1.0. Example: (0,5) with r1:0→0.3 and r2:5→1.0
		// gives 0.3.
		double ans=1.0;
		
		int i=0;
		for(String var : rvars){
			int val=rvarValuation.elementAt(i);
			ans=ans*samplingVariablesSupport.get(var).get(val);
			i++;
		}
		
		return ans;
	}
}
