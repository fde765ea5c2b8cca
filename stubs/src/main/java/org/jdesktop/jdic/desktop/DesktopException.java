/*
 * Stand-in for JDIC (JDesktop Integration Components), which no registry serves: only the members
 * that com.belsatro.util.jdic.WinMailerService calls. Not the real library.
 */
package org.jdesktop.jdic.desktop;

/**
 * Thrown when the desktop fails to launch an application.
 */
public class DesktopException extends Exception {

  public DesktopException(String msg) {
    super(msg);
  }
}
