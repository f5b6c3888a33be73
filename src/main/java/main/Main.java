/*
 * Reads a JSON execution file, connects to SQL Server with the settings it holds, authenticates
 * the caller, and then runs either a test set or a test-manager execution. main first works out
 * the execution-file path from the command-line arguments. When the single argument holds
 * '#'-separated values, runTestSetUtility generates the file first. Parsed values are copied into
 * the public static fields before the open connection is handed to the chosen execution class.
 * Failures are logged and end the process, and a StopExecution.txt marker in the user's default
 * directory changes the exit status.
 */
package main;

import dataBase.DbConnection;
import dataBase.Get;
import dataBase.TestServerConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import stmJava.Authentications;
import stmJava.GetFromDB;
import stmJava.Logger;

public class Main {
    
    // public static data to be use in the entire code
    // Execution location for the watcher
    public static String InstallationPath;
    /**
     * Taken from the JSON through jsonV, like InstallationPath, once the file has been parsed.
     */
    public static String appConfigPath;
    // Execution location for Test manager/ Test base execution
    public static String jsonPath;
    /**
     * Holds the full JDBC URL, including the database user and password, as built just before
     * connecting.
     */
    public static String connectionString;
    /**
     * Wraps the parsed JSON; main replaces its DB_ values with decrypted ones when encryption is
     * enabled.
     */
    public static JsonValues jsonV;
    // Proxy properties
    public static String proxyAddress;
    public static String proxyUserName;
    public static String proxyPassword;
    
    // Encrypted database data
    public static String DB_Name;
    public static String DB_User;
    public static String DB_Password;
    
    // Executing a testSet
    public static boolean testSet;
    
    /**
     * Copied from the JSON values together with waitTimeOut; main itself does not use either
     * value.
     */
    public static int pollingTime;
    public static int waitTimeOut;
    
    // Encryption key
    public static String key;
    
    // Username and password
    public static String username;
    public static String password;
    /**
     * This is the main method.
     * @param args
     */
    public static void main(String[] args) throws Exception
    {
        commandLineParserHelper cmdParser = new commandLineParserHelper();
        // These arguments decide which execution file is read; the raw args are parsed again later
        // for credentials.
        String[] arguments = cmdParser.getArgs(args);
        int length = arguments.length;
        String stmPath = "", jsonFile = "";
        String jsonTxt;
        Get get = new Get();

        testSet = false;
        // No argument uses C:\Temp\ with TestManagerExecution.txt. One argument is a file name, a
        // '#' list or a directory. Two or more give the directory and then the file.
        if(length == 0){
            stmPath = "C:\\Temp\\";
            jsonFile = "TestManagerExecution.txt";
        }else if(length == 1){
            if(arguments[0].endsWith(".txt")){
              jsonFile = arguments[0];
              stmPath = "C:\\Temp\\";
            } else if (arguments[0].contains("#")) {
                // For "srv#D:\STM#12#34#4" this yields server srv, directory D:\STM, project 12,
                // test set 34 and 4 jar threads. Fewer than five parts throws an
                // ArrayIndexOutOfBoundsException here.
                arguments = arguments[0].split("#");
                stmPath = arguments[1];
                jsonFile = runTestSetUtility(arguments[0],stmPath+"\\JavaCABuild", arguments[2], arguments[3], arguments[4]);
            }
            else{
              stmPath = arguments[0];
              jsonFile = "TestManagerExecution.txt";
            }
          }else{
            stmPath = arguments[0];
            jsonFile = arguments[1];
          }

        // With directory D:\STM and file run.txt this gives D:\STM\JavaCABuild\Execution\run.txt.
        jsonPath = stmPath + "\\JavaCABuild\\Execution\\"+jsonFile;
        
        // Only this exact lowercase placeholder is expanded, and always to the C: drive path.
        if(jsonPath.contains("%programfiles(x86)%")){
            jsonPath = jsonPath.replace("%programfiles(x86)%", "C:\\Program Files (x86)");
        }
        if(get.PlatformIsUnix()){
            // Doubled backslashes are first collapsed to one, and every backslash then becomes a
            // forward slash.
            jsonPath = jsonPath.replace("\\\\", "\\").replace("\\", "/");
        }
        
        // The whole file is read with line breaks kept, so the later DB_ regex still works line by
        // line.
        InputStream is = new FileInputStream(jsonPath);
        try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(is))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            jsonTxt = sb.toString();
        }
        is.close();
        
        try
        {
            DbConnection conInstance = new DbConnection();
            JSONObject json = new JSONObject(jsonTxt);
            jsonV = new JsonValues(json);
            
            String formattedJson = jsonTxt;
            // Because '.' stops at a line break, each match runs from a quoted DB_ key to the end
            // of its line. Those lines are blanked only in the printed copy, while jsonV was built
            // from the unchanged text.
            Pattern dbPattern = Pattern.compile("\"DB_.*"); //find 'DB_'
            Matcher dbMatcher = dbPattern.matcher(formattedJson);
                    
            while (dbMatcher.find()) {
                formattedJson = formattedJson.replace(dbMatcher.group(), "");
            }
            
            InstallationPath = jsonV.getInstallationPath();
            appConfigPath = jsonV.getAppConfigPath();
            pollingTime = jsonV.get_pollingTime();
            waitTimeOut = jsonV.get_waitTimeOut();

            // Gets proxy data, if any
            proxyAddress = jsonV.getProxyAddress();
            proxyUserName = jsonV.getProxyUserName();
            proxyPassword = jsonV.getProxyPassword();
            
            // Decryption has to happen before the connection string is built, or the encrypted
            // text would be sent as the credentials.
            if(jsonV.getUseEncryption()){
                jsonV.setDB_Name(conInstance.dcryptP(jsonV.getDB_Name()));
                jsonV.setDB_User(conInstance.dcryptP(jsonV.getDB_User()));
                jsonV.setDB_Password(conInstance.dcryptP(jsonV.getDB_Password()));
            }
            
            // This default form always uses port 1433 and puts the whole server value in as the
            // host.
            String conexion = "jdbc:sqlserver://"+jsonV.getServer()+":1433;" +
                   "databaseName="+jsonV.getDB_Name()+";" +
                   "user="+jsonV.getDB_User()+";" +
                   "password="+jsonV.getDB_Password()+";" +
                   "Integrated Security=False;" +
                   "Connect Timeout=30;" +
                   "Encrypt=False;" +
                   "TrustServerCertificate=False";

            // If a dynamic port is used, change the string port for the getServer
            // value in the TestMangaerExecution.txt.
            String hostAndPort[] = jsonV.getServer().split(",");
            
            if(hostAndPort.length == 2){
               conexion = "jdbc:sqlserver://"+hostAndPort[0]+":"+hostAndPort[1]+";" +
                   "databaseName="+jsonV.getDB_Name()+";" +
                   "user="+jsonV.getDB_User()+";" +
                   "password="+jsonV.getDB_Password()+";" +
                   "Integrated Security=False;" +
                   "Connect Timeout=30;" +
                   "Encrypt=False;" +
                   "TrustServerCertificate=False";
            }
                
            connectionString = conexion;
            Connection connectDb = conInstance.getConnection(conexion);
            // Gets the encryption key instanse
            GetFromDB getFromDB = new GetFromDB();
            // The project's key is read through the open connection. When none is found, key stays
            // unset.
            String keyEncripted = getFromDB.GetEncrKey(connectDb, jsonV.getProjectId());
            if(keyEncripted != null){
                key = conInstance.dcryptP(keyEncripted);
            }
            
            // A non-zero test set id selects TestSetExecution; zero selects TestManagerExecution.
            if(jsonV.getTestSetId() != 0){
                testSet = true;
            }

            // ==== Gets provided credentials and authenticate =====
            cmdParser.parseCommandLineOptions(args);
            Authentications authentications = new Authentications();
            authentications.Authenticate(connectDb, commandLineParserHelper.getCredentials(), cmdParser.isPasswordEncrypted());
            
            System.out.println("=============================================================================");
            System.out.println("==============================EXAMPLE SUITE=================================");
            System.out.println("=============================================================================");
            System.out.println(formattedJson);
            if(testSet){
                try{
                    new TestSetExecution(jsonV, connectDb);
                }catch(Exception e){
                    Logger.Log.WriteLog("Error while trying to execute a test set: " + e.getMessage());
                    // A test-set failure is only logged and printed here; control then reaches the
                    // final close and exits with status 0.
                    if(connectDb.isValid(10)){
                        connectDb.close();
                    }
                    e.printStackTrace();
                }
            }else{
                try{
                    new TestManagerExecution(jsonV,connectDb);
                }catch(Exception e){
                    System.out.println("Error while trying to execute a test case: " + e.getMessage());
                    e.printStackTrace();
                    Logger.Log.WriteLog("Error while trying to execute a test case: " + e.getMessage());
                    // The marker path is joined with a backslash. When the marker exists it is
                    // deleted and the process exits with status 0 right away.
                    String filePathString = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
                    filePathString += "\\StopExecution.txt";
                    
                    if(connectDb.isValid(10)){
                       connectDb.close();
                    }
                    File f = new File(filePathString);
                    if(f.exists() && !f.isDirectory()) { 
                        f.delete();
                        System.exit(0);
                    }
                }
            }
            // The connection is closed only if it still answers a validity check within 10
            // seconds.
            if(connectDb.isValid(10)){
                connectDb.close();
            }
            
        }catch (Exception e){
            System.err.println("Error: " + e.getMessage());
            Logger.Log.WriteLog(e.getMessage());
            e.printStackTrace();
            String filePathString = FileSystemView.getFileSystemView().getDefaultDirectory().getPath();
            filePathString += "\\StopExecution.txt";
            File f = new File(filePathString);
            if(f.exists() && !f.isDirectory()) { 
                f.delete();
                System.exit(0);
            }
            // A failed run ends with status 1.
            System.exit(1);
        }finally{
            is.close();
            // Paths that reach here exit with status 0.
            System.exit(0);
        }
    }

    
    /**
     * This method generated an Execution file if a jar file contains the flag
     * instead of a .txt file.
     * @param server
     * @param libPath
     * @param projectId
     * @param testSetId
     * @param jarThreads
     * @return
     * @throws ClassNotFoundException
     */
    private static String runTestSetUtility(String server, String libPath,String projectId, String testSetId, String jarThreads) throws ClassNotFoundException{
    	// Fetches the test instances for the given set, writes an execution file through
    	// GenerateExecutionFile, and returns the file name that main appends to the Execution
    	// folder path.
    	TestServerConnection testServer = new TestServerConnection();
        
            System.out.println("Getting Test instances.........");
            // The instance values are joined into one comma-separated string, the form passed on
            // to the file generator.
            String testInstances = StringUtils.join(testServer.getTestInstances(server, projectId, testSetId), ",");
            System.out.println("Test Instances........."+ testInstances +"\n\n");
    	
        GenerateExecutionFile generateExecFile = new GenerateExecutionFile();
        generateExecFile.GenerateTestSetExecutionFile(libPath, server, projectId, testSetId, testInstances, true, jarThreads, false, true, "30000");
        // For server srv and test set 34 this returns TestSetExecution_srv_34.txt.
        return "TestSetExecution_"+  server + "_"+ testSetId +".txt";
    }
}
