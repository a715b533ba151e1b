/*
 * Builds a single delete statement for RDF_NODE from the wrapped operation's pvid and writes it to
 * the output through writeToFile. The statement is rebuilt on every constructSQL call.
 */
package com.velvorix.ddf;

import java.io.IOException;

public class DDFOpDeleteNodeSQL extends DDFOperationSQL {

	/**
	 * Typed as the general DDFOperation, since only pvid is read.
	 */
	DDFOperation op;

	public DDFOpDeleteNodeSQL (DDFOperation op){
		this.op=op;
	}
	
	String sqlRdfNodeDelete;

	/**
	 * With pvid 7 the line written is "delete from RDF_NODE where NODE_ID = 7"; an IOException is
	 * printed and not passed to the caller.
	 */
	public void constructSQL(String outSQL) {
		sqlRdfNodeDelete = "delete from RDF_NODE where NODE_ID = "+op.pvid;
		try {
			writeToFile(sqlRdfNodeDelete, outSQL);
		} catch (IOException iox) {
			iox.printStackTrace();
		}
		
	}
	// PL/SQL block disabling the foreign keys that reference the node table's primary key
	static String plSQLDisableConstraints="begin\n"+
"for i in (\n"+
"select constraint_name, table_name from user_constraints\n"+
"where constraint_type = 'R' and\n"+
"  r_constraint_name in (\n"+
"    select constraint_name\n"+
"    from user_constraints uc\n"+
"    where uc.table_name in (\n"+
"      'RDF_NODE'\n"+
"      ) and\n"+
"      uc.constraint_type = 'P'\n"+
"  )\n"+
") loop\n"+
"execute immediate 'alter table '||i.table_name||' disable constraint '||i.constraint_name||'';\n"+
"end loop;\n"+
"end;\n"+
"/\n\n";
}
