/*
 * Holds the TextView it works on as a read-only property.
 */
package textviews

import android.widget.TextView

class TextViewHelper(val view: TextView)
