/*
 * Shows a list of cross-reference bookmarks in a dialog and hands the tapped one to a callback.
 * The caller passes the list and the OnScriptSelect listener to the constructor, and onCreate
 * builds a CrossrefAdapter over that list. A tap closes the dialog and then reports the item; with
 * a null listener a tap only closes it.
 */
package rgv.project.bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import rgv.project.bible.R;
import rgv.project.bible.adapters.CrossrefAdapter;

public class CrossrefDialog extends Dialog {

    private Context context;
    private OnScriptSelect listener;
    private ArrayList<CrossrefAdapter.BookMark> blist;
    private CrossrefAdapter adapter;


    public CrossrefDialog(Context context, ArrayList<CrossrefAdapter.BookMark> blist,
                                OnScriptSelect listener) {
        super(context);
        this.context =context;
        this.blist = blist;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modulesverse_dialog_layout);
        ListView lv = findViewById(R.id.lv);
        // The adapter is built here, once the view exists, and the click handler reads the tapped
        // bookmark back through it by position.
        adapter = new CrossrefAdapter(context, blist);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                dismiss();
                if (listener != null) {
                    listener.scriptSelect(adapter.getItem(pos));
                }
            }
        });

    }

    public interface OnScriptSelect {
        void scriptSelect(CrossrefAdapter.BookMark verse);
    }

}
