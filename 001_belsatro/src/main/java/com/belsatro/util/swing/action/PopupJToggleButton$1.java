package com.belsatro.util.swing.action;

/**
 * Empty class that holds no members.
 */
class PopupJToggleButton$1 {
}
