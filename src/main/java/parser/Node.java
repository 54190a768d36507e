/*
 * Represents parse-tree nodes and turns expression subtrees into polynomials. Every constructed
 * node is recorded in a static set that hands out sequential ids, and statement nodes are also
 * appended to a static statement list that sets their statementId. Checked setters and getters tie
 * value, name and invariant to the node type. Expressions convert as expr/pexpr to a sum of term
 * PolyTerms, and conditions convert as bexpr to andbexpr to literal, where each literal becomes
 * the polynomial bigger minus smaller.
 */
package parser;

import DSM.Poly;
import DSM.PolyTerm;
import DSM.PolyUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Class {@code Node} is used to represent a node in the parse
 * tree.
 *
 */

public class Node implements Comparable<Node> {
  // Maintaining the data for all nodes

  static Set<Node> allNodes;

  // Static members

  public static Vector<Node> allStatements;
  
  @Override
  public String toString() {
    // Each type-specific field is printed only for nodes of the matching type, and children are
    // listed by id.
    String ans = "Node #" + id + ":\t@[" + beginIndex + ", " + endIndex + "]\n";
    ans += "type: " + type + "\t rule: " + rule + "\n";
    if (type.equals("constant")) {
      ans += "value: " + value + "\n";
    }
    if (type.equals("var")) {
      ans += "name: " + name + "\n";
    }
    if (type.equals("stmt")) {
      ans += "statementId: " + statementId + "\n";
    }
    if (type.equals("stmt") && invariant != null) {
      ans += "invariant: " + invariant.id + "\n";
    }
    if (parent != null) {
      ans += "parent: " + parent.id + "\n";
    }
    ans += "children: ";
    for (Node ch : children) {
      ans += ch.id + " ";
    }
    ans += "\n----------------------------------------\n";
    // The separator is prepended after the body is built, so every node is framed above and below.
    ans = "----------------------------------------\n" + ans;
    return ans;
  }
  
  static {
    allNodes = new HashSet<Node>();
    allStatements = new Vector<Node>(0);
  }

  /**
   * A 1-based position in allStatements, set only for "stmt" nodes and left at 0 otherwise.
   */
  public int statementId;

  public int id;
  public String type;
  public String rule;
  public Node parent;
  public Vector<Node> children;
  /**
   * Inclusive token range; the constructor rejects begin > end, so a one-token node has begin ==
   * end.
   */
  int beginIndex;
  int endIndex;

  double value;
  public String name;

  public Node invariant;

  /**
   * Constructor, it builds a new node and adds it to the list of all nodes.
   * 
   * @param p
   *          - parent
   * @param t
   *          - type
   * @param r
   *          - rule
   * @param b
   *          - begin index
   * @param e
   *          - end index
   */

  Node(Node p, String t, String r, int b, int e) throws Exception {
    if (b > e) {
      throw new Exception("Cannot create a node with beginIndex > endIndex");
    }
    invariant = null;
    parent = p;
    type = t;
    rule = r;
    beginIndex = b;
    endIndex = e;
    children = new Vector<Node>(0);
    // The node links itself into its parent before it is registered; addChild skips a child that
    // is already present.
    if (p != null) {
      p.addChild(this);
    }
    // Ids count up from 1 in creation order; for example, the third node built gets id 3.
    id = allNodes.size() + 1;
    allNodes.add(this);
    if (type.equals("stmt")) {
      allStatements.add(this);
      // The size is read after the add, so the first statement gets statementId 1.
      statementId = allStatements.size();
    }
  }

  /**
   * Setter method of invariant field.
   * 
   * @param inv
   *          - node representing a bexpr
   */

  void setInvariant(Node inv) throws Exception {
    if (!type.equals("stmt")) {
      throw new Exception("Cannot set invariant for anything other than a stmt. The node is:" + this);
    }
    invariant = inv;
  }

  /**
   * Setter method of name field.
   * 
   * @param n
   *          the variable name
   */

  void setName(String n) throws Exception {
    if (!type.equals("var")) {
      throw new Exception("Cannot set name for anything other than a var. The node is:" + this);
    }
    name = n;
    // Any name starting with "r" needs an entry in Parser.samplingVariablesSupport, or an
    // exception is thrown after the name has been stored.
    if (name.startsWith("r")
        && !Parser.samplingVariablesSupport.containsKey(name)) {
      throw new Exception("No distribution is defined for the sampling variable "
          + name);
    }
  }

  /**
   * Setter method of value field.
   */

  void setValue(double v) throws Exception {
    if (!type.equals("constant")) {
      throw new Exception("Cannot set value for anything other than a constant. The node is:" + this);
    }
    value = v;
  }

  /**
   * Add a new child to the list of children.
   */

  void addChild(Node ch) {
    // Node does not override equals, so this duplicate check compares object identity.
    if (! children.contains(ch)) {
      children.addElement(ch);
    }
  }

  public double getValue() throws Exception {
    if (! type.equals("constant")) {
      throw new Exception
      ("Cannot get value for anything other than a constant. The node is:" + this);
    }
    return value;
  }

  String getName() throws Exception {
    if (! type.equals("var")) {
      throw new Exception
      ("Cannot get name for anything other than a var. The node is:" + this);
    }
    return name;
  }

  public void print() {
    System.err.println(this);
    for (Node ch : children) {
      ch.print();
    }
  }

  /**
   * Scans every node ever built; the TreeSet sorts the names and merges repeated ones.
   */
  public static TreeSet<String> getAllPvars() {
    TreeSet<String> ans = new TreeSet<String>();
    for (Node x : allNodes) {
      if (x.type.equals("var") && x.rule.equals("pvar")) {
        ans.add(x.name);
      }
    }
    return ans;
  }

  @Override
  public int compareTo(Node n) {
    // A null argument sorts before every node, and nodes otherwise order by creation id.
    if (n == null) {
      return 1;
    }
    return this.id - n.id;
  }

  /**
   * Gathers the names of "rvar" nodes in this whole subtree, recursing through the children.
   */
  public TreeSet<String> getRvars() {
    TreeSet<String> ans = new TreeSet<String>();
    if (rule.equals("rvar")) {
      ans.add(name);
    }
    for (Node ch : children) {
      ans.addAll(ch.getRvars());
    }
    return ans;
  }

  /**
   * Each child must be a term or pterm, and the polynomial is the sum of their PolyTerms.
   */
  public Poly getPolyOfExpr() throws Exception {
    if (! type.equals("expr") && ! type.equals("pexpr")) {
      throw new Exception
        ("getPolyOfExpr called for non-expr non-pexpr node:" + this);
    }
    Poly ans = new Poly();
    for (Node ch : children) {
      PolyTerm t = ch.getPolyTermOfTerm();
      ans.addTerm(t);
    }
    return ans;
  }

  /**
   * A constant child sets the coefficient, and each var child maps its name to power 1.
   */
  private PolyTerm getPolyTermOfTerm() throws Exception {
    if (!type.equals("pterm") && !type.equals("term")) {
      throw new Exception(
          "getPolyTermOfPterm called for non-pterm non-term node:" + this);
    }
    PolyTerm t = new PolyTerm();
    for (Node ch : children) {
      if (ch.type.equals("constant")) {
        t.constant = ch.getValue();
      } else {
        // var
        t.powers.put(ch.getName(), 1);
      }
    }
    return t;
  }

  /**
   * Pexpr nodes share the expr conversion, which accepts both types.
   */
  public Poly getPolyOfPexpr() throws Exception {
    return getPolyOfExpr();
  }

  public Set<Poly> getPolySetOfBexpr() throws Exception {
    if (!type.equals("bexpr")) {
      throw new Exception("getPolySetOfBexpr called for non-bexpr node:"
          + this);
    }
    // An empty condition becomes the single constant polynomial 1.
    if (children.size() == 0) {
      Set<Poly> ans = new HashSet<Poly>();
      PolyTerm t = new PolyTerm();
      t.constant = 1;
      Poly p = new Poly();
      p.addTerm(t);
      ans.add(p);
      return ans;
    }
    if (children.size() == 1) {
      return children.firstElement().getPolySetOfAndbexpr();
    }
    // Two or more children are treated as a disjunction, which is rejected.
    throw new Exception(
        "getPolySetOfBexpr cannot handle the or operation.");
  }

  public Set<Poly> getPolySetOfAndbexpr() throws Exception {
    if (!type.equals("andbexpr")) {
      throw new Exception(
          "getPolySetOfAndbexpr called for non-andbexpr node:"
              + this);
    }
    Set<Poly> ans = new HashSet<Poly>();
    for (Node literal : children) {
      ans.add(literal.getPolyOfLiteral());
    }
    // A conjunction with no literals also yields the constant polynomial 1.
    if (ans.size() == 0) {
      PolyTerm t = new PolyTerm();
      t.constant = 1;
      Poly p = new Poly();
      p.addTerm(t);
      ans.add(p);
    }
    return ans;
  }

  public Poly getPolyOfLiteral() throws Exception {
    if (!type.equals("literal")) {
      throw new Exception("getPolyOfLiteral called for non-literal node:"
          + this);
    }
    Poly smaller;
    Poly bigger;
    // The result is always bigger minus smaller: for "x <= y" it is y - x, and for the ">=" case
    // "x >= y" it is x - y.
    if (rule.equals("<=")) {
      smaller = children.elementAt(0).getPolyOfPexpr();
      bigger = children.elementAt(1).getPolyOfPexpr();
    } else {
      // rule = ">="
      smaller = children.elementAt(1).getPolyOfPexpr();
      bigger = children.elementAt(0).getPolyOfPexpr();
    }
    Poly ans = PolyUtil.subtract(bigger, smaller);
    return ans;
  }
}
