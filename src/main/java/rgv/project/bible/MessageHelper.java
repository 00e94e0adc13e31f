/*
 * Static helpers that show short messages and dialogs from a Context: a custom centered toast, a
 * comment dialog with copy and close icons, an alert with one OK button, a number picker and an
 * OK/CANCEL question. The int overloads of ShowMsg, ShowAlertMsg and ShowAlertQuery resolve a
 * string resource and call the String version. Dialogs are shown without waiting, so choices come
 * back only through the NumbersListener and QueryListiner callbacks. They inflate views and show
 * windows, so they belong on the UI thread with a Context that can host dialogs, such as an
 * Activity.
 */
package rgv.project.bible;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

public class MessageHelper {

    /**
     * Uses a custom view rather than Toast.makeText, so the text goes into that layout's R.id.text
     * view; the toast is shown long and vertically centered.
     */
    public static void ShowMsg(Context c,String msg){
        LayoutInflater layoutInflater = (LayoutInflater) c.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View customView = layoutInflater.inflate(R.layout.toast_layout, null);
        TextView text = customView.findViewById(R.id.text);
        text.setText(msg);

        Toast toast = new Toast(c);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(customView);
        toast.show();
    }

    /**
     * Shows msg in a dialog whose copy icon puts the shown text on the clipboard as plain text,
     * confirms with a toast and closes, and whose close icon only closes.
     */
    public  static void CommentMsg(Context c,String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        LayoutInflater layoutInflater = (LayoutInflater) c.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.comentaries_dialog_layout, null);
        TextView tw_comment = customView.findViewById(R.id.tw_comment);
        ImageView iv_close = customView.findViewById(R.id.iv_close);
        ImageView iv_copy = customView.findViewById(R.id.iv_copy);
        tw_comment.setText(msg);

        builder.setView(customView);
        // The dialog is created before the click handlers are set because both lambdas capture it
        // in order to dismiss it.
        AlertDialog alertDialog = builder.create();

        iv_copy.setOnClickListener(v -> {
            String text = tw_comment.getText().toString();
            Log.v("CommentMsg","tw text = "+text);
            ClipboardManager clipboard = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Copied Text", text);
            // Without a clipboard service nothing is copied and the dialog stays open.
            if (clipboard != null) {
                clipboard.setPrimaryClip(clipData);
                ShowMsg(c, R.string.text_copied);
                alertDialog.dismiss();
            }
        });

        iv_close.setOnClickListener(view -> {
            alertDialog.dismiss();
        });
        alertDialog.show();
    }

    public static void ShowMsg(Context c,int res_text){
        Resources res = c.getResources();
        ShowMsg(c,res.getString(res_text));
    }

    /**
     * Shows msg in the alert_msg_layout view under the app's label as title, with one OK button
     * that only closes.
     */
    public static void ShowAlertMsg(Context c,String msg){
        int appnameres=c.getApplicationInfo().labelRes;
        String appname = c.getResources().getString(appnameres);

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        LayoutInflater layoutInflater = (LayoutInflater) c.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View customView = layoutInflater.inflate(R.layout.alert_msg_layout, null);
        TextView text = customView.findViewById(R.id.text);
        text.setText(msg);
        builder.setView(customView);
        builder.setTitle(appname);
        builder.setNegativeButton("OK",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The resolved string goes to ShowAlertMsg as the message body; the title is still the app
     * label.
     */
    public static void ShowAlertMsg(Context c,int titleresid){
        Resources resources = c.getResources();
        String title = resources.getString(titleresid);
        ShowAlertMsg(c,title);
    }

    /**
     * Shows a NumberPicker limited to minval through maxval and starting at currentval; min and
     * max are set before the value, so the value is checked against the new range.
     */
    public static void ShowNumbersAlert(Context c, int titleresid, int currentval
            , int minval, int maxval, final NumbersListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(titleresid);

        final NumberPicker np = new NumberPicker(c);
        np.setMinValue(minval);
        np.setMaxValue(maxval);
        np.setValue(currentval);
        builder.setView(np);
        // Only OK reports the picked number; cancelling calls nothing on the listener.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.numberSelect(np.getValue());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Receives the number chosen when OK is pressed.
     */
    public interface NumbersListener{
        void numberSelect(int val);
    }

    /**
     * Asks a question titled with the app label and reports OK as true and CANCEL as false;
     * qlistiner may be null, and closing the dialog another way, such as with back, reports
     * nothing.
     */
    public static void ShowAlertQuery(Context c,String query,final QueryListiner qlistiner){
        int appnameres=c.getApplicationInfo().labelRes;
        String appname = c.getResources().getString(appnameres);

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        LayoutInflater layoutInflater = (LayoutInflater) c.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View customView = layoutInflater.inflate(R.layout.alert_msg_layout, null);
        TextView text = customView.findViewById(R.id.text);
        text.setText(query);
        builder.setView(customView);
        builder.setTitle(appname);
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (qlistiner!=null)
                    qlistiner.queryAnswer(true);
            }
        });
        builder.setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (qlistiner!=null)
                    qlistiner.queryAnswer(false);
            }
        });
        builder.create().show();
    }

    /**
     * Resolves strres to the question text and delegates to the String version.
     */
    public static void ShowAlertQuery(Context c, int strres, final QueryListiner qlistiner){
        String msg = c.getString(strres);
        ShowAlertQuery(c, msg, qlistiner);
    }

    /**
     * Receives true for OK and false for CANCEL.
     */
    public interface QueryListiner{
        void queryAnswer(boolean yes);
    }
}
