package com.belsatro.util.swing.toolbar;

class JToolBarWithDockEvents$1 {}
