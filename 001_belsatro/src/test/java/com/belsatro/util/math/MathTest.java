/*
 * Checks rounding in ceilDiv and point editing in ControlCurve. The subclass draws a straight
 * polyline and clears curveChanged whenever the curve is built, so the test can see which edits
 * mark the curve as changed.
 */
package com.belsatro.util.math;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Polygon;

import org.junit.Test;

public class MathTest
{
    /** A straight polyline through the control points, as a caller would draw it. */
    private static class Polyline extends ControlCurve
    {
        public Polygon getCurve()
        {
            curveChanged = false;
            return new Polygon( points.xpoints, points.ypoints, points.npoints );
        }
    }

    @Test
    public void ceilDivRoundsUp()
    {
        // 7 divided by 2 is 3.5, which is rounded up to 4; exact quotients such as 8 divided by 2
        // are unchanged.
        assertEquals( 4, MathUtils.ceilDiv( 7, 2 ) );
        assertEquals( 4, MathUtils.ceilDiv( 8, 2 ) );
        assertEquals( 0, MathUtils.ceilDiv( 0, 3 ) );
    }

    @Test
    public void controlCurveEditsItsPoints()
    {
        Polyline curve = new Polyline();
        assertEquals( 0, curve.addControlPoint( new Point( 0, 0 ) ) );
        assertEquals( 1, curve.addControlPoint( new Point( 10, 0 ) ) );
        curve.getCurve();
        assertFalse( curve.curveChanged );

        curve.insertControlPoint( 1, new Point( 5, 5 ) );
        assertTrue( curve.curveChanged );
        assertEquals( new Point( 5, 5 ), curve.getControlPoint( 1 ) );
        assertEquals( new Point( 10, 0 ), curve.getControlPoint( 2 ) );

        // After point 0 is removed the list is (5,5), (10,0); index 1 is then replaced and index 2
        // lies past the end.
        curve.removeControlPoint( 0 );
        curve.setControlPoint( 1, new Point( 20, 0 ) );
        curve.setControlPoint( 2, new Point( 99, 99 ) ); // out of range: ignored
        Polygon p = curve.getCurve();
        assertEquals( 2, p.npoints );
        assertEquals( new Point( 5, 5 ), curve.getControlPoint( 0 ) );
        assertEquals( 20, p.xpoints[1] );
        // Asking for a missing index gives null.
        assertNull( curve.getControlPoint( 2 ) );
    }
}
