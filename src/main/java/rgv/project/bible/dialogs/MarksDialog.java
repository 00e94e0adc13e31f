/*
 * Lists the verses the user has marked, through MarkListAdapter, in the same full-height layout
 * the history dialog uses. A tap hands the BaseMarks.Mark to the listener and closes the dialog. A
 * long press deletes one mark after confirmation, and the bottom button clears all marks after
 * confirmation. Each deletion opens a fresh BaseMarks, changes the store, resets it and updates
 * the adapter. The public changed flag tells the caller whether marks were removed.
 */
package rgv.project.bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import rgv.project.bible.MessageHelper;
import rgv.project.bible.R;
import rgv.project.bible.adapters.MarkListAdapter;
import rgv.project.bible.base.BaseMarks;

public class MarksDialog extends Dialog {

    Context context;
    /**
     * Set true after any successful delete or clear. Set false when a tap selects a mark.
     */
    public boolean changed=false;
    MarkListAdapter adapter;
    private OnMarkSelectListener listener;

    public interface OnMarkSelectListener {
        void markSelect(BaseMarks.Mark mark);
    }

    public MarksDialog(Context context, OnMarkSelectListener listener)
    {
        super(context,R.style.FullHeightDialog_Title);
        this.context=context;
        setTitle(R.string.markverses);
        this.listener=listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarksdialoglayout);
        findViewById(R.id.back_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        Button removebtn=findViewById(R.id.deletebtn);
        // Removes any compound drawables from the shared button so that only its text shows.
        removebtn.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        removebtn.setText(R.string.mark_remove_button);
        removebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty list the clear-all question is never shown.
                if(adapter.getCount()==0) return;
                MessageHelper.ShowAlertQuery(
                        context,
                        R.string.marks_sure_delete,
                        new MessageHelper.QueryListiner() {
                            @Override
                            public void queryAnswer(boolean answer) {
                                if(!answer) return;
                                BaseMarks basemarks = new BaseMarks(context);
                                basemarks.clear();
                                basemarks.reset();
                                adapter.clear();
                                changed = true;
                            }
                        }
                );
            }
        });

        ((TextView)findViewById(R.id.info_tv)).setText(R.string.mark_use_long_tab);

        ListView list=findViewById(R.id.listview);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(listener!=null)
                {
                    // A selection clears the flag, so after a tap the caller sees changed as false
                    // even if marks were deleted earlier in this dialog.
                    changed=false;
                    BaseMarks.Mark mark = adapter.getItem(i);
                    listener.markSelect(mark);
                    dismiss();
                }
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                MessageHelper.ShowAlertQuery(
                        context,
                        R.string.mark_sure_delete,
                        new MessageHelper.QueryListiner() {
                            @Override
                            public void queryAnswer(boolean answer) {
                                if(!answer) return;
                                BaseMarks basemarks=new BaseMarks(context);
                                // The row is removed and changed is set only when the store
                                // reports success; reset runs either way.
                                if(basemarks.DeleteMark(adapter.getItem(i).id))
                                {
                                    adapter.delete(i);
                                    changed=true;
                                }
                                basemarks.reset();
                            }
                        }
                );
                return true;
            }
        });
        // MarkListAdapter is built from the context alone; no list of marks is passed in here.
        adapter=new MarkListAdapter(context);
        list.setAdapter(adapter);
    }
}
