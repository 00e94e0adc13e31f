/*
 * Lists stored bookmarks loaded through BaseBookMark. A tap returns the chosen one to the listener
 * and closes the dialog, and a long press deletes one after confirmation. The delete button
 * removes bookmarks older than one, six or twelve months, or all of them. Each change to the store
 * goes through a new BaseBookMark that is reset when done, and the adapter is then updated to
 * match.
 */
package rgv.project.bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Calendar;

import rgv.project.bible.MessageHelper;
import rgv.project.bible.R;
import rgv.project.bible.adapters.BookMarksAdapter;
import rgv.project.bible.base.BaseBookMark;

public class BookMarksDialog extends Dialog{
    BookMarksAdapter adapter;
    Context context;
    private OnBookMarkSelectListener listener;
    public interface OnBookMarkSelectListener{
        public void bookmarkSelect(BaseBookMark.BookMark bm);
    }
    public BookMarksDialog(Context context, OnBookMarkSelectListener listener) {
        super(context, R.style.FullHeightDialog_Title);
        this.context=context;
        this.listener=listener;
        this.setTitle(R.string.bookmarks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmarksdialoglayout);
        adapter=new BookMarksAdapter(context, BaseBookMark.getBookMarks(context));
        ListView listView=findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                MessageHelper.ShowAlertQuery(context, R.string.bookmark_sure_delete, new MessageHelper.QueryListiner() {
                    @Override
                    public void queryAnswer(boolean confirmed) {
                        // The bookmark leaves the list only when the store reports it deleted, so
                        // a failed delete leaves both unchanged.
                        if(!confirmed) return;
                        BaseBookMark bbm=new BaseBookMark(context);

                        long rid=adapter.getBookMark(i).id;
                        if(bbm.DeleteBookMark(rid)){
                            adapter.delete(i);
                        }
                        bbm.reset();
                    }
                });
                // Returning true consumes the long press, so the normal item click does not fire
                // as well.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Without a listener a tap does nothing and the dialog stays open.
                if(listener!=null) {
                    listener.bookmarkSelect(adapter.getBookMark(i));
                    dismiss();
                }
            }
        });
        findViewById(R.id.back_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        findViewById(R.id.deletebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.delete_button))
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int n) {
                                dialog.cancel();
                            }
                        }).setCancelable(true).setItems(R.array.delete_items_names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int delmonths;
                                // Menu indexes 0, 1 and 2 mean 1, 6 and 12 months. Any other index
                                // gives 0, which deletebookmarks treats as delete all.
                                switch (which) {
                                    case 0:delmonths=1;break;
                                    case 1:delmonths=6;break;
                                    case 2:delmonths=12;break;
                                    default:
                                        delmonths=0;break;
                                }
                                deletebookmarks(delmonths);
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }
    private void deletebookmarks(int delmonths){
        // Deleting everything asks for one more confirmation; the age-based delete runs straight
        // away.
        if(delmonths<=0)
        {
            MessageHelper.ShowAlertQuery(context,R.string.bookmarks_sure_delete, new MessageHelper.QueryListiner() {
                @Override
                public void queryAnswer(boolean confirmed) {
                    if(confirmed){
                        BaseBookMark bbm=new BaseBookMark(context);
                        bbm.clear();
                        bbm.reset();
                        // After clearing everything, the adapter is emptied directly with no
                        // reload.
                        adapter.clear();
                    }
                }
            });
        }
        else
        {
            // The cutoff is the current time minus the chosen number of calendar months, in
            // milliseconds; rows whose fdate is below it are removed.
            Calendar cal=Calendar.getInstance();
            cal.add(Calendar.MONTH, -delmonths);
            long mdt=cal.getTimeInMillis();
            BaseBookMark bbm=new BaseBookMark(context);
            bbm.delete("fdate < "+mdt);
            bbm.reset();
            adapter.clear();
            // After the age-based delete, the list is rebuilt from the store with a new adapter,
            // so it shows exactly the rows that remain.
            adapter=new BookMarksAdapter(context, BaseBookMark.getBookMarks(context));
            ListView listView=findViewById(R.id.listview);
            listView.setAdapter(adapter);
        }
    }
}
