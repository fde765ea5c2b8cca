/*
 * Renders the output of JTablePrinter, MultipleJTablesPrinter and JTreePrinter onto in-memory
 * images using a default PageFormat. It counts pages by asking for page 0, 1, 2 and so on until
 * the printable answers NO_SUCH_PAGE, and requires ink in a band below each page's title. The
 * combined printer must give exactly the sum of its tables' single counts. A property listener
 * requires that printing from a non-event thread fires no property change off the event thread.
 * The last test prints a collapsed, never-shown tree and expects all of its rows on one page.
 */
package com.belsatro.util.swing.print;

import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class PrintersTest
{
    /**
     * Builds a two-column table with rows "text0", "text1", and so on, each paired with its index
     * as an Integer, so every prefix gives distinct content.
     */
    private static JTable table(int rows, String text)
    {
        Object[][] data = new Object[rows][2];
        for (int i = 0; i < rows; i++) {
            data[i][0] = text + i;
            data[i][1] = Integer.valueOf(i);
        }
        return new JTable(data, new Object[] {"name", "number"});
    }

    /**
     * Shared by every render: its size fixes the image size, and its imageable origin places the
     * ink checks.
     */
    private static final PageFormat FORMAT = new PageFormat();

    /** Renders one page on white, or gives null when the printable has no such page. */
    private static BufferedImage render(Printable printable, int page) throws Exception
    {
        // The image is page-sized in points, truncated to int; TYPE_INT_RGB is opaque, so an
        // untouched white pixel reads back from getRGB as 0xffffffff.
        BufferedImage image = new BufferedImage((int) FORMAT.getWidth(), (int) FORMAT.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        // The image is returned even when nothing was drawn on it; only NO_SUCH_PAGE makes the
        // result null.
        return printable.print(g, FORMAT, page) == Printable.NO_SUCH_PAGE ? null : image;
    }

    /** Renders pages until the printable has no more, checks that each has ink below its title and returns their count. */
    private static int pages(Printable printable) throws Exception
    {
        int page = 0;
        // Pages are numbered from 0, so the index of the first refused page equals the number of
        // pages printed.
        for (BufferedImage image; (image = render(printable, page)) != null; page++) {
            // The band starts 60 points below the imageable top and spans half the page width and
            // 40 points of height, so it skips the title and needs printed rows.
            assertTrue("page " + page, inked(image, (int) FORMAT.getImageableX(), (int) FORMAT.getImageableY() + 60, image.getWidth() / 2, 40));
        }
        return page;
    }

    /**
     * Scans the rectangle row by row and returns at the first pixel that is not pure white; the
     * rectangle must lie inside the image or getRGB throws.
     */
    private static boolean inked(BufferedImage image, int x0, int y0, int width, int height)
    {
        for (int y = y0; y < y0 + height; y++) {
            for (int x = x0; x < x0 + width; x++) {
                if (image.getRGB(x, y) != 0xffffffff) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void printersRenderTablesAndTreesPageByPage() throws Exception
    {
        // 100 rows must need more than one page while 10 rows fit on one, giving known counts to
        // compare the combined print against.
        int first = pages(new JTablePrinter(table(100, "a"), "First"));
        assertTrue(first > 1);
        int second = pages(new JTablePrinter(table(10, "b"), "Second"));
        assertEquals(1, second);
        // an empty table in between gives no page and the next table still prints
        int all = pages(new MultipleJTablesPrinter(Arrays.asList(new Object[] {table(100, "a"), table(0, "e"), table(10, "b")}),
                Arrays.asList(new Object[] {"First", "Empty", "Second"})));
        // The totals match only if the empty table adds no page and no two tables share a page.
        assertEquals(first + second, all);

        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode child = new DefaultMutableTreeNode("child");
        root.add(child);
        child.add(new DefaultMutableTreeNode("leaf"));
        JTree tree = new JTree(root);
        assertEquals(1, pages(new JTreePrinter(tree, "Tree")));
        // The expected three rows, root, child and leaf, mean the child is left expanded once
        // printing is done.
        assertEquals(3, tree.getRowCount());
    }

    @Test
    public void shownTableAndTreeAreChangedOnlyOnTheEventThreadWhenPrintedFromAnother() throws Exception
    {
        final JTable table = table(3, "s");
        final JTree tree = new JTree();
        // Synchronized because the listener may be called from the printing thread and from the
        // event thread.
        final List offEventThread = Collections.synchronizedList(new ArrayList());
        // Records only property changes fired off the event dispatch thread; any entry means
        // printing changed a shown component directly.
        PropertyChangeListener recorder = e -> {
            if (!SwingUtilities.isEventDispatchThread()) offEventThread.add(e.getPropertyName());
        };
        table.addPropertyChangeListener(recorder);
        tree.addPropertyChangeListener(recorder);
        final JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.getContentPane().add(new JScrollPane(table), BorderLayout.NORTH);
            frame.getContentPane().add(new JScrollPane(tree));
            frame.pack();
            frame.setVisible(true);
        });
        try {
            // this test's thread prints, as the print threads do
            assertNotNull(render(new JTablePrinter(table, "Table"), 0));
            assertNotNull(render(new JTreePrinter(tree, "Tree"), 0));
        }
        finally {
            // Disposed on the event thread in finally, so the frame closes even when a render
            // fails.
            SwingUtilities.invokeAndWait(frame::dispose);
        }
        assertEquals("[]", offEventThread.toString());
    }

    @Test
    public void treeNeverShownIsPrintedWholeOnOnePage() throws Exception
    {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        // 119 short children plus one very wide child give 120 children, or 121 rows with the
        // root.
        for (int i = 0; i < 119; i++) {
            root.add(new DefaultMutableTreeNode("n" + i));
        }
        root.add(new DefaultMutableTreeNode("W".repeat(120)));
        JTree tree = new JTree(root);
        // Collapsing the root leaves one visible row; the 121 rows expected after printing show
        // the printer expanded it.
        tree.collapseRow(0);
        JTreePrinter printer = new JTreePrinter(tree, "Tree");
        BufferedImage image = render(printer, 0);
        assertEquals(121, tree.getRowCount());
        // only the last row reaches the right half of the page
        int middle = (int) (FORMAT.getImageableX() + FORMAT.getImageableWidth() / 2);
        // Looks for ink in the right half of the imageable area from 40 points below its top to
        // its bottom; only the row of 120 W's is wide enough to reach there, so it must be on page
        // 0.
        assertTrue(inked(image, middle, (int) FORMAT.getImageableY() + 40, middle - (int) FORMAT.getImageableX(),
                (int) FORMAT.getImageableHeight() - 40));
        // No page 1, so all 121 rows fit on a single page.
        assertNull(render(printer, 1));
    }
}
