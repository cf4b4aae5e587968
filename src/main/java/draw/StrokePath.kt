package draw

import android.graphics.Paint
import android.graphics.Path

/**
 * A drawn stroke: its outline and the paint it is drawn with.
 */
class StrokePath(val path: Path, val paint: Paint)
