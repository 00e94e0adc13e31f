/*
 * Shows, for the verse at currentVerse, a list that ModulesVerseAdapter builds from the
 * Biblioteka, and hands the tapped item to the OnModuleSelect listener. If the Biblioteka has
 * nothing current, the dialog stays open and empty. If the adapter has no rows, the dialog closes
 * itself after a short delay.
 */
package rgv.project.bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import rgv.project.bible.Biblioteka;
import rgv.project.bible.R;
import rgv.project.bible.adapters.ModulesVerseAdapter;

public class ModulesVerseDialog extends Dialog {
    private Context context;
    private Biblioteka biblioteka;
    private ModulesVerseAdapter adapter;
    private int currentVerse;
    OnModuleSelect listener;

    public interface OnModuleSelect {
        public void moduleSelect(ModulesVerseAdapter.ModulesVerseItem item);
    }


    public ModulesVerseDialog(Context context, Biblioteka biblioteka, int currentVerse, OnModuleSelect listener) {
        super(context);
        this.context=context;
        this.biblioteka=biblioteka;
        this.currentVerse=currentVerse;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modulesverse_dialog_layout);
        ListView lv=findViewById(R.id.lv);

        // Returns before any adapter is made, so the list stays empty and has no click handling.
        if(biblioteka.emptyCurrent()) return;
        adapter=new ModulesVerseAdapter(context,biblioteka,currentVerse);

        if(adapter.getCount()==0) {
            // The dismiss is posted to run 100 ms later, not called inside onCreate, so the dialog
            // closes just after it appears.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            },100);
            return;
        }

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dialog is dismissed before the listener runs, so the listener acts after it
                // has closed; the item is still read from the adapter field.
                dismiss();
                if(listener!=null) {
                    listener.moduleSelect(adapter.getItem(i));
                }
            }
        });
    }
}
