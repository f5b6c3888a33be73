/*
 * Builds an H2 database from db/schema.sql in a temporary folder. Each case writes an execution
 * file, starts Main as a separate java process in that folder with the encrypted database values
 * in its environment, and checks its printed output, its exit code and the TestRuns rows it
 * leaves. The tests share one database, so rows() clears TestRuns after each check.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs Main in a child java against an H2 server reached through stubs/
public class MainTest {
    // "stm", "sa" and "pw" encrypted with the built-in key
    static final String[] DB = {"8v4DmTdfUhHkjjhFKNEQyg==", "yzW5UsckyykNNba0ffPUwA==", "cxybwQ4S8dtoJX8cGbk3Sg=="};
    /**
     * ENC sets UseEncryption true and PLAIN writes the values as plain text; both end in ProjectId
     * 1 and a comma, so each test appends its own keys.
     */
    static final String ENC = "'DB_Name': '" + DB[0] + "',\n'DB_User': '" + DB[1] + "',\n'DB_Password': '" + DB[2]
            + "',\n'UseEncryption': true, 'ProjectId': 1, ";
    static final String PLAIN = "'DB_Name': 'stm',\n'DB_User': 'sa',\n'DB_Password': 'pw',\n'ProjectId': 1, ";
    static Connection db;
    static String base;
    static String host;

    public static class Pass {
        public static void main(String[] args) {
            // The test case sees the key and user that Main has set
            if (!"projkey".equals(Main.key) || !"tester".equals(Main.username)) {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * Test case 2: main always throws, so RunTestCase records Failed.
     */
    public static class Fail {
        public static void main(String[] args) {
            throw new IllegalStateException("fails");
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        base = Files.createTempDirectory("stm").toString();
        // Port 0 lets the server pick a free port, read back with getPort; -ifNotExists lets a
        // client create the database on its first connection.
        Server server = Server.createTcpServer("-tcpPort", "0", "-baseDir", base, "-ifNotExists").start();
        // The comma form host,port is what TestServerConnection splits.
        host = "localhost," + server.getPort();
        db = DriverManager.getConnection("jdbc:h2:" + server.getURL() + "/./stm;MODE=MSSQLServer", "sa", "pw");
        RunScript.execute(db, new FileReader("db/schema.sql"));
        // Project 1's key is "projkey"; instance 5 runs a class of project 2 that doesn't exist
        db.createStatement().execute("INSERT INTO Projects VALUES (1, 'oct2E2FDaf1A6D3C1DtVuQ==');"
                + "INSERT INTO Users VALUES ('tester', 'secret');"
                + "INSERT INTO TestCases VALUES (1, 1, 'main.MainTest$Pass'), (2, 1, 'main.MainTest$Fail'), (3, 2, 'main.Missing');"
                + "INSERT INTO TestInstances VALUES (3, 5, 1), (4, 5, 2), (5, 5, 3)");
    }

    // Writes the execution file and returns what Main printed
    static String run(String json, String... args) throws Exception {
        File file = new File(base, "JavaCABuild/Execution/TestManagerExecution.txt");
        file.getParentFile().mkdirs();
        // Single quotes become double quotes, so the JSON can be written in Java strings without
        // escapes.
        Files.write(file.toPath(), ("{'Server': '" + host + "',\n" + json + "}").replace('\'', '"').getBytes());
        // The child reuses this JVM's classpath, so it can load Pass, Fail and the same driver
        // classes.
        List<String> command = new ArrayList<>(Arrays.asList("java", "-cp", System.getProperty("java.class.path"), "main.Main"));
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).directory(new File(base)).redirectErrorStream(true);
        builder.environment().put("DB_Name", DB[0]);
        builder.environment().put("DB_User", DB[1]);
        builder.environment().put("DB_Password", DB[2]);
        Process p = builder.start();
        // The \A delimiter reads all output, stderr included, as one token, and the exit code is
        // appended, as in "exit 1"; a child that prints nothing makes next throw
        // NoSuchElementException.
        return new Scanner(p.getInputStream()).useDelimiter("\\A").next() + "exit " + p.waitFor();
    }

    // The TestRuns rows as testCaseId/testInstanceId/status, which are then deleted
    static String rows() throws Exception {
        ResultSet rs = db.createStatement().executeQuery("SELECT * FROM TestRuns ORDER BY TestInstanceId, TestCaseId");
        String rows = "";
        while (rs.next()) {
            // getString turns a null instance id into the text "null", giving rows such as
            // "1/null/Passed ".
            rows += rs.getInt(1) + "/" + rs.getString(2) + "/" + rs.getString(3) + " ";
        }
        db.createStatement().execute("DELETE FROM TestRuns");
        return rows;
    }

    @Test
    public void runsTestCase() throws Exception {
        // Encrypted values and password, then plain ones
        String out = run(ENC + "'TestCaseId': 1", "-u", "tester", "-e", "-p", "C2Msgocjy5h5RzvZ8XX65A==", base);
        assertTrue(out, out.contains("Test case 1: Passed") && !out.contains("DB_"));
        run(PLAIN + "'TestCaseId': 2", "-u", "tester", "-p", "secret", base);
        assertEquals("1/null/Passed 2/null/Failed ", rows());
    }

    @Test
    public void refusesWrongPassword() throws Exception {
        String out = run(PLAIN + "'TestCaseId': 1", "-u", "tester", "-p", "wrong", base);
        // The run must end with exit code 1 and write no TestRuns row.
        assertTrue(out, out.contains("Error: Authentication failed for user tester") && out.endsWith("exit 1"));
        assertEquals("", rows());
    }

    @Test
    public void runsTestSet() throws Exception {
        // Instance 5's error doesn't stop the others and is reported after them
        String out = run(ENC + "'TestSetId': 5, 'TestInstances': '5,3,4', 'Threads': 2", "-u", "tester", "-p", "secret", base);
        // The instances run on two threads, but the rows come back sorted; instance 5 leaves no
        // row because its class lookup throws before RunTestCase inserts.
        assertTrue(out, out.contains("ClassNotFoundException: main.Missing"));
        assertEquals("1/3/Passed 2/4/Failed ", rows());
    }

    @Test
    public void runsTestSetFromArgument() throws Exception {
        // Instance 5's test case is of project 2, so it isn't listed
        String out = run("", "-u", "tester", "-p", "secret", host + "#" + base + "#1#5#2");
        assertTrue(out, out.contains("Test Instances.........3,4\n"));
        assertEquals("1/3/Passed 2/4/Failed ", rows());
    }
}
