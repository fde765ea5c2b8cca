/*
 * Tests how AbstractPropertyGeometryFrame saves and restores window geometry in a preference
 * store, under keys that begin "window.test." for the frame type "test". One test preloads a
 * maximized extendedState and checks that restoreGeometry requests it and adds no other
 * displayable frame. The other test moves a shown frame, waits for the stored bounds, and restores
 * them into a new frame. tearDown resets the static store and the adjust flag, then disposes the
 * frame on the event thread.
 */
package com.belsatro.util.swing;

import static org.junit.Assert.*;

import com.belsatro.util.preferences.PreferenceStore;

import java.awt.Frame;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class AbstractPropertyGeometryFrameTest
{
    /** A preference store held in a map, as a caller hands one in. */
    static class MapStore implements PreferenceStore
    {
        /**
         * Values are keyed by the full preference key. The int and boolean getters parse toString,
         * so a non-numeric value makes getPreferenceAsInt throw NumberFormatException.
         */
        final Map values = new HashMap();
        public Object getPreference(String key, Object def) { return values.containsKey(key) ? values.get(key) : def; }
        public int getPreferenceAsInt(String key, int def) { Object v = values.get(key); return v == null ? def : Integer.parseInt(v.toString()); }
        public boolean getPreferenceAsBoolean(String key, boolean def) { Object v = values.get(key); return v == null ? def : Boolean.valueOf(v.toString()).booleanValue(); }
        public void putPreference(String key, Object value) { values.put(key, value); }
        public void removePreference(String key) { values.remove(key); }
        public void setCacheLookups(boolean cacheLookups) { }
        public boolean isCacheLookups() { return false; }
        public boolean isAccessible() { return true; }
        public void flush() { }
    }

    static class TestFrame extends AbstractPropertyGeometryFrame
    {
        TestFrame() { super("geometry"); }
        /**
         * The frame type "test" is the part of each key checked below, for example
         * "window.test.size.w".
         */
        public String getFrameType() { return "test"; }
        int requestedState = -1;
        // without a window manager the state does not change, so the request is recorded
        public void setExtendedState(int state) { requestedState = state; super.setExtendedState(state); }
    }

    private TestFrame frame;

    @After
    public void tearDown() throws Exception
    {
        // The store and the adjust flag are static and shared across frames, so they are cleared
        // for later tests.
        AbstractGeometryFrame.setPreferenceStore(null);
        AbstractPropertyGeometryFrame.setAdjustGeometryEnabled(false);
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { if (frame != null) frame.dispose(); } });
    }

    /**
     * Polls every 20 ms up to 250 times, about 5 seconds, and returns silently on timeout. The
     * assertions that follow catch a value that never arrived.
     */
    private static void waitFor(MapStore store, String key, String value) throws InterruptedException
    {
        for (int i = 0; i < 250 && !value.equals(store.values.get("window.test." + key)); i++) {
            Thread.sleep(20);
        }
    }

    @Test
    public void packedFrameIsRestoredMaximizedAndLeavesNoOtherFrameBehind() throws Exception
    {
        MapStore store = new MapStore();
        // The preloaded state is stored as an Integer holding MAXIMIZED_BOTH.
        store.values.put("window.test.extendedState", Integer.valueOf(Frame.MAXIMIZED_BOTH));
        AbstractGeometryFrame.setPreferenceStore(store);
        AbstractPropertyGeometryFrame.setAdjustGeometryEnabled(true);
        final List added = new ArrayList();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                // The difference between these snapshots must be just the new frame.
                List before = displayableFrames();
                frame = new TestFrame();
                frame.pack();
                frame.restoreGeometry();
                frame.setVisible(true);
                added.addAll(displayableFrames());
                added.removeAll(before);
            }
        });
        assertEquals(Frame.MAXIMIZED_BOTH, frame.requestedState);
        assertEquals(Arrays.asList(new Object[] {frame}), added);
    }

    private static List displayableFrames()
    {
        List frames = new ArrayList();
        Frame[] all = Frame.getFrames();
        for (int i = 0; i < all.length; i++) {
            if (all[i].isDisplayable()) frames.add(all[i]);
        }
        return frames;
    }

    @Test
    public void movedFrameSavesItsBoundsAndANewFrameRestoresThem() throws Exception
    {
        final MapStore store = new MapStore();
        AbstractGeometryFrame.setPreferenceStore(store);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                frame = new TestFrame();
                // The bounds are set before the frame is shown.
                frame.setBounds(40, 50, 300, 200);
                frame.setVisible(true);
            }
        });
        // the first placement by the X server is stored before the frame is moved
        waitFor(store, "size.h", "200");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { frame.setBounds(70, 80, 320, 210); }
        });
        // Values are stored asynchronously as strings, so each one is awaited before the asserts.
        waitFor(store, "position.x", "70");
        waitFor(store, "position.y", "80");
        waitFor(store, "size.w", "320");
        waitFor(store, "size.h", "210");
        assertEquals("70", store.values.get("window.test.position.x"));
        assertEquals("80", store.values.get("window.test.position.y"));
        assertEquals("320", store.values.get("window.test.size.w"));
        assertEquals("210", store.values.get("window.test.size.h"));
        // the extended state is stored on this JDK too
        assertEquals(Integer.valueOf(0), store.values.get("window.test.extendedState"));

        final Rectangle[] restored = new Rectangle[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                // The old frame is disposed first. The new frame restores from the same store
                // without being shown, and getBounds gives back the saved 70, 80, 320, 210.
                frame.dispose();
                frame = new TestFrame();
                frame.restoreGeometry();
                restored[0] = frame.getBounds();
            }
        });
        assertEquals(new Rectangle(70, 80, 320, 210), restored[0]);
        assertTrue(frame.isGeometryRestored());
    }
}
