/*
 * Stand-in for JDIC (JDesktop Integration Components), which no registry serves: only the members
 * that com.belsatro.util.jdic.WinMailerService calls. Not the real library.
 */
package org.jdesktop.jdic.desktop;

/**
 * Launches the desktop's default mail client. The stand-in's mail client is standard output, where
 * the composed mail is shown.
 */
public class Desktop {

  private Desktop() {
    super();
  }

  /**
   * Opens the mail client with an empty mail.
   */
  public static void mail() throws DesktopException {
    mail(new Message());
  }

  /**
   * Opens the mail client with the given mail composed.
   */
  public static void mail(Message message) throws DesktopException {
    System.out.println("--- mail client: new mail ---");
    System.out.println(message);
    System.out.println("---");
  }
}
