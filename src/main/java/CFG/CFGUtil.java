package CFG;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import parser.Node;

/**
 * Builds control-flow edges over the parse tree. Edges are stored in Edge.allEdges, and the
 * successor queries read them back.
 */
public class CFGUtil{

	/**
	 * Description: Assumes that root is either a prog or a statement. Returns the set of statements that can be executed last in root
	 */
	static Set<Node> lastStatementsOf(Node root) throws Exception{
		if(root.type.equals("prog")){
			// Only the last child of a prog can end it. An empty prog fails at lastElement() with
			// NoSuchElementException.
			return lastStatementsOf(root.children.lastElement());
		}
		else if(root.type.equals("stmt") && (root.rule.equals("while") || root.rule.equals("skip") || root.rule.equals("assignment"))){
			// A while leaves through its guard, so the while node itself is last, not the end of
			// its body.
			Set<Node> ans = new HashSet<Node>();
			ans.add(root);
			return ans;
		}
		else if(root.type.equals("stmt")){
			// For branching statements, the result is the union of the last statements of every
			// prog child. A statement with no prog child yields an empty set.
			Set<Node> ans = new HashSet<Node>();
			for(Node ch: root.children){
				if(ch.type.equals("prog")){
					ans.addAll(lastStatementsOf(ch));
				}
			}
			return ans;
		}
		else{
			throw new Exception("Cannot compute lastStatementsOf a non-stmt non-prog Node. The node is:"+root);
		}
		
	}
	
	/**
	 * Computes and adds the Control Flow Graph edges
	 */
	public static void addEdges(Node root) throws Exception{
		if(root.type.equals("prog")){
			/* Add edges to OTHER nodes */
			for(int i=1;i<root.children.size();i++){
				Node prevChild = root.children.elementAt(i-1);
				Node curChild = root.children.elementAt(i);
				Set<Node> prevLast = lastStatementsOf(prevChild);
				for(Node x: prevLast){
					new Edge(x, curChild, "normal-flow");
				}
			}
			
			/* Add edges from the end of this root */
			if(root.parent==null){
				/* If the root has no parent, you need to manually add the last Edges*/
				Set<Node> lastOfThis = lastStatementsOf(root);
				// A null target marks program end. Only the top-level prog does this. A nested
				// prog's exit is linked by its enclosing prog or by its while.
				for(Node x: lastOfThis){
					new Edge(x,null, "normal-flow");
				}
			}
		}
		else if(root.type.equals("stmt") && root.rule.equals("while")){
			Node whileNode = root;
			// Child 0 of a while is the guard and child 1 is the body prog. The while's exit edge
			// comes from the sequencing of the enclosing prog.
			Node firstInBlock  = root.children.elementAt(1).children.firstElement();
			new Edge(whileNode, firstInBlock, "while-to-block");
			Set<Node> lastInBlock = lastStatementsOf(root.children.elementAt(1));
			for(Node x: lastInBlock){
				new Edge(x, whileNode, "block-to-while");
			}
		}
		else if(root.type.equals("stmt") && root.rule.equals("if")){
			Node ifNode = root;
			Node thenProg = ifNode.children.elementAt(1);
			Node elseProg = ifNode.children.elementAt(2);
			Node firstInThen = thenProg.children.firstElement();
			Node firstInElse = elseProg.children.firstElement();
			new Edge(ifNode, firstInThen, "if-to-then");
			new Edge(ifNode, firstInElse, "if-to-else");
		}
		else if(root.type.equals("stmt") && root.rule.equals("if*")){
			Node ifNode = root;
			// An if* has no guard child, so its branches are children 0 and 1.
			Node thenProg = ifNode.children.elementAt(0);
			Node elseProg = ifNode.children.elementAt(1);
			Node firstInThen = thenProg.children.firstElement();
			Node firstInElse = elseProg.children.firstElement();
			new Edge(ifNode, firstInThen, "if*-to-then");
			new Edge(ifNode, firstInElse, "if*-to-else");
		}
		else if(root.type.equals("stmt") && root.rule.equals("ifprob")){
			Node ifNode = root;
			Node thenProg = ifNode.children.elementAt(1);
			Node elseProg = ifNode.children.elementAt(2);
			Node firstInThen = thenProg.children.firstElement();
			Node firstInElse = elseProg.children.firstElement();
			new Edge(ifNode, firstInThen, "ifprob-to-then");
			new Edge(ifNode, firstInElse, "ifprob-to-else");
		}
		
		for(Node ch: root.children){
			addEdges(ch);
		}
	}


	/**
	 * Based on the already extracted CFG computes and returns the set of successors of stmt
	 */
	public static TreeSet<Node> getSuccessorsOf(Node stmt){
		TreeSet<Node> ans = new TreeSet<Node>(Comparator.nullsLast(Comparator.naturalOrder()));
		for(Edge e: Edge.allEdges) {
			if(e.u==stmt) {
				ans.add(e.v);
			}
		}
		return ans;
	}
	
	/**
	 * Based on the already extracted CFG computes and returns the Node that succeeds stmt when the guard is true
	 */
	public static Node getTrueNextOf(Node stmt) throws Exception{
		for(Edge e: Edge.allEdges) {
			// The true edge is found by its type text: if-to-then, if*-to-then, ifprob-to-then or
			// while-to-block. The first match in (u.id, v.id) order is returned.
			if(e.u==stmt && (e.type.contains("to-then")||e.type.contains("to-block"))) {
				return e.v;
			}
		}
		throw new Exception("The following statement has no true next:"+stmt);
	}
	
	/**
	 * Based on the already extracted CFG computes and returns the Node that succeeds stmt when the guard is false
	 */
	public static Node getFalseNextOf(Node stmt) throws Exception{
		for(Edge e: Edge.allEdges) {
			// Any other outgoing edge counts as false: the else edge, or a while's normal-flow
			// exit. For a while at the end of the program, that exit may be null.
			if(e.u==stmt && (!e.type.contains("to-then") && !e.type.contains("to-block"))) {
				return e.v;
			}
		}
		throw new Exception("The following statement has no false next:"+stmt);
	}
	
}
