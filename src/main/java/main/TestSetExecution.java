package main;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import stmJava.GetFromDB;

public class TestSetExecution {
    // Runs the file's test instances on Threads threads; an error is thrown once all have ended
    public TestSetExecution(JsonValues jsonV, Connection con) throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(jsonV.getThreads());
        List<Future<Object>> runs = new ArrayList<>();
        for (String id : jsonV.getTestInstances().split(",")) {
            int testInstanceId = Integer.parseInt(id.trim());
            runs.add(pool.submit(() -> {
                TestManagerExecution.RunTestCase(con, new GetFromDB().GetTestCaseId(con, testInstanceId), testInstanceId);
                return null;
            }));
        }
        pool.shutdown();
        ExecutionException error = null;
        for (Future<Object> run : runs) {
            try {
                run.get();
            } catch (ExecutionException e) {
                error = e;
            }
        }
        if (error != null) {
            throw error;
        }
    }
}
