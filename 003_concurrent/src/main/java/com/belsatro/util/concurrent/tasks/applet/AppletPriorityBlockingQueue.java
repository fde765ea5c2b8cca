package com.belsatro.util.concurrent.tasks.applet;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.PriorityQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An unbounded {@linkplain BlockingQueue blocking queue} that uses the same
 * ordering rules as class {@link PriorityQueue} and supplies blocking
 * retrieval operations.
 *
 * <p>While this queue is logically unbounded, attempted additions may
 * fail due to resource exhaustion (causing {@code OutOfMemoryError}).
 * This class does not permit {@code null} elements.  A priority queue
 * relying on
 * {@linkplain Comparable natural ordering} also does not permit
 * insertion of non-comparable objects (doing so results in
 * {@code ClassCastException}).
 *
 * <p>This implementation does not enforce any element
 * ordering among elements which are equal (i.e., {@code compareTo}
 * returns zero).
 *
 * <p>This class and its iterator implement all of the
 * <em>optional</em> methods of the {@link Collection} and {@link
 * Iterator} interfaces.  The Iterator provided in method {@link
 * #iterator()} is <em>not</em> guaranteed to traverse the elements of
 * the PriorityBlockingQueue in any particular order. If you need ordered
 * traversal, consider using
 * {@code Arrays.sort(pq.toArray())}.
 *
 * <p> Operations on this class make no guarantees about the ordering
 * of elements with equal priority. If you need to enforce an
 * ordering, you can define custom classes or comparators that use a
 * secondary key to break ties in primary priority values.  For
 * example, here is a class that applies first-in-first-out
 * tie-breaking to comparable elements. To use it, you would insert a
 * {@code new FIFOEntry(anEntry)} instead of a plain entry object.
 *
 * <blockquote><pre>
 * class FIFOEntry&lt;E extends Comparable&lt;? super E&gt;>
 *     implements Comparable&lt;FIFOEntry&lt;E>> {
 *   static final AtomicLong seq = new AtomicLong(0);
 *   final long seqNum;
 *   final E entry;
 *   public FIFOEntry(E entry) {
 *     seqNum = seq.getAndIncrement();
 *     this.entry = entry;
 *   }
 *   public E getEntry() { return entry; }
 *   public int compareTo(FIFOEntry&lt;E> other) {
 *     int res = entry.compareTo(other.entry);
 *     if (res == 0 && other.entry != this.entry)
 *       res = (seqNum < other.seqNum ? -1 : 1);
 *     return res;
 *   }
 * }
 * </pre></blockquote>
 *
 * <p>This class can be killed by using the {@link #kill()} method.
 * Further blocking retrievals from the queue will throw a {@code QueueDestroyedException}
 *
 * @param <E> the type of elements held in this collection
 */
public class AppletPriorityBlockingQueue<E> extends AbstractQueue<E> implements BlockingQueue<E> {
	/*
	 * Implementation note: all operations delegate to a PriorityQueue
	 * guarded by this object's monitor.
	 */   
	private final PriorityQueue<E> q;
	/**
	 * Volatile because take() reads it before taking the lock.
	 */
	private volatile boolean killed;

	/**
	 * Creates a {@code PriorityBlockingQueue} with the default
	 * initial capacity (11) that orders its elements according to
	 * their {@linkplain Comparable natural ordering}.
	 */
	public AppletPriorityBlockingQueue() {
		q = new PriorityQueue<E>();
	}

	/**
	 * Creates a {@code PriorityBlockingQueue} with the specified
	 * collection. 
	 * Note: protection by locks in this class only regards the queue itself.
	 * It is up to the user to ensure the safety of the collection passed
	 * in parameter ("COW" is the preferred architecture) 
	 * @param c the collection of elements whose identity will become
	 *              those of the queue
	 */
	public AppletPriorityBlockingQueue(Collection<? extends E> c) {
		// Elements are copied once here; later changes to c do not reach this queue.
		q = new PriorityQueue<E>(c);
	}


	/**
	 * Creates a {@code PriorityBlockingQueue} with the specified
	 * initial capacity that orders its elements according to
	 * their {@linkplain Comparable natural ordering}.
	 * @param initialCapacity the initial capacity for this priority queue
	 */
	public AppletPriorityBlockingQueue(int initialCapacity) {
		// A null comparator means natural ordering, as in the no-argument constructor.
		q = new PriorityQueue<E>(initialCapacity, null);
	}

	/**
	 * Creates a {@code PriorityBlockingQueue} with the specified
	 * initial capacity that orders its elements according to the
	 * specified comparator.
	 * @param initialCapacity the initial capacity for this priority queue
	 * @param comparator the comparator used to order this priority queue
	 *               elements
	 */
	public AppletPriorityBlockingQueue(int initialCapacity, Comparator<? super E> comparator) {
		q = new PriorityQueue<E>(initialCapacity, comparator);
	}

	/**
	 * @see java.util.AbstractQueue#add(java.lang.Object)
	 */
	public boolean add(E e) {
		return this.offer(e);
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.BlockingQueue#offer(java.lang.Object, long, java.util.concurrent.TimeUnit)
	 */
	public boolean offer(E e, long timeout, TimeUnit unit) {
		// Offer cannot block
		return offer(e);
	}

	/**
	 * Only take() and poll(timeout) call this, so offer, poll(), peek and the drains keep working
	 * after kill().
	 */
	private void checkKilled() {
		if (killed) {
			throw new QueueDestroyedException();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.AbstractCollection#clear()
	 */
	public void clear() {
		synchronized (this) {
			q.clear();
		}            
	}

	/**
	 * Returns the comparator used to order the elements in this queue,
	 * or {@code null} if this queue is sorted according to the
	 * {@linkplain Comparable natural ordering} of its elements.
	 *
	 * @return the comparator used to order the elements in this queue,
	 *         or {@code null} if this queue is sorted according to the
	 *         {@linkplain Comparable natural ordering} of its elements
	 */
	public Comparator<? super E> comparator() {
		// Not locked: the comparator is fixed when q is built.
		return q.comparator();
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.AbstractCollection#contains(java.lang.Object)
	 */
	public boolean contains(Object o) {
		synchronized (this) {
			return q.contains(o);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.concurrent.BlockingQueue#drainTo(java.util.Collection)
	 */
	public int drainTo(Collection<? super E> c) {
		// A null or self target is rejected before anything is removed.
		if (c == null) {
			throw new NullPointerException();
		}
		if (c == this) {
			throw new IllegalArgumentException();
		}
		synchronized (this) {
			int n = 0;
			E e;
			// Polling empties the queue in priority order, so c receives the elements highest
			// priority first.
			while ((e = q.poll()) != null) {
				c.add(e);
				++n;
			}
			return n;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.concurrent.BlockingQueue#drainTo(java.util.Collection, int)
	 */
	public int drainTo(Collection<? super E> c, int maxElements) {
		if (c == null) {
			throw new NullPointerException();
		}
		if (c == this) {
			throw new IllegalArgumentException();
		}
		// A limit of zero or less returns at once and leaves the queue untouched.
		if (maxElements <= 0) {
			return 0;
		}
		synchronized (this) {
			int n = 0;
			E e;
			while (n < maxElements && (e = q.poll()) != null) {
				c.add(e);
				++n;
			}
			return n;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.AbstractCollection#iterator()
	 */
	public Iterator<E> iterator() {
		// Iterates over a copy taken now, so later changes are not seen and iteration never throws
		// ConcurrentModificationException.
		return new Itr(this.toArray());
	}

	/**
	 * Kills this queue.
	 * Blocking retrievals will then throw a QueueDestroyedException.
	 * This method can be called from any thread, though it should be called
	 * after having killed/interrupted all threads that may access the queue.
	 */
	public void kill() {
		// After this, take() and poll(timeout) throw even if elements remain in the queue.
		synchronized (this) {
			killed = true;
			// Wake up everybody waiting for an object
			notifyAll();
		}
	}
	
	/* (non-Javadoc)
	 * @see java.util.concurrent.BlockingQueue#offer(java.lang.Object)
	 */
	public boolean offer(E e) {            
		synchronized (this) {
			// A null element is rejected here by PriorityQueue with NullPointerException; the
			// queue has no bound, so the result is always true.
			q.offer(e);
			// One element was added, so waking a single waiter is enough.
			notify();
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.concurrent.BlockingQueue#peek()
	 */
	public E peek() {
		synchronized (this) {
			return q.peek();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.concurrent.BlockingQueue#poll()
	 */
	public E poll() {
		synchronized (this) {
			return q.poll();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.concurrent.BlockingQueue#poll(long, java.util.concurrent.TimeUnit)
	 */
	public E poll(long timeout, TimeUnit unit) throws InterruptedException {
		final long startMS = System.currentTimeMillis();
		// At least 1 ms, so a zero timeout still allows one short wait and a second poll before
		// null is returned.
		long toWaitMS = Math.max(1, unit.toMillis(timeout));
		E result;
		synchronized (this) {
			do {
				checkKilled();
				result = q.poll();
				if (result != null) {
					return result;
				}
				// Stops before wait() is called with zero, which would wait forever, or with a
				// negative value, which throws.
				if (toWaitMS <= 0) {
					break;
				}
				try {
					this.wait(toWaitMS);                    
					// The remaining time is measured from the start, so early wakeups do not
					// extend the total. Example: with a 500 ms timeout and a wakeup after 200 ms
					// with nothing to take, the next wait is about 300 ms.
					toWaitMS = unit.toMillis(timeout) - (System.currentTimeMillis() - startMS);
				} catch (InterruptedException ie) {            	
					// Pass the wakeup on to another waiting thread before rethrowing
					this.notify();
					throw ie;
				}
			} while (true);
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.BlockingQueue#put(java.lang.Object)
	 */
	public void put(E e) {
		offer(e);
		// Offer cannot block
	}

	/* (non-Javadoc)
	 * @see java.util.concurrent.BlockingQueue#remainingCapacity()
	 */
	public int remainingCapacity() {
		// The queue has no bound.
		return Integer.MAX_VALUE;
	}

	/**
	 * Iterator over a snapshot of the queue's elements.
	 */
	private class Itr implements Iterator<E> {
		/**
		 * Snapshot of the queue's elements taken when the iterator was created.
		 */
		final Object[] array;

		/**
		 * Index of element to be returned by subsequent call to next.
		 */
		int cursor;   

		/**
		 * Index of element returned by most recent call to next,
		 * reset to -1 if this element is deleted by a call to remove.
		 */
		int lastRet = -1;

		/**
		 * Constructor
		 * @param items the snapshot to iterate over
		 */
		Itr(final Object[] items) {
			array = items;
		}

		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#hasNext()
		 */
		public boolean hasNext() {
			return cursor < array.length;
		}

		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#next()
		 */
		@SuppressWarnings("unchecked")
		public E next() {
			if (cursor >= array.length)
				throw new NoSuchElementException();
			lastRet = cursor;
			return (E) array[cursor++];
		}

		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#remove()
		 */
		public void remove() {
			// lastRet is -1 before the first next() and after a remove, so a second remove()
			// without next() throws.
			if (lastRet < 0) {
				throw new IllegalStateException();
			}
			final Object v = array[lastRet];
			lastRet = -1;
			// Matches by identity, so exactly the snapshot element is removed; if it has already
			// left the queue, nothing happens.
			synchronized (AppletPriorityBlockingQueue.this) {
				final Iterator<E> it = q.iterator();
				while (it.hasNext()) {
					if (it.next() == v) {
						it.remove();
						break;
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.concurrent.BlockingQueue#remove(java.lang.Object)
	 */
	public boolean remove(Object o) {
		synchronized (this) {
			return q.remove(o);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.AbstractCollection#size()
	 */
	public int size() {
		synchronized (this) {
			return q.size();
		}
	}


	/**
	 * Thrown by blocking retrievals once the queue has been killed.
	 */
	public static class QueueDestroyedException extends IllegalStateException {

		private static final long serialVersionUID = 1L;

		public QueueDestroyedException() {
			super("this queue has been destroyed");
		}              
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.concurrent.BlockingQueue#take()
	 */
	public E take() throws InterruptedException {
		// A killed queue fails at once, without waiting for the lock.
		checkKilled();
		synchronized (this) {
			// Re-check on each wakeup so that kill() releases blocked takers.
			try {
				// A loop, not an if, because another taker may have taken the element first and
				// wakeups may be spurious.
				while (q.size() == 0) {
					checkKilled();
					this.wait();
				}
			}catch (InterruptedException ie) {            	
				// Pass the wakeup on to another waiting thread before rethrowing
				this.notify();
				throw ie;                
			}
			// Not null: the queue is non-empty and the lock is still held.
			return q.poll();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.AbstractCollection#toArray()
	 */
	public Object[] toArray() {
		synchronized (this) {
			return q.toArray();
		}
	}
	/*
	 * (non-Javadoc)
	 * @see java.util.AbstractCollection#toArray(T[])
	 */
	public <T> T[] toArray(T[] a) {
		synchronized (this) {
			return q.toArray(a);
		}
	}

	/* (non-Javadoc)
	 * @see java.util.AbstractCollection#toString()
	 */
	public String toString() {
		synchronized (this) {
			return q.toString();
		}
	}

	/**
	 * Serializes the fields under the lock so that q is written in a consistent state.
	 */
	private void writeObject(ObjectOutputStream s)
	throws IOException{
		synchronized (this) {
			// Write out the fields while holding the lock
			s.defaultWriteObject();
		}
	}

}
