/*
 * Checks a user's password against the Users table and, on success, stores the user name and the
 * plain password in Main's static fields.
 */
package stmJava;

import dataBase.DbConnection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import main.Main;

public class Authentications {
    // Compares the password, decrypted when encrypted, with the user's password in Users
    public void Authenticate(Connection con, String[] credentials, boolean passwordEncrypted) throws Exception {
        String password = credentials[1];
        if (password != null && passwordEncrypted) {
            password = new DbConnection().dcryptP(password);
        }
        try (PreparedStatement ps = con.prepareStatement("SELECT Password FROM Users WHERE UserName = ?")) {
            ps.setString(1, credentials[0]);
            ResultSet rs = ps.executeQuery();
            // A missing password, an unknown user and a mismatch all throw the same exception, and
            // Main's fields are then left unchanged.
            if (password == null || !rs.next() || !password.equals(rs.getString(1))) {
                throw new Exception("Authentication failed for user " + credentials[0]);
            }
        }
        Main.username = credentials[0];
        Main.password = password;
    }
}
