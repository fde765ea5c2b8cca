package com.belsatro.util.swing.print;

import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

public class PrintersTest
{
    private static JTable table(int rows, String text)
    {
        Object[][] data = new Object[rows][2];
        for (int i = 0; i < rows; i++) {
            data[i][0] = text + i;
            data[i][1] = Integer.valueOf(i);
        }
        return new JTable(data, new Object[] {"name", "number"});
    }

    /** Renders pages until the printable has no more and returns their count. */
    private static int pages(Printable printable, boolean[] inked) throws Exception
    {
        PageFormat format = new PageFormat();
        int page = 0;
        while (true) {
            BufferedImage image = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            if (printable.print(g, format, page) == Printable.NO_SUCH_PAGE) {
                return page;
            }
            int y = (int) format.getImageableY() + 80;
            for (int x = (int) format.getImageableX(); x < image.getWidth() / 2; x++) {
                inked[0] |= image.getRGB(x, y) != 0xffffffff;
            }
            page++;
        }
    }

    @Test
    public void printersRenderTablesAndTreesPageByPage() throws Exception
    {
        boolean[] inked = new boolean[1];
        int first = pages(new JTablePrinter(table(100, "a"), "First"), inked);
        assertTrue(first > 1);
        assertTrue(inked[0]);
        int second = pages(new JTablePrinter(table(10, "b"), "Second"), inked);
        assertEquals(1, second);
        int both = pages(new MultipleJTablesPrinter(Arrays.asList(new Object[] {table(100, "a"), table(10, "b")}),
                Arrays.asList(new Object[] {"First", "Second"})), inked);
        assertEquals(first + second, both);

        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode child = new DefaultMutableTreeNode("child");
        root.add(child);
        child.add(new DefaultMutableTreeNode("leaf"));
        JTree tree = new JTree(root);
        inked[0] = false;
        assertEquals(1, pages(new JTreePrinter(tree, "Tree"), inked));
        assertEquals(3, tree.getRowCount());
    }
}
