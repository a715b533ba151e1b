package com.velvorix.ddf;

import java.io.File;
import java.util.Iterator;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * loads the given DDF files and prints their navigable link add operations
 */

public class DDFParserTest {

   /**
    * All arguments, DDF files or folders, go to one loadDDFs call. Once the parser thread has
    * finished, the program prints every navigable link add operation of every parsed collection.
    */
   public static void main(String[] args) throws InterruptedException {
       Logger rootLogger = Logger.getRootLogger();
       rootLogger.setAdditivity(true);
       String pattern = "%d{yy-MM-dd HH:mm:ss}[%c{1}]%-5p: %m%n";
       // The console appender is attached before parsing starts, so parser log output is visible.
       rootLogger.addAppender(new ConsoleAppender(new PatternLayout(pattern)));
	   DDFParser10 parser = new DDFParser10();
	   parser.initStandaloneLogging();
	   
	   File[] files = new File[args.length];
	   for(int i = 0; i < args.length; i++)
	   {
	     files[i] = new File(args[i]);
	   }
	   parser.loadDDFs(files);
	   parser.join();
	   for(Iterator<? extends DDFOpCollection> it = parser.getParsedDDFs().iterator();it.hasNext();)
	   {
	   for(Iterator<? extends DDFOperation> nlop = it.next().addNavLinkOperations.iterator();nlop.hasNext();)
	   {
	   System.out.println(nlop.next().toString());
	   
	   }
	   }

       
        }

}
