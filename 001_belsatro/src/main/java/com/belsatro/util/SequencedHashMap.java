package com.belsatro.util;

/**
 * A hash map that keeps its keys in insertion order, oldest first; putting a key again moves it to
 * the end. The caches in {@link com.belsatro.util.mm} use it as their LRU list. All behaviour comes
 * from commons-collections' SequencedHashMap.
 */
public class SequencedHashMap extends org.apache.commons.collections.SequencedHashMap
{
    public SequencedHashMap()
    {
        super();
    }

    /**
     * The initial size is passed on to the parent map as its starting capacity.
     */
    public SequencedHashMap( int initialSize )
    {
        super( initialSize );
    }
}
