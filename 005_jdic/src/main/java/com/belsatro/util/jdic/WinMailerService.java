package com.belsatro.util.jdic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.DesktopException;
import org.jdesktop.jdic.desktop.Message;
import org.jdesktop.jdic.desktop.internal.LaunchFailedException;
import org.jdesktop.jdic.desktop.internal.MailerService;
import org.jdesktop.jdic.desktop.internal.impl.WinAPIWrapper;
import org.jdesktop.jdic.desktop.internal.impl.WinMapiMailer;
import org.jdesktop.jdic.init.JdicManager;

/**
 * This class enables a Java application on Microsoft Windows 2000/2003 and XP to send mails with their preferred MAIL User Agent.
 * For this purpose the following mailers are supported.
 * <list>
 * <li>Microsoft Outlook</li>
 * <li>Lotus Notes</li>
 * <li>Mozilla Mail</li>
 * <ul>
 * <li>On Outlook, the Desktop interface is is used to start the application.</li>
 * <li>On Notes, the org.jdesktop.jdic.desktop.internal.impl.WinMapiMailer interface is is used to start the application. MAPI must be installed.</li>
 * <li>On Mozilla, the Desktop interface is is used to start the application.</li>
 * </ul>
 * </list>
 */
public class WinMailerService {

  // available flags
  private static boolean available = false;

  static {

    // get OS
    final String osn = System.getProperty("os.name").toLowerCase();

    String jv = System.getProperty("java.version").toLowerCase();

    // requires Java 1.4.2 or a later minor version
    try {
      // Any version string whose third character is a digit above 4 passes, e.g. "1.5.0" gives 5 >
      // 4; "1.4.1" fails both tests and stays false. A malformed string that makes parsing throw
      // also leaves the flag false.
      // Java 9 and later have no "1." prefix: their leading number is read instead (e.g. "17.0.2" gives 17).
      available = jv.startsWith("1.4.2") || (Integer.parseInt(jv.startsWith("1.") ? jv.substring(2, 3) : jv.split("\\D")[0]) > 4);
    }
    catch (Throwable t) {
    }
    // Matching "windows 2" admits 2000 and 2003 names; the OS test is applied after the version
    // test, so both must hold.
    available = (osn.indexOf("windows 2") > -1 || osn.indexOf("windows xp") > -1) && available;

    if (available) {
      try {
        // Native libraries are loaded once, at class initialisation; any failure, including a
        // missing native library, turns the service off for the life of the class.
        JdicManager.getManager().initShareNative();
        available = true;
      }
      catch (Throwable t1) {
        available = false;
      }
    }
  }

  /**
   * To prevent other classes from instantiate this one.
   */
  private WinMailerService() {
    super();
  }

  /**
   * Opens an email client for an empty message.
   * 
   * @throws UnsupportedOperationException if mailer service is not available, an error occurs or current system default mailer is not supported.
   */
  public static void openMail() throws UnsupportedOperationException {
    if (available)
      openMail(null);
    else
      throw new UnsupportedOperationException("WinMailerService is not available!");
  }

  /**
   * Opens an email client with the specified contents of the given message. Outlook, Mozilla and Notes with MAPI are supported.
   * 
   * @throws UnsupportedOperationException if mailer service is not available, an error occurs or current system default mailer is not supported.
   */
  public static void openMail(final Message message) throws UnsupportedOperationException {
    if (available) {
      // The registry is read on every call, so a change of the default mailer takes effect without
      // a restart.
      String mailer = getDefaultMailerName();

      // is current mailer on system Outlook or Mozilla
      if (mailer != null && (mailer.indexOf("Mozilla") > -1 || mailer.indexOf("Outlook") > -1)) {
        try {
          if (message == null) {
            Desktop.mail();
          }
          else {
            Desktop.mail(message);
          }
        }
        catch (DesktopException de) {
          // Checked launch failures are rethrown unchecked so callers handle one exception type;
          // only the message text is kept.
          throw new UnsupportedOperationException("Failure launching mozilla or outlook mailer: " + de.getMessage());
        }
      }
      else {
        // is it lotus notes with mapi supported
        if (mailer != null && mailer.equalsIgnoreCase("Lotus Notes") && isMapiSupported()) {
          MailerService mapiMailer = new WinMapiMailer();
          try {
            if (message == null) {
              mapiMailer.open();
            }
            else {
              mapiMailer.open(message);
            }
          }
          catch (LaunchFailedException lfe) {
            throw new UnsupportedOperationException("Failure launching notes mailer: " + lfe.getMessage());
          }
        }
        else {
          // A null name means the registry value was not found, which is reported apart from a
          // known but unsupported mailer.
          if (mailer == null)
            throw new UnsupportedOperationException("Default mailer could not be found!");
          else
            throw new UnsupportedOperationException("Current system default mailer is not supported.");
        }
      }
    }
    else
      throw new UnsupportedOperationException("WinMailerService is not available!");
  }

  /**
   * Opens an email client with the specified message.
   * 
   * @param toAddrs
   * 
   * @param subject
   * @param body
   * @param attachments
   * @throws UnsupportedOperationException if mailer service is not available or an error occurs.
   * @throws IOException in case an attachment could not be found.
   */
  public static void openMail(List toAddrs, String subject, String body, List attachments)
      throws UnsupportedOperationException, IOException {
    // The availability check runs before building the message, so no Message is created when the
    // service is off.
    if (available) {
      Message message = new Message();

      message.setToAddrs(toAddrs);
      message.setSubject(subject);
      message.setBody(body);
      message.setAttachments(attachments);

      openMail(message);
    }
    else
      throw new UnsupportedOperationException("WinMailerService is not available!");
  }

  /**
   * Returns the name of the current system default mailer.
   * 
   * @return the registered mailer name otherwise null.
   */
  private static String getDefaultMailerName() {
    // 0x80000002 is HKEY_LOCAL_MACHINE
    return WinAPIWrapper.WinRegQueryValueEx(0x80000002, "SOFTWARE\\Clients\\Mail", "");
  }

  /**
   * Returns true iff MAPI is supported.
   * 
   * @return true iff the registry marks MAPI as installed.
   */
  private static boolean isMapiSupported() {
    String mapi =
        WinAPIWrapper
            .WinRegQueryValueEx(
              0x80000002,
              "SOFTWARE\\Microsoft\\Windows Messaging Subsystem",
              "MAPI");
    // Only the exact string "1" counts; a missing value or any other text means no MAPI.
    return mapi != null && (mapi.equals("1"));
  }

  /**
   * Returns true iff this WinMailerService is available.
   * 
   * @return true iff WinMailerService is available.
   */
  public static boolean isAvailable() {
    return available;
  }

  /**
   * Test.
   * 
   * @param args
   */
  public static void main(String[] args) {
    ArrayList al = new ArrayList();
    // The attachment path is fixed, so this test only sends it if that file exists on the machine.
    al.add("D:/my comics/nichtlustig/020802.jpg");

    try {
      WinMailerService.openMail(null, "WinMailerService Test", "Here comes the Bla Bla", al);
    }
    catch (UnsupportedOperationException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
  }
}
