// Small replacement for info.androidhive's fontawesome FontTextView (not served here): a TextView
// that shows an icon given as text, one of the fa_* strings in stubs/res/values/fontawesome.xml.
package info.androidhive.fontawesome;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {

    /**
     * Sets no icon typeface, unlike the library's.
     */
    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
