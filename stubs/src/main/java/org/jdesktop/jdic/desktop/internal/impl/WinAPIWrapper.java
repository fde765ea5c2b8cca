/*
 * Stand-in for JDIC (JDesktop Integration Components), which no registry serves: only the members
 * that com.belsatro.util.jdic.WinMailerService calls. Not the real library.
 */
package org.jdesktop.jdic.desktop.internal.impl;

/**
 * Windows API calls. The stand-in's registry is the Java system properties: the value valueName of
 * the key subKey under hKey is the property named "ROOT\subKey\valueName", ROOT being the root key's
 * name (e.g. HKEY_LOCAL_MACHINE); the key's default value (empty valueName) is "ROOT\subKey".
 */
public class WinAPIWrapper {

  // root keys by their handle less 0x80000000
  private static final String[] ROOTS = { "HKEY_CLASSES_ROOT", "HKEY_CURRENT_USER", "HKEY_LOCAL_MACHINE", "HKEY_USERS",
      "HKEY_PERFORMANCE_DATA", "HKEY_CURRENT_CONFIG" };

  private WinAPIWrapper() {
    super();
  }

  /**
   * Reads a registry value.
   * 
   * @return the value, or null if it is absent.
   */
  public static String WinRegQueryValueEx(int hKey, String subKey, String valueName) {
    int i = hKey - 0x80000000;
    String name = (i >= 0 && i < ROOTS.length ? ROOTS[i] : "0x" + Integer.toHexString(hKey)) + "\\" + subKey;
    if (valueName != null && valueName.length() > 0)
      name += "\\" + valueName;
    return System.getProperty(name);
  }
}
