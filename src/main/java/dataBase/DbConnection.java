/*
 * Opens SQL Server connections through JDBC and decrypts values stored as Base64 AES text with the
 * class's fixed key; TestServerConnection and Authentications both decrypt with it, and
 * TestServerConnection then connects with the decrypted values.
 */
package dataBase;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DbConnection {
    // The program's built-in key for the encrypted values of execution files and the database
    private static final String KEY = "TestExecutionKey";

    public Connection getConnection(String url) throws ClassNotFoundException, SQLException {
        // Loads the driver class so its static block registers it with DriverManager before the
        // URL is resolved.
        Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        return DriverManager.getConnection(url);
    }

    // Base64, then AES/ECB/PKCS5Padding
    public String dcryptP(String value) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
    }
}
