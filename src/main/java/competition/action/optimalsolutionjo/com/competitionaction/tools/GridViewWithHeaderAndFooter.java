/*
 * Subclasses GridView and passes each of its three constructors straight to the matching GridView
 * one, adding no behavior; the AttributeSet forms let layouts inflate it from XML.
 */
package competition.action.optimalsolutionjo.com.competitionaction.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewWithHeaderAndFooter extends GridView {
    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
