/*
 * Helpers keyed on a merchant's pay status string. PayStatNameCheck is true only for exactly
 * "done". PayatJoinCheck shows a dialog for "made_account" or "put_basic_info", with a message
 * chosen by PayAtSingleton.isPersonal; its confirm button opens the matching page from string
 * resources through ACTION_VIEW. For "on_progress" it opens merchantDocument, and any other status
 * does nothing. WebViewMove opens a fixed portal address in a viewer app.
 */
package com.mirenia.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.mirenia.payat.R;
import com.mirenia.payat.merchant.merchantDocument;
import com.mirenia.view.CustomDialogTypeShortButton;

public class JoinCheck {
    public static void WebViewMove(Context context){
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.merchant-portal.example"));
        context.startActivity(i);
    }
    /**
     * Comparison is case-sensitive, and payStat must be non-null.
     */
    public static boolean PayStatNameCheck(Context context, String payStat){
        if(payStat.equals("done"))
        {
            return true;
        }
        return false;
    }
    public static void PayatJoinCheck(final Context context, String payStat){
        // payStat must be non-null, since equals is called on it.
        if(payStat.equals("made_account")
                || payStat.equals("put_basic_info"))
        {
            String join_message = "";
            if (PayAtSingleton.isPersonal()
                    ) {
               join_message = context.getString(R.string.join_personal_text);
            }
            else {
                join_message = context.getString(R.string.join_text);
            }

            Dialog alert_confirm = new Dialog(context);
            CustomDialogTypeShortButton.Builder builder =
                    new CustomDialogTypeShortButton.Builder(context);
            alert_confirm = builder.setMessage(join_message)
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // isPersonal is read again on click, so the page follows its value
                            // when the button is pressed, not when the dialog was built.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(PayAtSingleton.isPersonal() ?
                                    Uri.parse(context.getString(R.string.personal_page)) :
                                    Uri.parse(context.getString(R.string.request_page))
                            );
                            context.startActivity(i);
                            dialog.dismiss();
                        }
                    }).create();
            alert_confirm.show();
        }
        else if(payStat.equals("on_progress"))
        {
            Intent i = new Intent(context, merchantDocument.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing merchantDocument in the task by finishing
            // the activities above it, instead of stacking another copy.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
    }
}
