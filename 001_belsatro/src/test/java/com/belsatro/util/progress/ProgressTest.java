/*
 * Tests how ProgressManager routes progress events by source and event type, how Progress takes a
 * model, and the window shown by BlueLineProgressEventListener. Source supplies a Progress built
 * with itself as the last argument, which is the object listeners register against. Recorder logs
 * each event as type, status and value. The manager is the shared instance from getInstance, so
 * the first test removes its listeners when it finishes.
 */
package com.belsatro.util.progress;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.UIManager;

import org.junit.Test;

public class ProgressTest
{
	private static class Source implements ProgressSource
	{
		Progress progress = new Progress(0, 10, 0, "Lade", true, this);

		public String getProgressSourceName()
		{
			return "Laden";
		}

		public Progress getProgress()
		{
			return progress;
		}

		public boolean canCancel()
		{
			return true;
		}

		public void cancel()
		{
		}

		public void abort()
		{
		}
	}

	private static class Recorder extends DefaultProgressEventListener
	{
		List events = new ArrayList();

		public void progressChanged(ProgressEvent e)
		{
			// The entries read like "progressChanged inProgress 3".
			events.add(e.getEventType() + " " + e.getStatus() + " " + e.getProgress().getValue());
		}
	}

	@Test
	public void progressReachesListenersOfItsSourceAndType()
	{
		Source source = new Source();
		Recorder all = new Recorder(), status = new Recorder(), other = new Recorder();
		final ProgressManager manager = ProgressManager.getInstance();
		// The type filters are separated by '|'. The listener registered on a fresh Source
		// receives nothing from this one.
		manager.addProgressEventListener(all, source, "progressChanged|statusChanged");
		manager.addProgressEventListener(status, source, "statusChanged");
		manager.addProgressEventListener(other, new Source(), "progressChanged|statusChanged");
		// a listener that leaves while an event is delivered
		manager.addProgressEventListener(new DefaultProgressEventListener()
		{
			public void progressChanged(ProgressEvent e)
			{
				manager.removeProgressEventListener(this);
			}
		}, source, null);

		// setValue(3) reaches only all, setStatus reaches all and status, and once all is removed
		// setValue(4) reaches no recorder.
		source.getProgress().setValue(3);
		source.getProgress().setStatus("finished");
		manager.removeProgressEventListener(all);
		source.getProgress().setValue(4);

		assertEquals("[progressChanged inProgress 3, statusChanged finished 3]", all.events.toString());
		assertEquals("[statusChanged finished 3]", status.events.toString());
		assertTrue(other.events.isEmpty());
		manager.removeProgressEventListener(status);
	}

	@Test
	public void progressTakesTheCallersModelAndAValuePastItsMaximum()
	{
		Progress progress = new Progress(0, 10, 0, "Lade", true, null);
		DefaultBoundedRangeModel model = new DefaultBoundedRangeModel(3, 0, 0, 20);
		// setModel adopts the caller's model; the maximum of 20 is read from it, and the bar
		// shares the same model.
		progress.setModel(model);
		assertSame(model, progress.getModel());
		assertEquals(20, progress.getMaximum());
		assertSame(model, progress.getProgressBar().getModel());

		// one step past the maximum is accepted, and the bar shows it full
		progress = new Progress(0, 10, 0, "Lade", true, null);
		// 11 is one past the maximum of 10. It is accepted, while the bar reports 10.
		progress.setValue(11);
		assertEquals(10, progress.getProgressBar().getValue());
	}

	/**
	 * Finds a displayable frame with the given title, or returns null, which lets the test detect
	 * disposal.
	 */
	private static JFrame frameOf(String title)
	{
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i].isDisplayable() && title.equals(frames[i].getTitle()))
				return (JFrame) frames[i];
		return null;
	}

	@Test
	public void blueLineWindowShowsValueAndClosesWhenFinished()
	{
		Source source = new Source();
		// The constructor alone opens a frame titled with the source's name, "Laden".
		new BlueLineProgressEventListener(source);
		JFrame frame = frameOf("Laden");
		assertTrue(frame.isShowing());
		Component bar = frame.getContentPane().getComponent(0);
		assertEquals(20, bar.getHeight()); // placeholder progressBar image height + 10

		source.getProgress().setValue(5);
		source.getProgress().setNote("Halb");
		// The note appears in the label at index 1 of the content pane.
		assertEquals("Halb", ((JLabel) frame.getContentPane().getComponent(1)).getText());
		// The bar is painted into an off-screen image so that single pixels can be read.
		BufferedImage image = new BufferedImage(bar.getWidth(), bar.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		bar.paint(g);
		g.dispose();
		// the bar is 4/5 of the width: half of it is filled, the rest painted over
		int rest = ((Color) UIManager.get("Label.background")).getRGB();
		// A value of 5 out of 10 puts the fill edge at half of barWidth. The pixels 10 px to
		// either side of that edge, at y 10, are compared with the label background.
		int barWidth = bar.getWidth() * 4 / 5;
		assertTrue(image.getRGB(barWidth / 2 - 10, 10) != rest);
		assertEquals(rest, image.getRGB(barWidth / 2 + 10, 10));

		source.getProgress().setStatus("finished");
		// Setting the status to "finished" disposes the frame.
		assertNull(frameOf("Laden"));
	}
}
