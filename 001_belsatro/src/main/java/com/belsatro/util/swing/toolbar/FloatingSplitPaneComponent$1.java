package com.belsatro.util.swing.toolbar;

class FloatingSplitPaneComponent$1 {}
