/*
 * Shows the given book names in a full-height list. Tapping one passes its position and the
 * constructor's bookspart value to the listener, then closes the dialog.
 */
package rgv.project.bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import rgv.project.bible.R;

public class BookDialog extends Dialog {
    ArrayAdapter<String> adapter;
    BookSelectListener onBookSelectListener;
    int bookspart;
    Context context;
    public  interface BookSelectListener{
        public void BookSelect(int bookindex, int bookspart);
    }

    public BookDialog(Context context, BookSelectListener onBookSelectListener, String[] booknames, int bookspart) {
        super(context, R.style.FullHeightDialog_NoTitle);
        this.context=context;
        this.bookspart=bookspart;
        this.onBookSelectListener=onBookSelectListener;
        adapter=new ArrayAdapter<>(context,R.layout.bookdialoglistitem,R.id.bookname,booknames);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookdialoglayout);
        ListView lv=findViewById(R.id.lv);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is called without a null check, so one must be supplied. Position
                // is the index into the booknames array.
                onBookSelectListener.BookSelect(position,bookspart);
                dismiss();
            }
        });
    }

}
