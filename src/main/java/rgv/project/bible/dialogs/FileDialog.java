/*
 * Browses the device's storage in a full-height dialog and returns one or more chosen paths to a
 * SelectListener. Navigation goes through getFileList, which makes the folder path end in '/',
 * stores it in the dir field, shows it in the path view and refills the adapter from the static
 * GetFileList scan. The adapter keeps FileInfo entries, and their checked flags are the selection
 * state the ready button reads. The constructor picks one of three modes. In single-file mode a
 * tap returns at once; multiselect lets taps toggle checks that ready returns; directory selection
 * lists folders only, a long press checks one, and ready returns it or the current folder.
 */
package rgv.project.bible.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rgv.project.bible.R;
import rgv.project.bible.StorageUtils;

public class FileDialog extends Dialog {

    /**
     * One listing entry. dir is the folder it was found in, already ending in '/', so dir +
     * filename is its full path. zip marks names ending in '.zip' in any letter case, and such
     * entries get their own icon.
     */
    public static class FileInfo {
        String filename;
        String dir=null;
        boolean checked =false;
        boolean isfolder;
        boolean zip;
        private FileInfo(String filename, boolean isfolder, boolean zip){
            this.filename = filename;
            this.isfolder = isfolder;
            this.zip = zip;
        }

        private FileInfo(String filename, String dir, boolean isfolder, boolean zip){
            this(filename, isfolder, zip);
            this.dir = dir;
        }
    }

    public interface SelectListener{
        void select(ArrayList<String> files);
    }

    /**
     * multiselect lets taps toggle checks on files; directorySelect limits the listing to folders
     * and makes a long press the way to pick one.
     */
    private boolean multiselect, directorySelect;

    private lvArrayAdapter adapter = null;
    private SelectListener selectListener;
    /**
     * Current folder; after any getFileList call it ends with '/'.
     */
    private String dir;
    private TextView fd_Path;
    /**
     * Primary external storage path, read once when the class loads; the back button closes the
     * dialog when it reaches this folder.
     */
    private static String root = Environment.getExternalStorageDirectory().toString();
    /**
     * Extension filter such as '.ttf', or several joined by ';'. Null, empty or '*' shows every
     * file.
     */
    private String fext;
    /**
     * Root paths of the storage volumes, in StorageUtils order; filled when the instance is
     * created, before the constructor body runs.
     */
    private String[] cards = getCards();
    private int defaultIcon;
    /**
     * Row index that getView draws with transparent text; entering a folder resets it to -1.
     */
    private int selected = -1;

    public FileDialog(Context context, String dir, boolean multiselect, int defaulticon, String fext,
                      SelectListener selectListener){
        this(context, dir, multiselect, defaulticon, fext, false, selectListener);
    }
    public FileDialog(Context context, String dir,
                      String fext,
                      SelectListener selectListener){
        this(context, dir, false, -1, fext, selectListener);
    }

    public FileDialog(Context context, String dir,
                      boolean directorySelect,
                      SelectListener selectListener){
        this(context, dir, false, -1, null, directorySelect, selectListener);
    }

    /**
     * All other constructors end here. Only the dir, icon and filter values are settled here; the
     * listing itself is loaded in onCreate.
     */
    public FileDialog(Context context, String dir, boolean multiselect, int defaulticon, String fext,
                      boolean directorySelect,
                      SelectListener selectListener){
        super(context, R.style.FullHeightDialog_NoTitle);
        this.selectListener= selectListener;
        // A missing or one-character path such as '/' falls back to root.
        if (dir==null || dir.length()<2)
            this.dir = root;
        else
            this.dir = dir;
        this.multiselect = multiselect;
        // Non-positive icon ids, such as the -1 passed by the shorter constructors, select the TTF
        // file icon.
        if (defaulticon<=0)
            this.defaultIcon = R.mipmap.ttffile;
        else
            this.defaultIcon = defaulticon;
        this.fext = fext;
        this.directorySelect = directorySelect;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filedialog);
        // The adapter and the path view must exist before the first getFileList call at the end of
        // onCreate, because that call writes to both.
        adapter = new lvArrayAdapter(this);
        ListView lv = findViewById(R.id.lv);
        lv.setAdapter(adapter);
        if (directorySelect)
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,  int pos, long id) {
                if (adapter==null) return;

                FileInfo fi = adapter.getFileInfo(pos);
                // In multiselect mode a checked folder is unchecked on tap instead of opened;
                // otherwise a tap enters the folder.
                if (fi.isfolder){
                    if (multiselect && adapter.getChecked(pos))
                        adapter.setChecked(pos, false);
                    else{
                        selected = -1;
                        getFileList(fi.dir + fi.filename);
                    }
                } else{
                    // Files toggle their check in multiselect mode; in single mode the tap returns
                    // that one path and closes the dialog.
                    if (multiselect)
                        adapter.setChecked(pos, !adapter.getChecked(pos));
                    else{
                        ArrayList<String> list = new ArrayList<>();
                        list.add(fi.dir + fi.filename);
                        if (selectListener!=null)
                            selectListener.select(list);
                        dismiss();
                    }
                }
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View convertView, final int position, long id) {
                // Long press only acts when picking folders. Without multiselect every entry,
                // folders included, is unchecked first without a redraw, so at most one stays
                // checked. Returning true consumes the press, so no normal click follows.
                if (!directorySelect) return false;
                if (!multiselect){
                    adapter.checkAll(false, false, false);
                }
                adapter.setChecked(position, !adapter.getChecked(position));
                adapter.notifyDataSetChanged();
                return true;
            }
        });

        ImageButton backbtn = findViewById(R.id.btnback);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes up one level. At the storage root or a card's root this closes the dialog
                // instead.
                getFileList(dir, true);
            }
        });

        ImageButton cardbtn = findViewById(R.id.btncard);
        cardbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a single volume the button jumps straight to its root; with more, a list of
                // volume paths lets the user choose.
                if (cards.length<2) {
                    getFileList(cards[0]);
                    return;
                }
                Context context = getContext();
                new AlertDialog.Builder(context)
                        .setCancelable(true)
                        .setAdapter(new ArrayAdapter<>(context, R.layout.carditem, R.id.dir, cards),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getFileList(cards[which]);
                                    }
                        }).show();
            }
        });
        fd_Path = findViewById(R.id.etpath);
        fd_Path.setText(dir);
        getFileList(dir);

        initButtons();
    }


    @Override
    public void onStart(){
        super.onStart();

    }

    private void initButtons(){
        // The panel with the ready and check buttons is shown only when a choice has to be
        // confirmed. In directorySelect mode the check-all and uncheck-all buttons are hidden and
        // an info text appears instead.
        if (multiselect || directorySelect)
            findViewById(R.id.controls_panel).setVisibility(View.VISIBLE);

        Button readybtn = findViewById(R.id.btnready);
        readybtn.setOnClickListener(readybtnclick);
        if (directorySelect){
            readybtn.setText(R.string.select);

        }

        ImageButton checkallbtn = findViewById(R.id.btncheckall);
        checkallbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.checkAll(true);
            }
        });
        if (directorySelect)
            checkallbtn.setVisibility(View.GONE);

        ImageButton uncheckallbtn = findViewById(R.id.btnuncheckall);
        uncheckallbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.checkAll(false);
            }
        });
        if (directorySelect){
            uncheckallbtn.setVisibility(View.GONE);
            findViewById(R.id.tw_info).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Collects checked entries as dir + filename. Folders are included only in directorySelect
     * mode, and if nothing is checked there the current folder itself is returned. Example: dir
     * '/storage/emulated/0/Fonts/' with 'a.ttf' checked yields '/storage/emulated/0/Fonts/a.ttf'.
     * The dialog closes either way, but the listener is called only with a non-empty list.
     */
    private View.OnClickListener readybtnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!dir.endsWith("/"))
                dir += "/";
            ArrayList<String> files = new ArrayList<>();
            for (int i=0; i < adapter.getCount(); i++){
                if (adapter.getChecked(i)){
                    FileInfo fi = adapter.getFileInfo(i);
                    if (!fi.isfolder || directorySelect)
                        files.add(dir+fi.filename);
                }
            }
            if (files.size()==0 && directorySelect)
                files.add(dir);
            if (files.size()>0)
                selectListener.select(files);
            dismiss();
        }
    };

    /**
     * Turns StorageUtils' volume list into an array of their paths, keeping the same order.
     */
    private String[] getCards(){
        List<StorageUtils.StorageInfo> list = StorageUtils.getStorageList();
        String[] carr = new String[list.size()];
        for (int i=0; i<list.size(); i++){
            StorageUtils.StorageInfo si = list.get(i);
            carr[i] = si.path;
        }
        list.clear();
        return carr;
    }

    private void getFileList(String dir){
        getFileList(dir, false);
    }


    /**
     * Shows the folder dir, or with uplevel its parent. The trailing '/' is added first so the
     * root and card checks below and later concatenations all see the same form.
     */
    private void getFileList(String dir, boolean uplevel) {
        if (!dir.endsWith("/"))
            dir += "/";
        if (uplevel){
            // Example: root "/storage/emulated/0": "/storage/emulated/0/" closes the dialog, as
            // a card's root such as "/storage/AB12-CD34/" does. "/storage/emulated/0/Books/" moves
            // to "/storage/emulated/0/".
            if (dir.equals(root + "/") || Arrays.asList(cards).contains(dir.substring(0, dir.length() - 1))) {
                dismiss();
                return;
            }
            File f = new File(dir);
            f = f.getParentFile();
            // If the parent folder does not exist, the current listing stays as it is.
            if (!f.exists())
                return;
            dir = f.getAbsolutePath();
            if (!dir.endsWith("/"))
                dir += "/";
        }
        this.dir = dir;
        fd_Path.setText(dir);
        // clear empties both the ArrayAdapter's own string list and items. The names are then
        // added back so that getCount, which counts the string list, matches items.
        adapter.clear();
        GetFileList(this.dir, adapter.items, fext, directorySelect);
        for (FileInfo fi: adapter.items)
            adapter.add(fi.filename);

        adapter.notifyDataSetChanged();

    }

    /**
     * Returns the text after the last '/', or the whole string when there is none, since
     * lastIndexOf then gives -1 and the substring starts at 0.
     */
    public static String extractFileName(String path){
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Returns the text before the last '/'; the path must contain one, as substring(0, -1) throws.
     */
    public static String extractFilePath(String path){
        return path.substring(0, path.lastIndexOf("/"));
    }

    /**
     * Lists one folder without recursion and sorts the result.
     */
    private static void GetFileList(String dir, ArrayList<FileInfo> fls, String fext, boolean directoriesonly){
        GetFileList(dir, fls, false, directoriesonly, fext, true);
    }

    /**
     * Splits fext on ';' and checks whether the lowercased name ends with any part. The parts are
     * not lowercased, so '.ttf' matches 'Font.TTF' but '.TTF' matches nothing.
     */
    private static boolean extFilter(String filename, String fext){
        if (fext==null || fext.length()<1 || fext.equals("*"))
             return true;
        String[] fexts = fext.split(";");
        String fn = filename.toLowerCase();
        for (int i = 0; i < fexts.length; i++) {
            if (fn.endsWith(fexts[i]))
                return true;
        }
        return false;
    }

    /**
     * Appends entries to fls. With recursive, subfolders are descended into and their files added
     * with their own dir, but the folders themselves are not listed, and only the top call sorts.
     * With directoriesonly, files are skipped entirely.
     */
    private static void GetFileList(String dir, ArrayList<FileInfo> fls, boolean recursive,
                                            boolean directoriesonly, String fext, boolean sort)
    {
        if (!dir.endsWith("/"))
            dir += "/";
        File directory = new File(dir);
        // get all the files from a directory
        if(directory.exists() & directory.isDirectory()) {
            File[] fList = directory.listFiles();
            // listFiles returns null for a folder that cannot be read; both that case and an empty
            // folder leave fls unchanged.
            if (fList==null || fList.length==0) return;
            for (File file : fList) {
                Log.v("FILEDIALOG", "file name = "+file.getName()+"/n");
                String filename = file.getName();
                if (file.isDirectory()) {
                    if (recursive)
                        GetFileList(dir + filename, fls, recursive, directoriesonly, fext, false);
                    else
                        fls.add(new FileInfo(filename, dir, true, false));
                } else if (!directoriesonly) {
                    if (extFilter(filename,fext))
                        fls.add(new FileInfo(filename, dir, false, filename.toLowerCase()
                                .endsWith(".zip")));
                }
            }
            if (sort) {
                // Folders come before files, and each group is ordered by name ignoring case:
                // folders 'Docs' and 'b' with file 'A.zip' sort as 'b', 'Docs', 'A.zip'.
                Collections.sort(fls, new Comparator<FileInfo>() {
                    @Override
                    public int compare(FileInfo s1, FileInfo s2) {
                        if (s1.isfolder == s2.isfolder)
                            return s1.filename.compareToIgnoreCase(s2.filename);
                        if (s1.isfolder)
                            return -1;
                        return 1;
                    }
                });
            }
        }
    }

    /**
     * Keeps the FileInfo list beside the ArrayAdapter's own string list. The two must stay the
     * same length, which getFileList ensures, and getItem and getView read from items.
     */
    public class lvArrayAdapter extends ArrayAdapter<String> {
        private final FileDialog dialog;
        private final ArrayList<FileInfo> items ;

        class ViewHolder {
            private CheckedTextView textView;
            private ImageView imageView;
        }

        private lvArrayAdapter(FileDialog dialog) {
            super(dialog.getContext(), R.layout.fd_item, R.id.filename);
            this.dialog = dialog;
            this.items = new ArrayList<>();
        }

        @Override
        public void clear() {
            super.clear();
            items.clear();
        }

        @Override
        public String getItem(int position){
            return  items.get(position).filename;
        }

        private FileInfo getFileInfo(int position){
            return  items.get(position);
        }

        /**
         * Out-of-range positions read as unchecked, and setChecked ignores them.
         */
        private boolean getChecked(int position){
            if (position >= 0 && position < items.size()) {
                return items.get(position).checked;
            }
            return  false;
        }

        private void setChecked(int position, boolean checked){
            if (position>=0 && position < items.size()){
                items.get(position).checked = checked;
            }
        }

        /**
         * The one-argument form, used by the check-all and uncheck-all buttons, leaves folders
         * alone and redraws the list.
         */
        private void checkAll(boolean checked) {
            checkAll(checked,true,true);

        }
        private void checkAll(boolean checked, boolean skipfolders, boolean isnotify) {
            for (FileInfo fi: items) {
                if (!skipfolders || !fi.isfolder)
                    fi.checked = checked;
            }
            if (isnotify)
                notifyDataSetChanged();
        }

        /**
         * Exact string match; getView uses it to give volume roots the card icon.
         */
        private boolean arrContain(String[] arr, String s){
            if (arr.length==0) return false;
            for (String aStr : arr) {
                if (aStr.equals(s))
                    return true;
            }
            return false;
        }

        /**
         * Rows are reused through a ViewHolder kept in the view's tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View rowView = convertView;
            if (rowView==null) {
                LayoutInflater inflater = dialog.getLayoutInflater();
                rowView = inflater.inflate(R.layout.fd_item, null, true);
                viewHolder = new ViewHolder();
                viewHolder.textView = rowView.findViewById(R.id.filename);
                viewHolder.imageView = rowView.findViewById(R.id.icon);
                rowView.setTag(viewHolder);
            }
            else
                viewHolder = (ViewHolder) rowView.getTag();


            FileInfo fi = items.get(position);
            viewHolder.textView.setText(fi.filename);
            viewHolder.textView.setChecked(fi.checked);
            if (fi.isfolder) {
                // Card paths have no trailing '/', so dir + filename of a volume root's folder
                // entry, for example '/storage/' + 'AB12-CD34', matches a card path exactly.
                if (arrContain(cards, dir+fi.filename))
                    viewHolder.imageView.setImageResource(R.mipmap.card);
                else
                    viewHolder.imageView.setImageResource(R.mipmap.folder);
            }
            else
                if (fi.zip)
                    viewHolder.imageView.setImageResource(R.mipmap.zip);
                else
                    viewHolder.imageView.setImageResource(defaultIcon);

            if (selected==position)
                viewHolder.textView.setTextColor(Color.TRANSPARENT);
            else
                viewHolder.textView.setTextColor(dialog.getContext().getResources().getColor(R.color.filedialog_itemcolor));

            return rowView;
        }

    }

}
