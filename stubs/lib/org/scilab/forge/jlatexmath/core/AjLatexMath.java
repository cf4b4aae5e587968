// Stand-in for the jlatexmath Android port's AjLatexMath (org.scilab.forge.jlatexmath.core), not served: keeps the context that init hands in; no formula rendering.
package org.scilab.forge.jlatexmath.core;

import android.content.Context;

public final class AjLatexMath {

    private static Context context;

    private AjLatexMath() {
    }

    public static void init(Context context) {
        AjLatexMath.context = context.getApplicationContext();
    }
}
