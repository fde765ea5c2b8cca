package com.belsatro.util.swing;

/**
 * This class has no members and is never referenced in the code here.
 */
class NonUglyActionButton$1
{
}
