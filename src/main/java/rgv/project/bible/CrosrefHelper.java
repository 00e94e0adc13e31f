/*
 * Loads a chapter's cross-reference file and turns one verse's line into bookmarks for a dialog.
 * load fills the shared public list with one line per verse for the current module, book and
 * chapter. parse then reads line verse-1 of that list, splits it into book, chapter and verse
 * ranges, builds CrossrefAdapter.BookMark objects and fills their verse text from each target
 * chapter file. showCrossref runs parse and opens a CrossrefDialog only when at least one bookmark
 * results. load must run for the current chapter before parse, since parse reads only what the
 * list already holds.
 */
package rgv.project.bible;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import rgv.project.bible.adapters.CrossrefAdapter;
import rgv.project.bible.dialogs.CrossrefDialog;

public class CrosrefHelper {
    /**
     * Raw lines of the loaded cross-reference file, where line i belongs to verse i+1; empty until
     * load reads something.
     */
    public ArrayList<String> list;

    public CrosrefHelper(){
        list = new ArrayList<String>();
    }

    public void load(Context c,Biblioteka biblioteka){
        // Clearing first means that an empty current selection, a module without cross-references
        // or a file that cannot be opened each leave the list empty, so parse then returns
        // nothing.
        list.clear();
        if (biblioteka.emptyCurrent())
            return;
        if (!biblioteka.currentModule.itHasCrossreferences)
            return;
        InputStream isr = null;
        InputStreamReader reader;
        // Example: module path m, book folder gen and chapter 3 give m/gen/pm3.txt.
        String path = biblioteka.currentModule.path+"/"+biblioteka.currentBook.folder+"/pm"+biblioteka.currentChapter+".txt";
        // A module path that holds a slash is read from the file system; otherwise the same
        // relative path is opened from the app's assets.
        if (biblioteka.currentModule.path.contains("/"))
            try {
                isr = new BufferedInputStream(new FileInputStream(path));
            } catch (IOException e) {
                return;
            }
        else
            try {
                isr = c.getAssets().open(path);
            } catch (Exception e) {
                return;
            }
        try {
            reader = new InputStreamReader(isr,"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        BufferedReader buffreader = new BufferedReader(reader);
        String line;
        try {
            // Each line is kept as is; a read error stops reading but keeps the lines read so far.
            while ((line = buffreader.readLine()) != null)
                list.add(line);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Close errors are ignored because the list is already filled.
        try {
            reader.close();
            isr.close();
        } catch (Exception e) {
        }
    }

    /**
     * Parses a decimal number and gives 0 for text that is not one, such as "3a".
     */
    private int strtoint(String val){
        int res = 0;
        try{
            res = Integer.parseInt(val);
        }catch (Exception e){
            res = 0;
        }
        return res;
    }

    /**
     * verse is 1-based; an empty list or a verse past the end of the loaded list gives an empty
     * result.
     */
    public ArrayList<CrossrefAdapter.BookMark> parse(Context c,Biblioteka biblioteka, int verse){
        ArrayList<CrossrefAdapter.BookMark> res = new ArrayList<CrossrefAdapter.BookMark>();
        if (list.size()==0)
            return res;
        if (verse-1>=list.size())
            return res;
        String val = list.get(verse-1);
        // Drops the text up to and including the first dot; a line without a dot is kept whole,
        // since indexOf gives -1 and -1+1 is 0.
        val = val.substring(val.indexOf(".")+1);
        // Example: "5. gen 1:1-3;psa 2" splits into " gen 1:1-3" and "psa 2".
        String[] comps = val.split(";");
        String bookfolder = "";
        String chapter;
        String vers;
        String lastVers;
        CrossrefAdapter.BookMark lastBookmark = null;
        String[] chapterL;
        for (String scr:comps){
            val = scr.trim();
            // Pieces shorter than two characters after trimming, such as the empty piece after a
            // trailing semicolon, are skipped.
            if (val.length()<2)
                continue;
            // Text before the first space is the book folder; an entry with no space keeps the
            // folder of the previous entry, so "gen 1:1;2:4" puts both references in gen.
            if (val.contains(" ")){
                bookfolder = val.substring(0,val.indexOf(" "));
                val = val.substring(val.indexOf(" ")+1);
            }
            // A reference with no colon names a whole chapter and opens at its first verse, so
            // "psa 2" reads as "psa 2:1".
            if (!val.contains(":"))
                val += ":1";
            // "1:1-3" leaves chapter "1" and verse part "1-3".
            chapter = val.substring(0,val.indexOf(":"));
            val = val.substring(val.indexOf(":")+1);
            chapterL = val.split(",");
            for (String chl:chapterL){
                val = chl;
                // A range "1-3" gives first verse 1 and last verse 3; a single verse "6" is both
                // first and last. Parts that are not numbers become 0 through strtoint.
                if (val.contains("-")){
                    vers = val.substring(0,val.indexOf("-"));
                    lastVers = val.substring(val.indexOf("-")+1);
                    val = vers;
                }else
                    lastVers = val;
                int iVers = strtoint(val);
                int iLastVers = strtoint(lastVers);
                // A verse right after the previous bookmark's last verse, in the same book and
                // chapter, extends that bookmark. Example: "1:2,3,5" gives 2-3 and 5.
                if (lastBookmark==null || iVers!=lastBookmark.verseLast+1 ||
                        !bookfolder.equals(lastBookmark.bookfolder) || strtoint(chapter)!=lastBookmark.chapter){
                    CrossrefAdapter.BookMark bm = new CrossrefAdapter.BookMark(c,biblioteka,bookfolder,chapter,iVers,iLastVers);
                    lastBookmark = bm;
                    res.add(bm);
                }else{
                    lastBookmark.verseLast = iLastVers;
                }
            }
            // Fills each collected bookmark's text from the file chN.txt of its chapter under the
            // current module path, reading verses verse through verseLast.
            for (CrossrefAdapter.BookMark bookMark:res){
                String filename = biblioteka.currentModule.path+"/"+bookMark.bookfolder+"/ch"+bookMark.chapter+".txt";
                String txt = BookLoadHelper.loadVerseText(c, bookMark.verse, bookMark.verseLast, filename, biblioteka.currentModule.path);
                bookMark.text = txt;
            }
        }
        return res;
    }

    /**
     * Returns without a dialog when parse finds no references; onScriptSelect is handed to the
     * dialog unchanged.
     */
    public void showCrossref(Context c, Biblioteka biblioteka, int verse, CrossrefDialog.OnScriptSelect onScriptSelect){
        ArrayList<CrossrefAdapter.BookMark> bmarks = parse(c,biblioteka,verse);
        if (bmarks.size()==0)
            return;
        CrossrefDialog d = new CrossrefDialog(c,bmarks,onScriptSelect);
        d.show();
    }

}
