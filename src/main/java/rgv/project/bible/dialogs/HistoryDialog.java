/*
 * Shows the stored reading history as a full-height list, and lets the user jump to an entry,
 * delete one entry with a long press, or prune entries by age. The list comes from
 * BaseHist.getBookMarks through HistBMAdapter. Each delete opens a fresh BaseHist, changes the
 * store, calls reset on it and then updates the adapter, so the screen matches the store. A tap
 * hands the chosen BaseHist.BookMark to the listener given to the constructor and closes the
 * dialog.
 */
package rgv.project.bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import rgv.project.bible.MessageHelper;
import rgv.project.bible.R;
import rgv.project.bible.adapters.HistBMAdapter;
import rgv.project.bible.base.BaseHist;

public class HistoryDialog extends Dialog {

    Context context;
    HistBMAdapter adapter;
    /**
     * May be null; then tapping a row does nothing and the dialog stays open.
     */
    private OnBookMarkSelectListener listener;

    public interface OnBookMarkSelectListener {
        void bookmarkSelect(BaseHist.BookMark bookMark);
    }

    public HistoryDialog(Context context, OnBookMarkSelectListener listener)
    {
        super(context, R.style.FullHeightDialog_Title);
        this.context=context;
        this.listener=listener;
        setTitle(R.string.history_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarksdialoglayout);
        // The adapter is filled once from the history read here. Single deletes patch it in place,
        // and only the age-based prune in deletehistory rebuilds it.
        adapter =new HistBMAdapter(context,BaseHist.getBookMarks(context));
        ListView list=findViewById(R.id.listview);
        list.setAdapter(adapter);

        ((ListView)findViewById(R.id.listview)).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Nothing is deleted until the user answers the query. i is final so that the
                // answer callback can find the same row.
                MessageHelper.ShowAlertQuery(
                        context,
                        R.string.bookmark_sure_delete,
                        new MessageHelper.QueryListiner() {
                            @Override
                            public void queryAnswer(boolean answer) {
                                if(!answer) return;
                                BaseHist basehist=new BaseHist(context);
                                // The row leaves the adapter only when the store reports success,
                                // so a failed delete leaves the list as it was; reset runs either
                                // way.
                                if(basehist.DeleteBookMark(adapter.getBookMark(i).id))
                                {
                                    adapter.delete(i);
                                }
                                basehist.reset();
                            }
                        }
                );
                return true;
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(listener!=null)
                {
                    BaseHist.BookMark bookMark = adapter.getBookMark(i);
                    listener.bookmarkSelect(bookMark);
                    dismiss();
                }
            }
        });

        findViewById(R.id.back_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        ((TextView)findViewById(R.id.info_tv)).setText(R.string.mark_use_long_tab);
        Button removebtn=findViewById(R.id.deletebtn);
        removebtn.setText(R.string.history_remove_button);
        removebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu lists R.array.delete_items_names and maps the picked position to an age
                // in months below; Cancel only closes the menu.
                new AlertDialog.Builder(context)
                        .setTitle(context.getResources().getString(R.string.delete_button))
                        .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        })
                        .setCancelable(true)        .setItems(R.array.delete_items_names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // age in months; 0 means clear all history
                        int howold;
                        // Example: position 1 gives howold 6, which removes entries older than six
                        // months. Any position past 2 falls to 0, which clears everything after a
                        // further confirmation.
                        switch (item){
                            case 0:
                                howold=1;
                                break;
                            case 1:
                                howold=6;
                                break;
                            case 2:
                                howold=12;
                                break;
                            default:
                                howold=0;
                                break;
                        }
                        deletehistory(howold);
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }

    private String timetostr(Time time)
    {
        String str=time.toString();
        return str.substring(0,4)+"."+str.substring(4,6)+"."+str.substring(6,8);
    }

    /**
     * An age of 0 or less asks for confirmation and then clears the whole history. A positive age
     * deletes right away, with no question.
     */
    private void deletehistory(int howold)
    {
        if(howold<=0){
            MessageHelper.ShowAlertQuery(
                    context,
                    R.string.history_sure_delete,
                    new MessageHelper.QueryListiner() {
                        @Override
                        public void queryAnswer(boolean answer) {
                            if(!answer) return;
                            BaseHist basehist=new BaseHist(context);
                            basehist.clear();
                            basehist.reset();
                            adapter.clear();
                        }
                    }
            );
        }else{
            // The cutoff is now minus howold calendar months, in epoch milliseconds; rows whose
            // fdate is below it are deleted.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -howold);
            long fromdate = calendar.getTimeInMillis();
            BaseHist hist=new BaseHist(context);
            hist.delete("fdate < "+fromdate);
            hist.reset();
            // Only part of the history may be gone, so the adapter is rebuilt from the store and
            // attached to the list again instead of being patched row by row.
            adapter.clear();
            adapter = new HistBMAdapter(context, BaseHist.getBookMarks(context));
            ((ListView)findViewById(R.id.listview)).setAdapter(adapter);
        }
    }
}
