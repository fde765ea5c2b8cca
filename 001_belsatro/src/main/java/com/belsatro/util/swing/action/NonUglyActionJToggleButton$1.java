package com.belsatro.util.swing.action;

/**
 * Empty class that holds no members.
 */
class NonUglyActionJToggleButton$1 {
}
