/*
 * Stand-in for JDIC (JDesktop Integration Components), which no registry serves: only the members
 * that com.belsatro.util.jdic.WinMailerService calls. Not the real library.
 */
package org.jdesktop.jdic.desktop.internal;

/**
 * Thrown when a mailer service fails to launch the mail client.
 */
public class LaunchFailedException extends Exception {

  public LaunchFailedException(String msg) {
    super(msg);
  }
}
