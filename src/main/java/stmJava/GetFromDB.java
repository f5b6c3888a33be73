/*
 * Reads single values by integer id for a project, a test case and a test instance, all through
 * one helper that runs a one-parameter query and returns the first column of the first row.
 */
package stmJava;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class GetFromDB {
    public String GetEncrKey(Connection con, int projectId) throws SQLException {
        return (String) Select(con, "SELECT EncryptionKey FROM Projects WHERE Id = ?", projectId);
    }

    public String GetTestCaseClass(Connection con, int testCaseId) throws SQLException {
        return (String) Select(con, "SELECT ClassName FROM TestCases WHERE Id = ?", testCaseId);
    }

    public int GetTestCaseId(Connection con, int testInstanceId) throws SQLException {
        // An unknown instance id gives null from Select, so the intValue call throws
        // NullPointerException here.
        return ((Number) Select(con, "SELECT TestCaseId FROM TestInstances WHERE Id = ?", testInstanceId)).intValue();
    }

    // The first column of the row with that id, or null when there is none
    private Object Select(Connection con, String sql, int id) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            ps.setInt(1, id);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getObject(1) : null;
        }
    }
}
