/*
 * Builds a list of the current chapter's given verse as it reads in each module that has a related
 * book, one row per module with its name and the verse text. The constructor does all the loading.
 * It takes the bookmarks returned by findBooksHavingSameUID and resolves each one's module, part
 * and book by index. When the current chapter lies in that book's range, it loads the verse text
 * from the chapter file and adds an item. getView only binds stored items to recycled rows.
 */
package rgv.project.bible.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import rgv.project.bible.Biblioteka;
import rgv.project.bible.Book;
import rgv.project.bible.BookLoadHelper;
import rgv.project.bible.BookMark;
import rgv.project.bible.BooksPart;
import rgv.project.bible.R;

public class ModulesVerseAdapter extends ArrayAdapter<ModulesVerseAdapter.ModulesVerseItem> {

	Context context;
	
	 /**
	  * Loading runs synchronously here. The adapter stays empty when base reports emptyCurrent or
	  * no bookmarks come back.
	  */
	 public ModulesVerseAdapter(Context context, Biblioteka base,int verse) {

        super(context, R.layout.find_item);
		this.context=context;

		if (base.emptyCurrent()) return;

		ArrayList<BookMark> bookmarks = base.findBooksHavingSameUID();

		if (bookmarks.size()==0) return;

		for (BookMark bookMark : bookmarks) {
			rgv.project.bible.Module module = base.modules.get(bookMark.moduleIndex);
			BooksPart booksPart = module.booksParts.get(bookMark.partIndex);
			Book book = booksPart.books.get(bookMark.bookIndex);

			int chapter = base.currentChapter;
			// Both bounds are inclusive. For current chapter 5, a book spanning chapters 1 to 3
			// adds no row, while one spanning 5 to 10 does.
			if (chapter>= book.chapterStart && chapter<=book.chapterEnd) {

				// The path is the module path, then the book folder, then "ch" plus the chapter
				// number and ".txt". For example, chapter 3 gives <modulePath>/<folder>/ch3.txt.
				String filename = module.path + "/" + book.folder + "/ch" + chapter + ".txt";

				String vtext = BookLoadHelper.loadVerseText(context, verse, filename, module.path);
				add(new ModulesVerseItem(module.name, vtext, bookMark));

			}
		}
    }
	
	/**
	 * Keeps the display strings plus only the module, book and part indices copied from the source
	 * bookmark.
	 */
	public class ModulesVerseItem extends BookMark {
		
		String moduleName;
		String verseText;
					
		ModulesVerseItem(String name,String verse, BookMark bookMark) {
			this.moduleName=name;
			this.verseText=verse;
			moduleIndex =bookMark.moduleIndex;
			bookIndex =bookMark.bookIndex;
			partIndex = bookMark.partIndex;

		}
	}

    private class ViewHolder {
        TextView moduleName;
        TextView verseText;
        ImageView img;
    } 
 
    public View getView(int position, View convertView, ViewGroup parent) {
        View view= convertView;
        // Font size 16sp, normal typeface and the book icon are applied only when a row is
        // inflated; recycled rows already carry them.
        if(view == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.find_item, null);
 
            final ViewHolder holder = new ViewHolder();
            holder.img = view.findViewById(R.id.imageView1);
            holder.moduleName = view.findViewById(R.id.bookname);
            holder.verseText = view.findViewById(R.id.Verse);
            holder.moduleName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.moduleName.setTypeface(null, Typeface.NORMAL);
            holder.img.setImageResource(R.mipmap.book);
            view.setTag(holder);
        }
 
        ViewHolder holder =(ViewHolder)view.getTag();
		ModulesVerseItem bookmark = getItem(position);
        holder.moduleName.setText(bookmark.moduleName);
        // String.valueOf makes a null verse text display as the text "null" instead of throwing.
        holder.verseText.setText(String.valueOf(bookmark.verseText));
 
        return view;
    }

}
