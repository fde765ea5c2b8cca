package com.belsatro.util.mm;

/**
 * Declares no members and has no behavior of its own.
 */
class LRUCache$1 {}
