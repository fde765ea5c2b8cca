package com.belsatro.util.swing.dnd;

/**
 * Empty class with no members in this package.
 */
class DropDesktopPane$1 { }
