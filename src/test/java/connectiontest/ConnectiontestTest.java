/*
 * Tests drive Connectiontest.main end to end against in-memory H2 databases, writing an XML
 * properties file into a JUnit temp directory and pointing the static
 * Connectiontest.propertiesFile at it. Both output streams are captured into one buffer, and each
 * test checks the printed text. Since propertiesFile is shared static state, every run must set it
 * before calling main.
 */
package connectiontest;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConnectiontestTest {

  // "secret", made with the README's openssl command
  public static String myPassword = "hCc7iG+XhpJsDdejozUNwR==";

  /**
   * Static, so all tests share one directory, and each run rewrites the same file name.
   */
  @TempDir
  public static File myDir;

  // Writes one ConnectionInfo for user sa, then runs main
  public static String run(String strConnection, String strPassword) throws Exception {
    Connectiontest.propertiesFile = new File(myDir, "CertMgmtJ.properties");
    Files.writeString(Connectiontest.propertiesFile.toPath(),
        "<Properties><ConnectionInfo><Driver>org.h2.Driver</Driver><Connection>" + strConnection
        + "</Connection><DBType>H2</DBType><UserID>sa</UserID><Password>" + strPassword
        + "</Password></ConnectionInfo></Properties>");
    return run();
  }

  // Runs main and returns what it printed on System.out and System.err
  public static String run() {
    PrintStream oldOut = System.out;
    PrintStream oldErr = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    // Both streams feed one buffer, so success and error messages land in a single string in print
    // order.
    System.setErr(new PrintStream(out, true));
    try {
      Connectiontest.main(new String[0]);
    } finally {
      System.setOut(oldOut);
      System.setErr(oldErr);
    }
    return out.toString();
  }

  @Test
  public void connects() throws Exception {
    // The first connection creates user sa with this password, and DB_CLOSE_DELAY=-1 keeps the
    // database alive after close so main finds it under the shorter URL.
    DriverManager.getConnection("jdbc:h2:mem:good;DB_CLOSE_DELAY=-1", "sa", "secret").close();
    assertTrue(run("jdbc:h2:mem:good", myPassword).contains("Connection succeeded!"));
  }

  @Test
  public void wrongPasswordFails() throws Exception {
    // The database is created with password "other", so the decrypted password cannot match.
    DriverManager.getConnection("jdbc:h2:mem:other;DB_CLOSE_DELAY=-1", "sa", "other").close();
    String strOut = run("jdbc:h2:mem:other", myPassword);
    assertTrue(strOut.contains("Connection failed: \nWrong user name or password"), strOut);
  }

  @Test
  public void readErrors() throws Exception {
    Connectiontest.propertiesFile = new File(myDir, "missing.properties");
    assertTrue(run().contains("Property File does not exist."));
    // An empty element is named in the error
    assertTrue(run("", myPassword).contains("Read property error: Reading Connection Element: "));
    // A Password that is not ciphertext stops before any connection
    String strOut = run("jdbc:h2:mem:good", "not-ciphertext");
    assertTrue(strOut.contains("Read property error: Reading Password Element: "), strOut);
    // No "Connection" text means neither the success nor the failure message was printed.
    assertFalse(strOut.contains("Connection"), strOut);
  }
}
