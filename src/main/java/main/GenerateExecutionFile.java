/*
 * Saves a test set run's settings as a JSON file in an Execution folder under the library path,
 * taking the database name, user and password from Main's static fields.
 */
package main;

import dataBase.Get;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

import stmJava.Logger;

public class GenerateExecutionFile {
    // Writes libPath\Execution\TestSetExecution_SERVER_TESTSETID.txt, one key a line
    public void GenerateTestSetExecutionFile(String libPath, String server, String projectId, String testSetId, String testInstances,
            boolean useEncryption, String threads, boolean useProxy, boolean testSet, String waitTimeOut) {
        String path = libPath + "\\Execution\\";
        if (new Get().PlatformIsUnix()) {
            // On Unix, doubled backslashes are first made single and then all become slashes, so a
            // libPath "lib\" gives "lib/Execution/" rather than "lib//Execution/".
            path = path.replace("\\\\", "\\").replace("\\", "/");
        }
        JSONObject json = new JSONObject().put("Server", server).put("DB_Name", Main.DB_Name).put("DB_User", Main.DB_User)
                .put("DB_Password", Main.DB_Password).put("UseEncryption", useEncryption).put("ProjectId", projectId)
                .put("TestSetId", testSetId).put("TestInstances", testInstances).put("Threads", threads)
                .put("WaitTimeOut", waitTimeOut).put("UseProxy", useProxy).put("TestSet", testSet);
        try {
            new File(path).mkdirs();
            // toString(1) indents by one space, and an existing file for the same server and test
            // set is overwritten.
            Files.write(Paths.get(path + "TestSetExecution_" + server + "_" + testSetId + ".txt"),
                    json.toString(1).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.Log.WriteLog("Error while writing the execution file: " + e.getMessage());
        }
    }
}
