/*
 * Serializes log writes through one shared instance, so tasks on several threads don't mix their
 * lines; an unwritable file only prints a stack trace.
 */
package stmJava;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

// Appends dated lines to Log.txt in the working directory
public class Logger {
    public static final Logger Log = new Logger();

    public synchronized void WriteLog(String message) {
        try (FileWriter writer = new FileWriter("Log.txt", true)) {
            writer.write(new Date() + " " + message + System.lineSeparator());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
