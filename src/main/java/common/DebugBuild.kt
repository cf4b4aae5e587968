package common

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * True when the installed app is a debuggable build.
 */
fun isDebugBuild(context: Context): Boolean =
    context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
