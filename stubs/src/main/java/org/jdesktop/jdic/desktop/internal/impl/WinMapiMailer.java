/*
 * Stand-in for JDIC (JDesktop Integration Components), which no registry serves: only the members
 * that com.belsatro.util.jdic.WinMailerService calls. Not the real library.
 */
package org.jdesktop.jdic.desktop.internal.impl;

import org.jdesktop.jdic.desktop.Message;
import org.jdesktop.jdic.desktop.internal.LaunchFailedException;
import org.jdesktop.jdic.desktop.internal.MailerService;

/**
 * Opens the mail client through MAPI. The stand-in shows the composed mail on standard output, marked
 * as going through MAPI.
 */
public class WinMapiMailer implements MailerService {

  public WinMapiMailer() {
    super();
  }

  public void open() throws LaunchFailedException {
    open(new Message());
  }

  public void open(Message msg) throws LaunchFailedException {
    System.out.println("--- mail client (MAPI): new mail ---");
    System.out.println(msg);
    System.out.println("---");
  }
}
