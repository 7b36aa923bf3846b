/*
 * Inflates a layout resource into a new LinearLayout. Because the root is non-null, inflate
 * attaches the layout and returns that LinearLayout rather than the layout's own root view.
 */
package com.mirenia.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class ViewUtility {
	
	/*
     * 뷰를 생성해서 리턴한다
     */
    public static View inflateView( int resourceId, Context currentContext )
    {
        LayoutInflater layoutInflater = ( LayoutInflater )currentContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View v = layoutInflater.inflate( resourceId, new LinearLayout( currentContext ) );
        return v;
    }
}
