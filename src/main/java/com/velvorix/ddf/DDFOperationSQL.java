package com.velvorix.ddf;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * represents a list of SQL statements for a single operation.
 */

public abstract class DDFOperationSQL {

	// SQL statements attribute
	ArrayList<String> sql = new ArrayList<String>();

	/**
	 * gets the whole list of SQL statments
	 */
	public ArrayList<String> getSQLStatements()
	{
		// Returns the internal list itself, so callers that add to or clear it change this
		// operation's statements.
		return this.sql;
	}

	/**
	 * gets the number of SQL statements for this DDF operation
	 * @return number of SQL statements stored
	 */
	public int getNumSQLStatements()
	{
		return this.sql.size();
	}

	/**
	 * gets the single SQL statement at the given index position of this DDF operation
	 * @param i index position
	 * @return SQL statement
	 */
	public String getSQLStatement(int i)
	{
		return this.sql.get(i);
	}

	public void writeSQLStatements(){
		for(int i=0;i<sql.size();i++) {
			// Each statement is printed to standard output with a terminating ";".
			System.out.println(sql.get(i)+";");
		}

	}

	    /**
	     * Each statement reopens the file in append mode and closes it again. An IOException
	     * ends the loop and goes to the caller.
	     */
	    public void writeToFile(ArrayList<String> arr,String fileName) throws IOException {
	        Iterator<String> it = arr.iterator();
	        while(it.hasNext()) {
	            String sql = it.next();
                // Write Content to File
                writeToFile(sql,fileName);
	    }
	            }

	//used if the writer is already open
    public void writeToFile(ArrayList<String> arr, BufferedWriter out) throws IOException {
        // The writer stays open; the caller owns it and must flush and close it.
        Iterator<String> it = arr.iterator();
        while(it.hasNext()) {
            String sql = it.next();
            // Write Content to File

         writeToFile( sql,out);
        }
    }

//used when the writer is not already open and closes itself
    public void writeToFile(String sql,String fileName) throws IOException {

        // Append mode (true) keeps whatever the file already contains; the file is closed
        // also when a write fails.
        //Open output stream
        try (FileWriter fstream = new FileWriter(fileName,true);
            BufferedWriter out = new BufferedWriter(fstream)) {

            // Write Content to File

            out.write(sql);
            // Every statement is followed by ";" and a blank line, matching the open-writer
            // variant.
            out.write(";\n");
            out.write("\n");

        }


    }

  //used if the writer is already open
    public void writeToFile(String sql,BufferedWriter out) throws IOException {

            // No flush or close here; output may stay buffered until the caller closes the writer.
            out.write(sql);
            out.write(";\n");
            out.write("\n");


    }

}
