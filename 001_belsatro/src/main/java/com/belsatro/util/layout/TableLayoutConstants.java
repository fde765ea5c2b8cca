package com.belsatro.util.layout;

/**<p>This interface provides all the constants that are used to configure
 *a TableLayout such as alignment or spanning constants. Normally,
 *these constants are not set directly but using methods contained in
 *{@link com.belsatro.util.layout.TableLayout} or
 *{@link info.clearthought.layout.TableLayoutConstraints}.</p>
 *
 *@see com.belsatro.util.layout.TableLayout
 *@see info.clearthought.layout.TableLayoutConstraints
 */
public interface TableLayoutConstants {
 		/** <b>Alignment</b> Left/Top Align */
    static final int LEFT = 0;
 		/** <b>Alignment</b> Top Align */
		static final int TOP = 0;
 		/** <b>Alignment</b> Center Align */
		static final int CENTER = 1;
 		/** <b>Alignment</b> Full Align */
		static final int FULL = 2;
 		/** <b>Alignment</b> Bottom Align */
    static final int BOTTOM = 3;
 		/** <b>Alignment</b> Right Align */
    static final int RIGHT = 3;
 		/** <b>Size/Spanning/Weight</b> Fill the parent's component */
    static final double FILL = -1.0;
 		/** <b>Size/Spanning/Weight</b> Give preferred size to the component */
    static final double PREFERRED = -2.0;
 		/** <b>Size/Spanning/Weight</b> Give minimum size to the component */
    static final double MINIMUM = -3.0;
 		/** Minimum alignment value */
    static final int MIN_ALIGN = LEFT;
 		/** Maximum alignment value */
    static final int MAX_ALIGN = BOTTOM;

}
