/*
 * Abstract base for curves defined by an ordered list of control points held in an AWT Polygon;
 * subclasses build the drawn curve in getCurve. Every successful edit sets curveChanged.
 * Out-of-range indexes are ignored by set and remove, and get returns null for them.
 */
package com.belsatro.util.math;

import java.awt.Point;
import java.awt.Polygon;
import java.io.Serializable;

public abstract class ControlCurve implements Serializable
{
	protected Polygon	points;
	protected boolean	curveChanged	= true;

	public ControlCurve()
	{
		points = new Polygon();
	}

	public int addControlPoint(Point p)
	{
		points.addPoint(p.x, p.y);
		curveChanged = true;

		return points.npoints - 1;
	}

	public int insertControlPoint(int pos, Point p)
	{
		if (pos >= 0 && pos <= points.npoints)
		{
			// Appends a placeholder to grow the arrays, then shifts each point from pos rightward;
			// inserting P at 1 into A,B,C gives A,P,B,C.
			points.addPoint(0, 0);

			for (int i = points.npoints - 1; i > pos; i--)
			{
				points.xpoints[i] = points.xpoints[i-1];
				points.ypoints[i] = points.ypoints[i-1];
			}

			points.xpoints[pos] = p.x;
			points.ypoints[pos] = p.y;

			curveChanged = true;
		}

		return points.npoints - 1;
	}

	public void setControlPoint(int pos, Point p)
	{
		if (pos >= 0 && pos < points.npoints)
		{
			points.xpoints[pos] = p.x;
			points.ypoints[pos] = p.y;

			curveChanged = true;
		}
	}

	public void removeControlPoint(int pos)
	{
		if (pos >= 0 && pos < points.npoints)
		{
			// Shrinks the count first, then shifts later points left; removing index 1 from A,B,C
			// leaves A,C.
			points.npoints--;
			for (int i = pos; i < points.npoints; i++)
			{
				points.xpoints[i] = points.xpoints[i + 1];
				points.ypoints[i] = points.ypoints[i + 1];
			}

			curveChanged = true;
		}
	}
	
	public Point getControlPoint(int pos)
	{
		if (pos >= 0 && pos < points.npoints)
		{
			// Returns a new Point, so changing it does not alter the curve.
			return new Point(points.xpoints[pos], points.ypoints[pos]);
		}
		
		return null;
	}

	public int getPointCount()
	{
		return points.npoints;
	}

	public abstract Polygon getCurve();

	public Polygon getControlPoints()
	{
		// Returns the live Polygon, so edits made through it do not set curveChanged.
		return points;
	}
}
