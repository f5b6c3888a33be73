/*
 * Parses the command line with Apache Commons CLI into a user, a password and an encrypted flag.
 * User and password are static, so getCredentials returns the values of the latest
 * parseCommandLineOptions call on any instance, and nulls before one, while the flag belongs to
 * the instance.
 */
package main;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

// Options -u user, -p password and -e when the password is encrypted
public class commandLineParserHelper {
    private static String user;
    private static String password;
    private boolean passwordEncrypted;
    private final Options options = new Options()
            .addOption("u", "user", true, "user")
            .addOption("p", "password", true, "password")
            .addOption("e", "encrypted", false, "encrypted password");

    // The arguments that are not options
    public String[] getArgs(String[] args) throws ParseException {
        // Parses again on its own, so an unknown option throws here as well.
        return new DefaultParser().parse(options, args).getArgs();
    }

    public void parseCommandLineOptions(String[] args) throws ParseException {
        CommandLine cmd = new DefaultParser().parse(options, args);
        user = cmd.getOptionValue("u");
        password = cmd.getOptionValue("p");
        passwordEncrypted = cmd.hasOption("e");
    }

    public static String[] getCredentials() {
        return new String[]{user, password};
    }

    public boolean isPasswordEncrypted() {
        return passwordEncrypted;
    }
}
