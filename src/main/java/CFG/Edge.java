/*
 * Each edge links two statement nodes, with a null target meaning program end, and adds itself to
 * the shared sorted set when built; because ordering looks only at source then target id, a second
 * edge with the same endpoints is dropped even if its type differs.
 */
package CFG;

import java.util.Set;
import java.util.TreeSet;

import parser.Node;

public class Edge implements Comparable<Edge>{
		public static Set<Edge> allEdges = new TreeSet<Edge>();
		Node u;
		Node v;
		String type;
		/**
		 * Throws unless the source is a stmt and the target is null or a stmt.
		 */
		Edge(Node u_, Node v_, String type_) throws Exception{
			if(u_==null) throw new Exception("Cannot add an edge going out of null. v="+v_);
			if(u_.type.equals("stmt") && (v_==null || v_.type.equals("stmt"))){
				this.u = u_;
				this.v = v_;
				this.type = type_;
				allEdges.add(this);
			}
			else{
				throw new Exception("Cannot add edges between non-stmt nodes."+u_+"\n"+v_);
			}
		}
		
		public String toString() {
			String ans = u.statementId+ " -> ";
			
			if(v!=null) {
				ans += v.statementId;
			}
			else {
				ans += "end";
			}
			ans += " ("+type+")";
			return ans;
		}

		public int compareTo(Edge o) {
			// A null endpoint counts as id -1.
			int uid = -1;
			int vid = -1;
			int otheruid = -1;
			int othervid = -1;
			if(this.u!=null) uid = u.id;
			if(this.v!=null) vid = v.id;
			if(o.u!=null) otheruid = o.u.id;
			if(o.v!=null) othervid = o.v.id;
			if(uid<otheruid) return -1;
			else if(uid==otheruid && vid<othervid) return -1;
			else if(uid==otheruid && vid==othervid) return 0;
			else return 1;
		}

	}
