/*
 * Runs the test instances listed in an execution file in parallel over one shared connection, each
 * as a task that finds its test case and records the result through
 * TestManagerExecution.RunTestCase.
 */
package main;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import stmJava.GetFromDB;

public class TestSetExecution {
    // Runs the file's test instances on Threads threads; the first error is thrown once all have ended
    public TestSetExecution(JsonValues jsonV, Connection con) throws Exception {
        List<Callable<Object>> runs = new ArrayList<>();
        // The list is comma separated with optional spaces, as in "5, 3,4"; a blank or non-numeric
        // entry throws here before any test runs.
        for (String id : jsonV.getTestInstances().split(",")) {
            int testInstanceId = Integer.parseInt(id.trim());
            runs.add(() -> {
                TestManagerExecution.RunTestCase(con, new GetFromDB().GetTestCaseId(con, testInstanceId), testInstanceId);
                return null;
            });
        }
        ExecutorService pool = Executors.newFixedThreadPool(jsonV.getThreads());
        List<Future<Object>> results = pool.invokeAll(runs);
        pool.shutdown();
        for (Future<Object> result : results) {
            result.get();
        }
    }
}
