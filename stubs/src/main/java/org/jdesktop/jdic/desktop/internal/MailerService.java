/*
 * Stand-in for JDIC (JDesktop Integration Components), which no registry serves: only the members
 * that com.belsatro.util.jdic.WinMailerService calls. Not the real library.
 */
package org.jdesktop.jdic.desktop.internal;

import org.jdesktop.jdic.desktop.Message;

/**
 * Opens a mail client.
 */
public interface MailerService {

  /**
   * Opens the mail client with an empty mail.
   */
  void open() throws LaunchFailedException;

  /**
   * Opens the mail client with the given mail composed.
   */
  void open(Message msg) throws LaunchFailedException;
}
