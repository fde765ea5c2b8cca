package com.belsatro.util.swing.formular;

class LabeledFormularField$1 { }
