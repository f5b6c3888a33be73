/*
 * Tells whether the JVM runs on a system other than Windows.
 */
package dataBase;

public class Get {
    public boolean PlatformIsUnix() {
        return !System.getProperty("os.name").startsWith("Windows");
    }
}
