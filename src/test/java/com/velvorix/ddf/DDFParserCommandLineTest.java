/*
 * Checks what DDFParserTest.main prints for files named on the command line, and provides the DATA
 * folder and parse helper that the other parser tests share. The helper records each action
 * command, starts loadDDFs and joins the parser thread, so the commands and collections are final
 * when it returns.
 */
package com.velvorix.ddf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DDFParserCommandLineTest {

    /**
     * A relative path, so these tests must run with the project root as the working directory.
     */
    static final File DATA = new File("src/test/resources/ddf");

    @Test
    public void printsTheNavigableLinkAdditionsOfEveryFileGiven() throws Exception {
        // Copies the same content under a second name, so main is given two files with equal
        // contents.
        File copy = new File(Files.createTempDirectory("ddf").toFile(), "second.xml");
        Files.copy(new File(DATA, "navlinks.xml").toPath(), copy.toPath());
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is redirected for the run and restored in the finally block even if main
        // throws. Later output is therefore printed normally.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            DDFParserTest.main(new String[] { new File(DATA, "navlinks.xml").getPath(), copy.getPath() });
        } finally {
            System.setOut(out);
        }
        List<String> lines = new ArrayList<>();
        // Only lines starting with "Add " are kept, trimmed. Two files with two navigable link
        // additions each give 4 lines.
        for (String line : printed.toString("UTF-8").split("\n"))
            if (line.startsWith("Add "))
                lines.add(line.trim());
        assertEquals(4, lines.size());
        assertEquals("Add Navigable link Id: 3101 line in file: 5", lines.get(0));
        assertEquals("Add Navigable link Id: 3102 line in file: 14", lines.get(1));
        // 3103 is the file's added node, as the next test shows, so node additions must not appear
        // anywhere in the output.
        assertFalse(printed.toString("UTF-8").contains("3103"));
    }

    /** Runs the parser the way the program does: a listener, loadDDFs and a wait for the thread. */
    static List<String> parse(DDFParser10 parser, File... files) throws InterruptedException {
        List<String> commands = new ArrayList<>();
        // The listener is registered before loadDDFs, so no event sent by the parser thread can be
        // missed.
        parser.addActionListener(e -> commands.add(e.getActionCommand()));
        parser.loadDDFs(files);
        // Joining the thread makes the returned list complete. Without it, the list could be read
        // before the final event arrives.
        parser.join();
        return commands;
    }

    @Test
    public void reportsCompletionOrFailureToItsListenerAndKeepsWhatItRead() throws Exception {
        DDFParser10 good = new DDFParser10();
        assertEquals(List.of(DDFParser10.PARSING_COMPLETED), parse(good, new File(DATA, "navlinks.xml")));
        DDFOpCollection collection = good.getParsedDDFs().get(0);
        assertEquals(2, collection.addNavLinkOperations.size());
        assertEquals(3103, collection.addNodeOperations.get(0).pvid);
        assertEquals("navlinks.xml", collection.fileName);

        DDFParser10 bad = new DDFParser10();
        assertEquals(List.of(DDFParser10.PARSING_FAILED), parse(bad, new File(DATA, "unknown-element.xml")));
        // After a failure, operations read before the unknown element are kept: node 3201 is
        // there, while no navigable link was added.
        assertEquals(3201, bad.getParsedDDFs().get(0).addNodeOperations.get(0).pvid);
        assertTrue(bad.getParsedDDFs().get(0).addNavLinkOperations.isEmpty());
    }
}
