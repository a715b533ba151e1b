package com.velvorix.ddf;

import java.io.IOException;

/**
 * Class wrapping DDFOpAddNode operation for SQL output
 * <p>
 * Title: DDFOpAddNodeSQL
 * <p>
 *
 * @see DDFOperationSQL
 */
public class DDFOpAddNodeSQL extends DDFOperationSQL {

    DDFOpAddNode op;

    String sqlRdfNodeInsert;

    /**
     * Create a wrapper for the given operation.
     *
     * @param op The operation wrapped in this DDFOpAddNodeSQL object.
     **/
    public DDFOpAddNodeSQL(DDFOpAddNode op) {
        this.op = op;
    }

    /**
     * create SQL statements corresponding to the operation wrapped in this DDFOpAddNodeSQL object
     *
     * @param outSQL File name of where to save sql statements.
     **/
    public void constructSQL(String outSQL) {
        // Writes LAT from y and LON from x as the raw integer units, not divided to degrees.
        // ZLEVEL is always 0, whatever op.z holds.
        sqlRdfNodeInsert = "insert into RDF_NODE(NODE_ID,LAT,LON,ZLEVEL,IS_ALIGNED) values (" + op.pvid +
                ", " + op.y + ", " + op.x + ", " + "0" + ", " + (op.isAligned ? "\'Y\'" : "\'N\'") + ")";

        try {
            writeToFile(sqlRdfNodeInsert, outSQL);
        } catch (IOException iox) {
            iox.printStackTrace();
        }
    }
}
