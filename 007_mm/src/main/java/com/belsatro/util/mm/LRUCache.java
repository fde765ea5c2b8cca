/*
 * Caches values by key with least-recently-used expiry, driven by an object count limit, a running
 * sum of caller-supplied size estimates and, optionally, a free-heap check that empties the whole
 * cache. Values can be stored under a plain key or under an owner plus key. The owner variant maps
 * the pair to a per-owner ProxyKey held in a WeakOwnerReference, so its entries are dropped once
 * the owner is collected. Lookups and stores first drain two reference queues, one for collected
 * owners and one for collected soft values, then give a registered SizeManagementStrategy a chance
 * to act. Removals go through doRemove so that contentSize stays in step with the map, and an
 * optional Swing frame mirrors the state after each change.
 */
package com.belsatro.util.mm;

import com.belsatro.util.log.Logger;
import com.belsatro.util.log.LoggerFactory;
import com.belsatro.util.swing.TGASwingUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * A heap settings and LRU algorithm based cache that additionally supports
 * soft references. Coming with its own memory check mechanism all cached
 * entries are automatically flushed in case of approaching heap exhaustion.
 * Additionally a mechanism is in place to automatically remove map entries
 * whose owners or softly referenced values have been collected.
 */
public class LRUCache
		implements Cache
{

	private static final Logger log = LoggerFactory.getLogger(LRUCache.class);

	/**
	 * Read once when the class loads; when true, each new cache opens its status frame from the
	 * constructor.
	 */
	private static boolean USE_STATUS_FRAME = false;

	static
	{
		// If property access is refused, the SecurityException lands in the empty catch and the
		// frame stays off.
		try
		{
			USE_STATUS_FRAME = Boolean.valueOf(System.getProperty("jadice.viewer.show-cache-status", "false"));
		}
		catch (SecurityException e)
		{
		}
	}

	private static class ProxyKey
	{
		private final String name;

		public ProxyKey(String aName)
		{
			this.name = "Proxy:" + aName;
		}

		@Override
		public String toString()
		{
			return name;
		}
	}

	/**
	 * Weakly tracks one owner and maps each of the owner's keys to its ProxyKey. When the owner is
	 * collected, this reference is placed on the cache's weakOwnerQueue, and its proxy keys tell
	 * expungeStaleReferences which map entries to drop.
	 */
	private static class WeakOwnerReference extends WeakReference<Object>
	{
		/**
		 * Holds the owner's keys strongly; mappings leave it only through clear().
		 */
		private final Map<Object, ProxyKey> keyMap = new HashMap<Object, ProxyKey>();
		private final String ownerName;

		WeakOwnerReference(Object owner, ReferenceQueue<Object> queue)
		{
			super(owner, queue);
			// Captured now because the owner may already be collected by the time toString is
			// called for logging or display.
			ownerName = owner.toString();
		}

		@Override
		public String toString()
		{
			if (get() != null)
				return ownerName;
			else
				return ownerName + " (COLLECTED)";
		}

		public ProxyKey getProxyKey(Object ownerKey)
		{
			return keyMap.get(ownerKey);
		}

		/**
		 * Always makes a fresh ProxyKey and replaces any earlier mapping for ownerKey; callers
		 * check getProxyKey first so that an existing entry keeps its key.
		 */
		public ProxyKey createProxyKey(Object ownerKey)
		{
			ProxyKey pk = new ProxyKey(ownerName + ":" + ownerKey.toString());
			keyMap.put(ownerKey, pk);
			return pk;
		}

		@Override
		public void clear()
		{
			// Drops the proxy-key mapping as well as the referent, so this reference no longer
			// keeps the owner's keys reachable.
			keyMap.clear();
			super.clear();
		}

		@Override
		public boolean enqueue()
		{
			log.info("Weak owner ref enqueued");
			return super.enqueue();
		}

		/**
		 * Live view of the map's values; callers iterate it while calling doRemove, which does not
		 * change keyMap.
		 */
		public Collection<ProxyKey> getProxyKeys()
		{
			return keyMap.values();
		}
	}

	/**
	 * Simple frame to visualize the internal cache state.
	 */
	private class StatusFrame extends JFrame
	{
		private static final long serialVersionUID = 1L;

		abstract class StatusModel extends AbstractTableModel
		{
			private static final long serialVersionUID = 1L;

			protected abstract void update();
		}

		/**
		 * Model shown in the table; update() fires a full data change, so the view re-reads every
		 * cell.
		 */
		StatusModel cacheModel;
		private final JLabel totalLabel;
		private final JLabel totalObjectsLabel;
		private final Date formatDummy = new Date();
		private final DateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
		private final JCheckBox disableCacheBox;
		private JLabel expiredObjectsLabel;
		private JLabel maxHeapLabel;
		private JLabel totalHeapLabel;
		private JLabel freeHeapLabel;
		private JLabel thresholdLabel;

		StatusFrame()
		{
			cacheModel = new StatusModel()
			{
				private static final long serialVersionUID = 1L;

				@Override
				public int getRowCount()
				{
					return LRUCache.this.shm.size();
				}

				@Override
				public int getColumnCount()
				{
					return 4;
				}

				@Override
				public Object getValueAt(int row, int column)
				{
					try
					{
						// Row 0 shows the entry at the highest map index, so the table lists the
						// map's order in reverse.
						Object key = shm.get((shm.size() - row) - 1);
						CacheEntry entry = shm.get(key);

						switch (column)
						{
							case 0:
								return key != null ? key.toString() : "null";
							case 1:
								return entry.get() != null ? entry.get().toString() : "null";
							case 2:
								return Util.formatMemorySize(entry.getSizeEstimate());
							case 3:
								StringBuilder builder = new StringBuilder();
								formatDummy.setTime(entry.getLastRecentUse());
								builder.append(format.format(formatDummy)).append(" (");
								// Age is shown as minutes plus seconds and milliseconds, e.g.
								// 75250 ms gives "1m,15.250s".
								long age = entry.getAge();
								if (age >= 60000L)
								{
									builder.append(age / 60000).append("m,");
									age %= 60000;
								}
								builder.append(age / 1000).append(".").append(age % 1000).append("s");
								builder.append(")");
								return builder.toString();
						}
					}
					catch (ArrayIndexOutOfBoundsException e)
					{
						return "...";
					}

					return "";
				}

				@Override
				public String getColumnName(int column)
				{
					switch (column)
					{
						case 0:
							return "Key";
						case 1:
							return "Value";
						case 2:
							return "Estimated Size";
						case 3:
							return "Last use (age)";
					}
					return super.getColumnName(column);
				}

				@Override
				public void update()
				{
					fireTableDataChanged();
				}
			};

			Box content = new Box(BoxLayout.PAGE_AXIS);
			setContentPane(content);

			Box infoPanel = new Box(BoxLayout.PAGE_AXIS);
			content.add(infoPanel);
			content.add(Box.createVerticalStrut(5));

			{
				Box heap = new Box(BoxLayout.LINE_AXIS);
				heap.add(new JLabel("Total size estimate: "));
				heap.add(totalLabel = new JLabel("0"));
				infoPanel.add(heap);
			}

			{
				Box count = new Box(BoxLayout.LINE_AXIS);
				count.add(new JLabel("Total object count: "));
				count.add(totalObjectsLabel = new JLabel("0/" + Integer.toString(getMaximumObjectCount())));
				count.add(new JLabel(" Expired:"));
				count.add(expiredObjectsLabel = new JLabel("0"));
				infoPanel.add(count);
			}

			{
				Box heap = new Box(BoxLayout.LINE_AXIS);
				heap.add(new JLabel("Heap max: "));
				heap.add(maxHeapLabel = new JLabel(Long.toString(Runtime.getRuntime().maxMemory())));
				heap.add(new JLabel(" current: "));
				heap.add(totalHeapLabel = new JLabel(Long.toString(Runtime.getRuntime().totalMemory())));
				heap.add(new JLabel(" free: "));
				heap.add(freeHeapLabel = new JLabel(Long.toString(Runtime.getRuntime().freeMemory())));
				heap.add(new JLabel(" threshold: "));
				heap.add(thresholdLabel = new JLabel(Long.toString(memoryCheckThreshold)));
				infoPanel.add(heap);
			}

			JTable table = new JTable(cacheModel)
			{
				private static final long serialVersionUID = 1L;

				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
				{
					try
					{
						return super.prepareRenderer(renderer, row, column);
					}
					catch (Exception e)
					{
						return null;
					}
				}
			};

			content.add(new JScrollPane(table));
			content.add(Box.createVerticalStrut(5));

			Box buttonPanel = new Box(BoxLayout.LINE_AXIS);
			content.add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.add(new JButton(new AbstractAction("Clear Cache")
			{
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e)
				{
					clear();
				}
			}));

			buttonPanel.add(new JButton(new AbstractAction("Run Housekeeping")
			{
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e)
				{
					expungeStaleReferences();
				}
			}));

			buttonPanel.add(new JButton(new AbstractAction("Run Expiry")
			{
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e)
				{
					performExpiry();
				}
			}));

			buttonPanel.add(new JButton(new AbstractAction("Run Garbage Collection")
			{
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e)
				{
					System.gc();
				}
			}));

			// Checking the box empties the cache, and while it stays checked put(key, value, size)
			// stores nothing; unchecking only lifts that block.
			disableCacheBox = new JCheckBox(new AbstractAction("disable cache")
			{
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e)
				{
					if (disableCacheBox.isSelected())
					{
						clear();
					}
				}
			});
			buttonPanel.add(disableCacheBox);

			pack();
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			addWindowListener(new WindowAdapter()
			{
				public void windowClosed(WindowEvent e)
				{
					// Lets the cache stop refreshing a disposed frame and lets showStatusFrame
					// build a new one.
					sf = null;
				}
			});
			setVisible(true);
		}

		void updateModels()
		{
			// Swing components are touched only on the event dispatch thread. Calls from other
			// threads re-post themselves there, so the labels show the state at the time the
			// posted task runs.
			if (TGASwingUtil.isEventDispatchThread())
			{
				try
				{
					// A ConcurrentModificationException while refreshing the table is ignored, and
					// the labels below are still updated.
					cacheModel.update();
				}
				catch (ConcurrentModificationException e)
				{
				}

				totalLabel.setText(Util.formatMemorySize(contentSize) + " / " + Util.formatMemorySize(sizeHighwaterMark));
				totalObjectsLabel.setText(Integer.toString(shm.size()) + "/" + Integer.toString(getMaximumObjectCount()));
				expiredObjectsLabel.setText(Integer.toString(expiredObjectCount));
				maxHeapLabel.setText(Util.formatMemorySize(Runtime.getRuntime().maxMemory()));
				totalHeapLabel.setText(Util.formatMemorySize(Runtime.getRuntime().totalMemory()));
				freeHeapLabel.setText(Util.formatMemorySize(Runtime.getRuntime().freeMemory()));
				thresholdLabel.setText(Util.formatMemorySize(memoryCheckThreshold));
			}
			else
			{
				TGASwingUtil.invokeLater(new Runnable()
				{
					public void run()
					{
						updateModels();
					}
				});
			}
		}

		boolean isDisableCacheActive()
		{
			return disableCacheBox.isSelected();
		}
	}

	/**
	 * Default constructor, the cache holds at most 100 items before a least
	 * recently used clean is performed.
	 */
	public LRUCache()
	{
		this(100);
	}

	/**
	 * Constructor allows to specify the cache capacity in number of items 
	 * after which a least recently used clean is performed.
	 * @param cacheSize the cache size in items.
	 */
	public LRUCache(int cacheSize)
	{
		// Field initializers, including the default of 1000 for maximumObjectCount, run before
		// this body, so cacheSize replaces that default.
		shm = new SequencedHashMap<Object, CacheEntry>(cacheSize);
		this.maximumObjectCount = cacheSize;

		// Opened last so that the frame's labels read the limits and threshold that are already
		// set.
		if (USE_STATUS_FRAME)
			showStatusFrame();
	}

	public void showStatusFrame()
	{
		// Only one frame exists per cache; a second call just raises the open one.
		if (null == sf)
		{
			sf = new StatusFrame();
		}
		else
		{
			sf.toFront();
		}
	}

	public synchronized Object get(Object key)
	{
		// Returns null both for a missing key and for a soft-referenced entry whose value the
		// collector has cleared.
		CacheEntry entry = getEntry(key);
		if (null == entry)
			return null;
		else
			return entry.get();
	}

	public synchronized Object get(Object owner, Object key)
	{
		// Resolves owner and key to the stored ProxyKey first; an unknown owner or an unknown key
		// yields null.
		CacheEntry entry = getEntry(owner, key);
		if (null == entry)
			return null;
		else
			return entry.get();
	}

	private synchronized CacheEntry getEntry(Object key)
	{
		expungeStaleReferences();

		// When the key is itself a registered owner, its WeakOwnerReference takes the key's place
		// in the lookup.
		Object possibleOwner = owners.get(key);
		if (null != possibleOwner)
			key = possibleOwner;

		CacheEntry entry = shm.touch(key);
		if (null == entry)
			return null;

		// Restarts the entry's age, which performExpiry compares against minimumExpiryAge.
		entry.touch();
		if (null != sf)
			sf.updateModels();
		return entry;
	}

	private synchronized CacheEntry getEntry(Object owner, Object key)
	{
		expungeStaleReferences();
		Object possibleOwner = owners.get(owner);
		if (null == possibleOwner)
		{
			return null;
		}
		else if (!(possibleOwner instanceof WeakOwnerReference))
		{
			throw new IllegalStateException("The entry wasn't stored using #put(owner, key, entry)");
		}

		WeakOwnerReference owningOwner = (WeakOwnerReference) possibleOwner;

		ProxyKey proxyKey = owningOwner.getProxyKey(key);
		if (null == proxyKey)
		{
			return null;
		}
		
		// Delegates so that the hit is touched and the frame refreshed, just as for a plain-key
		// hit.
		return getEntry(proxyKey);
	}

	/**
	 * Removes one owner-scoped entry but leaves its ProxyKey registered with the owner, so a later
	 * put for the same owner and key reuses it.
	 */
	public synchronized Object remove(Object owner, Object key)
	{
		expungeStaleReferences();
		Object possibleOwner = owners.get(owner);

		if (null == possibleOwner)
		{
			return null;
		}
		
		if (!(possibleOwner instanceof WeakOwnerReference))
		{
			throw new IllegalStateException("The entry wasn't stored using #put(owner, key, entry)");
		}
		
		WeakOwnerReference owningOwner = (WeakOwnerReference) possibleOwner;
		
		ProxyKey proxyKey = owningOwner.getProxyKey(key);
		if (null == proxyKey)
		{
			return null;
		}
		
		// A proxy key whose entry was already expired or collected yields null without changing
		// contentSize.
		if (!shm.containsKey(proxyKey))
		{
			return null;
		}

		CacheEntry toBeRemoved = doRemove(proxyKey);
		if (null != sf)
			sf.updateModels();
		return null != toBeRemoved ? toBeRemoved.get() : null;
	}

	/**
	 * Sum of the size estimates passed to put, not a measurement of the heap.
	 */
	public long getSizeEstimate()
	{
		return contentSize;
	}

	public int getObjectCount()
	{
		return shm.size();
	}

	public synchronized Object put(Object key, Object value, int size)
	{
		expungeStaleReferences();
		// With the status frame's disable box checked, nothing is stored and null is returned.
		if (null != sf && sf.isDisableCacheActive())
			return null;

		Object result = null;

		// An overwritten entry's size is subtracted before the new size is added, so replacing a
		// 10-byte value with a 30-byte one moves contentSize by +20.
		CacheEntry oldEntry = shm.get(key);
		if (null != oldEntry)
			contentSize -= oldEntry.getSizeEstimate();

		if (isExpiryRequired())
		{
			// Expiry runs only for a new key, because replacing an existing key does not grow the
			// count.
			if (!shm.containsKey(key))
				performExpiry();
		}

		contentSize += size;
		// Returns the result of shm.put as it is, without unwrapping it to a stored value.
		result = shm.put(key, createEntry(key, value, size));
		if (null != sf)
			sf.updateModels();
		return result;
	}

	private CacheEntry createEntry(Object key, Object value, int size)
	{
		// Soft entries get the key and the queue so that, once the collector clears the value,
		// expungeStaleReferences can find and remove the map slot. The flag is read on each put,
		// so changing it affects only later entries.
		if (this.enableSoftReferences)
		{
			return new SoftRefCacheEntry(key, value, size, softEntryQueue);
		}
		else
		{
			return new DefaultCacheEntry(value, size);
		}
	}

	public synchronized Object put(Object owner, Object key, Object value, int size)
	{
		if (owner == key)
			throw new IllegalArgumentException("Key and owner must not be the same");

		expungeStaleReferences();

		// The first put for an owner registers it. Both the WeakHashMap key and the
		// WeakOwnerReference hold the owner only weakly, so this bookkeeping does not keep the
		// owner alive.
		WeakOwnerReference possibleOwner = owners.get(owner);
		if (null == possibleOwner)
		{
			possibleOwner = new WeakOwnerReference(owner, weakOwnerQueue);
			owners.put(owner, possibleOwner);
		}

		ProxyKey proxyKey = possibleOwner.getProxyKey(key);
		if (null == proxyKey)
			proxyKey = possibleOwner.createProxyKey(key);

		// From here on the entry is an ordinary keyed entry under the ProxyKey, subject to the
		// same expiry.
		return put(proxyKey, value, size);
	}

	private void expungeStaleReferences()
	{
		Reference<?> r;
		// For each owner the garbage collector has collected, every map entry stored under one of
		// its proxy keys is removed.
		while ((r = weakOwnerQueue.poll()) != null)
		{
			if (r instanceof WeakOwnerReference)
			{
				WeakOwnerReference wor = (WeakOwnerReference) r;
				if (log.isDebugEnabled())
					log.debug("Expunging references for weak owner " + wor);
				for (ProxyKey pk : wor.getProxyKeys())
				{
					if (log.isDebugEnabled())
						log.debug("  Expunging " + pk);
					doRemove(pk);
				}
			}
			else if (log.isWarnEnabled())
			{
				log.warn("Encountered invalid entry in ref queue " + r);
			}
		}

		while ((r = softEntryQueue.poll()) != null)
		{
			if (r instanceof SoftRefCacheEntry)
			{
				SoftRefCacheEntry sref = (SoftRefCacheEntry) r;
				if (log.isDebugEnabled())
					log.debug("Expunging collected soft ref: " + sref.getKey());
				// a newer entry stored under the same key since then stays
				if (shm.get(sref.getKey()) == sref)
					doRemove(sref.getKey());
				// Counted even when the slot already held a newer entry and nothing was removed.
				collectedSoftRefCount++;
			}
			else if (log.isWarnEnabled())
			{
				log.warn("Encountered invalid entry in ref queue " + r);
			}
		}

		// Runs on every drain, so on the get, put and expiry paths the strategy is invoked with
		// the cache lock held.
		if (null != sizeManagementStrategy)
			sizeManagementStrategy.manageCacheSize();
	}

	/**
	 * If key is a registered owner, all of its entries are removed at once, and the owner's
	 * now-cleared WeakOwnerReference is returned instead of a value. Otherwise the plain entry's
	 * value is returned. Unlike get and put, this does not drain the reference queues first.
	 */
	public synchronized Object remove(Object key)
	{
		WeakOwnerReference ownerRef = owners.get(key);
		if (null != ownerRef)
		{
			owners.remove(key);
			for (ProxyKey pk : ownerRef.getProxyKeys())
			{
				doRemove(pk);
			}

			ownerRef.clear();

			return ownerRef;
		}
		else
		{
			CacheEntry entry = doRemove(key);
			return null != entry ? entry.get() : null;
		}
	}

	/**
	 * Removal paths shown here go through this method so that contentSize stays the sum of sizes
	 * of the entries in the map; the size is read before removal because the entry is gone
	 * afterwards.
	 */
	private synchronized CacheEntry doRemove(Object key)
	{
		CacheEntry oe = shm.get(key);
		if (null != oe)
			this.contentSize -= oe.getSizeEstimate();

		CacheEntry result = shm.remove(key);
		if (null != sf)
			sf.updateModels();
		return result;
	}

	public synchronized void clear()
	{
		// Owner references are cleared first, which empties their proxy-key maps before the
		// entries go.
		for (Iterator<Object> ii = owners.keySet().iterator(); ii.hasNext();)
		{
			owners.get(ii.next()).clear();
		}
		owners.clear();

		// Entries are taken from the front one at a time. Each counts as expired and is reported
		// to processRemovedEntry, whose value may be null for a collected soft entry.
		while (shm.size() > 0)
		{
			Object key = shm.getFirstKey();
			CacheEntry entry = doRemove(key);
			++expiredObjectCount;
			this.processRemovedEntry(key, entry.get());
		}

		this.contentSize = 0L;

		if (null != sf)
			sf.updateModels();
	}

	private boolean isExpiryRequired()
	{
		if (memoryCheckEnabled)
		{
			Runtime rt = Runtime.getRuntime();

			// Headroom before the heap limit: max heap minus the heap already reserved, plus what
			// is free inside it. With max 512 MB, total 500 MB and free 20 MB this gives 32 MB,
			// which is above the default 25 MB threshold.
			long availableMemory = maxHeapSize - rt.totalMemory() + rt.freeMemory();

			// this is an emergency, requires immediate action
			if (availableMemory < memoryCheckThreshold)
			{
				if (log.isWarnEnabled())
					log.warn(String.format("Impending heap exhaustion - forcing emergency cache clean.\nMax heap: %s, current: %s, free: %s, available: %s, emergeny threshold: %s",
							Util.formatMemorySize(rt.maxMemory()),
							Util.formatMemorySize(rt.totalMemory()),
							Util.formatMemorySize(rt.freeMemory()),
							Util.formatMemorySize(maxHeapSize - rt.totalMemory() + rt.freeMemory()),
							Util.formatMemorySize(memoryCheckThreshold)));
				// Below the threshold the whole cache is emptied and a collection is requested;
				// false is returned because nothing is left to expire.
				clear();
				System.gc();
				return false;
			}
		}

		// Otherwise expiry is due once the count reaches the limit or the estimated size exceeds
		// the high-water mark.
		return shm.size() >= maximumObjectCount || this.contentSize > this.sizeHighwaterMark;
	}

	protected synchronized void performExpiry()
	{
		if (shm.size() == 0)
			return;

		// initial guess ...
		List<Object> staleEntries = new ArrayList<Object>(shm.size() / 2);

		// Bytes that must go to bring contentSize down to the low-water level, a percentage of the
		// high-water mark. For example, 30 MB held with a 24 MB mark and 80 % gives 30 − 19.2 =
		// 10.8 MB to free.
		long contentSizeRequirement = this.contentSize;

		// calculate low waterline
		contentSizeRequirement -= (long) (((double) this.sizeHighwaterMark) * this.sizeLowwaterPercent / 100d);

		// Negative when the map is under the limit; in that case the count gives no reason to
		// continue.
		int excessNumberOfObjects = shm.size() - maximumObjectCount;

		// At least one entry is always selected; with 105 entries and the default 10 % ratio this
		// gives 105*10/100+1 = 11.
		int obligatoryNumberOfObjects = (shm.size() * expiryObjectCountRatio) / 100 + 1;

		// Walks keys in map order, picking each one while size, count or the obligatory minimum
		// still calls for more. It stops outright at the first entry younger than
		// minimumExpiryAge.
		for (Iterator<Object> j = shm.keySet().iterator(); (contentSizeRequirement > 0 || excessNumberOfObjects > 0 || staleEntries.size() < obligatoryNumberOfObjects) && j.hasNext();)
		{
			Object key = j.next();
			CacheEntry entry = shm.get(key);

			if (entry.getAge() < minimumExpiryAge)
				break;

			staleEntries.add(key);
			contentSizeRequirement -= entry.getSizeEstimate();
			excessNumberOfObjects--;
		}

		int remainingObjectCount = obligatoryNumberOfObjects - staleEntries.size();

		// In case the expiry mechanism hasn't come up with the amount of
		// objects that should be removed, we continue to remove objects.
		int i = 0;
		// Tops up to the obligatory count by map index while ignoring age, so a run of young
		// entries cannot stop expiry altogether.
		while (remainingObjectCount > 0 && i < shm.size())
		{
			Object key = shm.get(i);
			if (!staleEntries.contains(key))
			{
				staleEntries.add(key);
				remainingObjectCount--;
			}
			i++;
		}

		for (Iterator<?> it = staleEntries.iterator(); it.hasNext();)
		{
			// remove the selected cache entries
			Object key = it.next();
			// Each selected key leaves through remove, and its value, possibly null for a
			// collected soft entry, goes to processRemovedEntry.
			processRemovedEntry(key, remove(key));
		}

		expiredObjectCount += staleEntries.size();

		staleEntries.clear();

		if (null != sf)
			sf.updateModels();

		// cleanup stale references
		expungeStaleReferences();
	}

	public int getMaximumObjectCount()
	{
		return maximumObjectCount;
	}

	/**
	 * Lowering the limit can expire entries right away.
	 */
	public void setMaximumObjectCount(int maximumObjectCount)
	{
		if (this.maximumObjectCount == maximumObjectCount)
			return;
		this.maximumObjectCount = maximumObjectCount;

		if (isExpiryRequired())
			performExpiry();
	}

	/**
	 * Lets callers trigger the same check that put uses, including the emergency clear when memory
	 * checking is on.
	 */
	public void scheduleExpiry()
	{
		if (isExpiryRequired())
			performExpiry();
	}

	public int getMinimumExpiryAge()
	{
		return minimumExpiryAge;
	}

	/**
	 * Milliseconds, compared against getAge in the first pass of performExpiry.
	 */
	public void setMinimumExpiryAge(int minimumExpiryAge)
	{
		this.minimumExpiryAge = minimumExpiryAge;
	}

	public long getSizeHighwaterMark()
	{
		return sizeHighwaterMark;
	}

	/**
	 * Compared against the running size total; a new value takes effect at the next put or
	 * scheduleExpiry.
	 */
	public void setSizeHighwaterMark(long sizeHighwaterMark)
	{
		this.sizeHighwaterMark = sizeHighwaterMark;
	}

	public int getSizeLowwaterPercent()
	{
		return sizeLowwaterPercent;
	}

	/**
	 * Percentage of the high-water mark that expiry trims the estimated size down to.
	 */
	public void setSizeLowwaterPercent(int sizeLowwaterPercent)
	{
		if (sizeLowwaterPercent < 0 || sizeLowwaterPercent > 100)
			throw new IllegalArgumentException("Value must be within [0;100]");
		this.sizeLowwaterPercent = sizeLowwaterPercent;
	}

	public int getExpiryObjectCountRatio()
	{
		return expiryObjectCountRatio;
	}

	/**
	 * Percentage of current entries, plus one, that each expiry removes at minimum.
	 */
	public void setExpiryObjectCountRatio(int expiryObjectCountRatio)
	{
		if (expiryObjectCountRatio < 0 || expiryObjectCountRatio > 100)
			throw new IllegalArgumentException("Value must be within [0;100]");
		this.expiryObjectCountRatio = expiryObjectCountRatio;
	}

	public boolean isMemoryCheckEnabled()
	{
		return memoryCheckEnabled;
	}

	public void setMemoryCheckEnabled(boolean yesno)
	{
		if (memoryCheckEnabled == yesno)
			return;

		// only check JVM version if the user wants to enable the memory check functionality
		boolean has14Features = true;
		if (yesno)
		{
			try
			{
				String javaVersionString = System.getProperty("java.version");

				// Reads the single character at index 2 of java.version, e.g. "1.6.0" gives 6. Any
				// failure in this parse is ignored and leaves the check passing.
				int minorVersion = Integer.parseInt(javaVersionString.substring(2, 3));

				// the required memory statistics are only available from 1.4 on
				has14Features = minorVersion > 3;
			}
			catch (Throwable t)
			{
			}
		}

		if (!has14Features)
		{
			throw new IllegalStateException("Automatic memory check is only supported for JVM 1.4.x and newer ones.");
		}

		this.memoryCheckEnabled = yesno;

		// Enabling can trigger the emergency clear at once if headroom is already below the
		// threshold.
		if (isExpiryRequired())
			performExpiry();
	}

	public long getMemoryCheckThreshold()
	{
		return memoryCheckThreshold;
	}

	public void setMemoryCheckThreshold(long threshold)
	{
		// Bytes of heap headroom below which isExpiryRequired empties the cache.
		this.memoryCheckThreshold = threshold;
	}

	/**
	 * Hook called for each entry dropped by clear or performExpiry; subclasses can override it,
	 * and the default only logs.
	 */
	protected void processRemovedEntry(Object key, Object value)
	{
		if (log.isDebugEnabled())
			log.debug("Dumped from LRU cache: " + key + "/" + value);
	}

	/**
	 * Applies only to entries created after the call.
	 */
	public void setEnableSoftReferences(boolean enable)
	{
		enableSoftReferences = enable;
	}

	public boolean isEnableSoftReferences()
	{
		return enableSoftReferences;
	}

	/**
	 * Number of soft entries taken from the queue, including those whose slot had already been
	 * replaced.
	 */
	int getCollectedSoftRefCount()
	{
		return collectedSoftRefCount;
	}

	int getExpiredObjectCount()
	{
		return expiredObjectCount;
	}

	public SizeManagementStrategy getSizeManagementStrategy()
	{
		return sizeManagementStrategy;
	}

	public void setSizeManagementStrategy(SizeManagementStrategy sizeManagementStrategy)
	{
		this.sizeManagementStrategy = sizeManagementStrategy;
	}

	// <entry-mgmt> --------------------------------------------------------------------------------

	// the basic cache storage
	private final SequencedHashMap<Object, CacheEntry> shm;

	// A ReferenceQueue used to check for soft references, held by CacheEntry instances, that
	// have been collected
	private final ReferenceQueue<Object> softEntryQueue = new ReferenceQueue<Object>();

	// A map between owners and proxy objects.
	private final Map<Object, WeakOwnerReference> owners = new WeakHashMap<Object, WeakOwnerReference>();

	/**
	 * Receives WeakOwnerReference instances once their owner is collected.
	 */
	private final ReferenceQueue<Object> weakOwnerQueue = new ReferenceQueue<Object>();

	/**
	 * Total entries removed by clear or performExpiry, shown in the status frame.
	 */
	private int expiredObjectCount;

	private boolean enableSoftReferences = true;

	private int minimumExpiryAge = 1000;

	private int expiryObjectCountRatio = 10;

	/**
	 * Replaced by the constructor's cacheSize.
	 */
	private int maximumObjectCount = 1000;

	/**
	 * 24 MiB, i.e. 25,165,824 bytes of estimated content.
	 */
	private long sizeHighwaterMark = 24 * 1024 * 1024;

	private int sizeLowwaterPercent = 80;

	/**
	 * Running total kept by put and doRemove; clear resets it to zero.
	 */
	private long contentSize = 0;

	private boolean memoryCheckEnabled = false;

	/**
	 * 25 MiB of heap headroom.
	 */
	private long memoryCheckThreshold = 25 * 1024 * 1024;

	/**
	 * Fixed at construction and used for the headroom figure, while the warning message reads the
	 * runtime's maximum again.
	 */
	private final long maxHeapSize = Runtime.getRuntime().maxMemory();

	private SizeManagementStrategy sizeManagementStrategy;

	private StatusFrame sf;

	private int collectedSoftRefCount;
}
