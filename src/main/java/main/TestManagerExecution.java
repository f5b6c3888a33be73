package main;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;

import stmJava.GetFromDB;
import stmJava.Logger;

public class TestManagerExecution {
    public TestManagerExecution(JsonValues jsonV, Connection con) throws Exception {
        RunTestCase(con, jsonV.getTestCaseId(), null);
    }

    // Runs the main of the test case's class in this program: it passes when main returns.
    // The status goes to TestRuns with the instance id, null outside a test set.
    public static void RunTestCase(Connection con, int testCaseId, Integer testInstanceId) throws Exception {
        Method main = Class.forName(new GetFromDB().GetTestCaseClass(con, testCaseId)).getMethod("main", String[].class);
        String status = "Passed";
        try {
            main.invoke(null, (Object) new String[0]);
        } catch (InvocationTargetException e) {
            status = "Failed";
            Logger.Log.WriteLog("Test case " + testCaseId + " failed: " + e.getCause());
        }
        System.out.println("Test case " + testCaseId + ": " + status);
        try (PreparedStatement ps = con.prepareStatement(
                "INSERT INTO TestRuns (TestCaseId, TestInstanceId, Status) VALUES (?, ?, ?)")) {
            ps.setInt(1, testCaseId);
            ps.setObject(2, testInstanceId, Types.INTEGER);
            ps.setString(3, status);
            ps.executeUpdate();
        }
    }
}
