/*
 * Tests WinMailerService by steering its registry lookups through system properties and capturing
 * the mail it prints. The class sets os.name to Windows XP before any test, and each test sets the
 * default-mailer property and, if needed, the MAPI property before calling openMail. Standard
 * output is swapped for a buffer in setUp and restored in tearDown, so each test reads only the
 * mail printed during that test. The expected behaviour is as follows: Outlook goes through
 * Desktop, Lotus Notes with MAPI "1" goes through WinMapiMailer, other mailers are rejected, and
 * an absent attachment fails before anything is shown.
 */
package com.belsatro.util.jdic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WinMailerService on the JDIC stand-in, whose registry is read from system properties and whose
 * mail client is standard output.
 */
public class WinMailerServiceTest {

  /**
   * WinAPIWrapper.WinRegQueryValueEx reads this system property as the default value of the key
   * SOFTWARE\Clients\Mail under HKEY_LOCAL_MACHINE.
   */
  private static final String MAILER = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Clients\\Mail";

  /**
   * This property name is what WinAPIWrapper builds for the MAPI value, whether it is looked up as
   * the value named MAPI or as the default of a key ending in MAPI.
   */
  private static final String MAPI = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows Messaging Subsystem\\MAPI";

  /**
   * os.name is JVM-wide, so the real value is kept here and put back once all tests have run.
   */
  private static String osName;

  private PrintStream out;

  /**
   * This buffer collects standard output, where Desktop.mail and WinMapiMailer.open print the
   * composed mail.
   */
  private ByteArrayOutputStream shown;

  private File attachment;

  @BeforeClass
  public static void pretendWindowsXP() {
    // read once, when WinMailerService is initialised
    osName = System.getProperty("os.name");
    System.setProperty("os.name", "Windows XP");
  }

  @AfterClass
  public static void restoreOS() {
    System.setProperty("os.name", osName);
  }

  @Before
  public void setUp() throws IOException {
    // A fresh temporary file is created so the attachment exists and is readable, which
    // Message.setAttachments requires.
    attachment = File.createTempFile("attachment", ".txt");
    out = System.out;
    shown = new ByteArrayOutputStream();
    // Autoflush pushes each println straight into the buffer before the assertions read it.
    System.setOut(new PrintStream(shown, true));
  }

  @After
  public void tearDown() {
    System.setOut(out);
    // Both registry properties are cleared so a value set by one test cannot choose the mailer in
    // the next.
    System.clearProperty(MAILER);
    System.clearProperty(MAPI);
    attachment.delete();
  }

  private void openMail() throws IOException {
    WinMailerService.openMail(Arrays.asList("a@example.org", "b@example.org"), "Hello", "Body text",
      Collections.singletonList(attachment.getPath()));
  }

  @Test
  public void testOutlookMailGoesThroughDesktop() throws IOException {
    assertTrue(WinMailerService.isAvailable());
    System.setProperty(MAILER, "Microsoft Outlook");
    openMail();
    String mail = shown.toString();
    assertTrue(mail, mail.contains("--- mail client: new mail ---"));
    // The expected text follows Message.toString: the To and Subject lines, one Attachment line
    // per path, a blank line, then the body.
    assertTrue(mail, mail.contains("To: a@example.org, b@example.org\nSubject: Hello\nAttachment: " + attachment.getPath()
      + "\n\nBody text"));
  }

  @Test
  public void testNotesWithMapiGoesThroughMapiMailer() throws IOException {
    System.setProperty(MAILER, "Lotus Notes");
    System.setProperty(MAPI, "1");
    openMail();
    String mail = shown.toString();
    assertTrue(mail, mail.contains("--- mail client (MAPI): new mail ---"));
    assertTrue(mail, mail.contains("Subject: Hello"));
  }

  @Test
  public void testUnsupportedOrMissingMailer() throws IOException {
    // Each row holds the default mailer, the MAPI value and the expected exception message; null
    // clears that property. Lotus Notes with MAPI "0" is expected to be refused like an unknown
    // mailer.
    String[][] cases = { { "Eudora", null, "Current system default mailer is not supported." },
        { "Lotus Notes", "0", "Current system default mailer is not supported." },
        { null, null, "Default mailer could not be found!" } };
    for (String[] c : cases) {
      if (c[0] != null)
        System.setProperty(MAILER, c[0]);
      else
        System.clearProperty(MAILER);
      if (c[1] != null)
        System.setProperty(MAPI, c[1]);
      else
        System.clearProperty(MAPI);
      try {
        openMail();
        fail("no exception for " + c[0]);
      }
      catch (UnsupportedOperationException e) {
        assertEquals(c[2], e.getMessage());
      }
    }
    // None of the three cases may print anything, so no mail client was opened.
    assertEquals("", shown.toString());
  }

  @Test
  public void testMissingAttachment() {
    System.setProperty(MAILER, "Microsoft Outlook");
    // Once the file is gone, Message.setAttachments fails with an IOException that names the path.
    attachment.delete();
    try {
      openMail();
      fail("no IOException");
    }
    catch (IOException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(attachment.getPath()));
    }
    // Any output may appear, but no mail client header, which shows that no mail was opened.
    assertFalse(shown.toString().contains("mail client"));
  }
}
