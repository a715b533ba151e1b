/*
 * Turns a link delete operation into SQL delete statements and writes them to the output through
 * writeToFile. There is one statement for each table that holds rows by LINK_ID, and each is keyed
 * by the wrapped operation's pvid. The statements are rebuilt on every constructSQL call and kept
 * in the fields.
 */
package com.velvorix.ddf;

import java.io.IOException;

public class DDFOpDeleteLinkSQL extends DDFOperationSQL {

	/**
	 * Only the pvid of this operation is read, when the statements are built.
	 */
	DDFOpDeleteLink op;

	public DDFOpDeleteLinkSQL (DDFOpDeleteLink op){
		this.op=op;
	}
	
	String sqlRdfLinkDelete;
	String sqlRdfNavLinkDelete;
	String sqlRdfLinkGeometryDelete;
	String sqlRdfRoadLinkDelete;

	/**
	 * outSQL is passed unchanged to every writeToFile call; an IOException is printed, and the
	 * statements after the failing write are skipped.
	 */
	public void constructSQL(String outSQL) {
		sqlRdfLinkDelete = "delete from RDF_LINK where LINK_ID = "+op.pvid;
		sqlRdfNavLinkDelete = "delete from RDF_NAV_LINK where LINK_ID = "+op.pvid;
		sqlRdfLinkGeometryDelete = "delete from RDF_LINK_GEOMETRY where LINK_ID = "+op.pvid;
		sqlRdfRoadLinkDelete = "delete from RDF_ROAD_LINK where LINK_ID = "+op.pvid;
		try {
			// RDF_LINK is written last, after the other three tables; with pvid 42 the output
			// begins "delete from RDF_NAV_LINK where LINK_ID = 42".
			writeToFile(sqlRdfNavLinkDelete, outSQL);
			writeToFile(sqlRdfLinkGeometryDelete, outSQL);
			writeToFile(sqlRdfRoadLinkDelete, outSQL);
			writeToFile(sqlRdfLinkDelete, outSQL);
		} catch (IOException iox) {
			iox.printStackTrace();
		}
		
	}
	// PL/SQL block disabling the foreign keys that reference the link tables' primary keys
	static String plSQLDisableConstraints="begin\n"+
"for i in (\n"+
"select constraint_name, table_name from user_constraints\n"+
"where constraint_type = 'R' and\n"+
"  r_constraint_name in (\n"+
"    select constraint_name\n"+
"    from user_constraints uc\n"+
"    where uc.table_name in (\n"+
"      'RDF_LINK', 'RDF_NAV_LINK', 'RDF_LINK_GEOMETRY'\n"+
"      ) and\n"+
"      uc.constraint_type = 'P'\n"+
"  )\n"+
") loop\n"+
"execute immediate 'alter table '||i.table_name||' disable constraint '||i.constraint_name||'';\n"+
"end loop;\n"+
"end;\n"+
"/\n\n";
}
