/*
 * Stand-in for JDIC (JDesktop Integration Components), which no registry serves: only the members
 * that com.belsatro.util.jdic.WinMailerService calls. Not the real library.
 */
package org.jdesktop.jdic.init;

/**
 * Loads JDIC's native libraries once per process. The stand-in works in plain Java, so there is
 * nothing native to load.
 */
public class JdicManager {

  private static final JdicManager manager = new JdicManager();

  private JdicManager() {
    super();
  }

  /**
   * Returns the single manager of this process.
   */
  public static JdicManager getManager() {
    return manager;
  }

  /**
   * Initialises the shared native code; the stand-in has none.
   */
  public void initShareNative() {
  }
}
