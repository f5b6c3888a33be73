/*
 * Wraps a parsed execution file and hands out its settings by key through JSONObject's opt
 * getters, so a missing or unconvertible value gives a default instead of an exception; the three
 * setters overwrite the database values in the same object, so later getters see the new ones.
 */
package main;

import org.json.JSONObject;

// The values of an execution file; a missing key gives an empty value
public class JsonValues {
    private final JSONObject json;

    public JsonValues(JSONObject json) {
        this.json = json;
    }

    public String getServer() { return json.optString("Server"); }
    public String getDB_Name() { return json.optString("DB_Name"); }
    public String getDB_User() { return json.optString("DB_User"); }
    public String getDB_Password() { return json.optString("DB_Password"); }
    public void setDB_Name(String value) { json.put("DB_Name", value); }
    public void setDB_User(String value) { json.put("DB_User", value); }
    public void setDB_Password(String value) { json.put("DB_Password", value); }
    /**
     * optInt converts both numbers and numeric strings, so an id written as "1" by
     * GenerateExecutionFile still reads as 1; a missing id reads as 0.
     */
    public int getProjectId() { return json.optInt("ProjectId"); }
    public int getTestSetId() { return json.optInt("TestSetId"); }
    public int getTestCaseId() { return json.optInt("TestCaseId"); }
    public String getTestInstances() { return json.optString("TestInstances"); }
    /**
     * Threads defaults to 1 rather than 0, since TestSetExecution sizes a fixed thread pool with
     * it, and a pool of zero threads is rejected.
     */
    public int getThreads() { return json.optInt("Threads", 1); }
    public boolean getUseEncryption() { return json.optBoolean("UseEncryption"); }
    public String getInstallationPath() { return json.optString("InstallationPath"); }
    public String getAppConfigPath() { return json.optString("AppConfigPath"); }
    public int get_pollingTime() { return json.optInt("PollingTime"); }
    public int get_waitTimeOut() { return json.optInt("WaitTimeOut"); }
    public String getProxyAddress() { return json.optString("ProxyAddress"); }
    public String getProxyUserName() { return json.optString("ProxyUserName"); }
    public String getProxyPassword() { return json.optString("ProxyPassword"); }
}
