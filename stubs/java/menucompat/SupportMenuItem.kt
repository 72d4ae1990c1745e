// Stand-in for AndroidX core SupportMenuItem (library not served).
package menucompat

import android.view.MenuItem

interface SupportMenuItem : MenuItem
