/*
 * Looks up the ids of one test set's instances whose test cases belong to one project, in id
 * order. The encrypted database name, user and password are read from environment variables into
 * Main's static fields, where GenerateExecutionFile also reads them, and are decrypted only to
 * build the SQL Server URL.
 */
package dataBase;

import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import main.Main;
import stmJava.Logger;

public class TestServerConnection {
    // The ids of the test set's instances of that project, read with the encrypted DB_ environment variables
    public List<Integer> getTestInstances(String server, String projectId, String testSetId) throws ClassNotFoundException {
        Main.DB_Name = System.getenv("DB_Name");
        Main.DB_User = System.getenv("DB_User");
        Main.DB_Password = System.getenv("DB_Password");
        List<Integer> ids = new ArrayList<>();
        DbConnection db = new DbConnection();
        // Appending a default port gives "host" port 1433 and keeps "host,2345" as 2345, since
        // only the first two fields are read.
        String[] host = (server + ",1433").split(",");
        try (Connection con = db.getConnection("jdbc:sqlserver://" + host[0] + ":" + host[1] + ";databaseName=" + db.dcryptP(Main.DB_Name)
                + ";user=" + db.dcryptP(Main.DB_User) + ";password=" + db.dcryptP(Main.DB_Password));
                PreparedStatement ps = con.prepareStatement("SELECT i.Id FROM TestInstances i JOIN TestCases c ON c.Id = i.TestCaseId"
                        + " WHERE i.TestSetId = ? AND c.ProjectId = ? ORDER BY i.Id")) {
            ps.setInt(1, Integer.parseInt(testSetId));
            ps.setInt(2, Integer.parseInt(projectId));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                ids.add(rs.getInt(1));
            }
        } catch (SQLException | GeneralSecurityException | IllegalArgumentException e) {
            Logger.Log.WriteLog("Error while getting the test instances: " + e.getMessage());
        }
        return ids;
    }
}
