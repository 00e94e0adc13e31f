/*
 * Lists the installed text modules from a ModuleList and manages them. A tap reports the module id
 * and the list to the listener and closes the dialog, and a long press toggles a single selection.
 * Adding lets the user pick a books.json or a .zip through FileDialog and unpacks archives into
 * the app's external files directory. It then loads the module from JSON and stores the module,
 * its parts and its books through BaseModules, BaseParts and BaseBooks, in that order, since parts
 * and books need ids made earlier. Deleting acts on the long-pressed row. Adapter rows and
 * modulelist share positions, and both the add and delete paths keep them aligned.
 */
package rgv.project.bible.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rgv.project.bible.Book;
import rgv.project.bible.BooksPart;
import rgv.project.bible.MessageHelper;
import rgv.project.bible.ModuleList;
import rgv.project.bible.R;
import rgv.project.bible.adapters.ModuleSelectAdapter;
import rgv.project.bible.adapters.ModuleSelectAdapterItem;
import rgv.project.bible.base.BaseBookMark;
import rgv.project.bible.base.BaseBooks;
import rgv.project.bible.base.BaseHist;
import rgv.project.bible.base.BaseMarks;
import rgv.project.bible.base.BaseModules;
import rgv.project.bible.base.BaseNotes;
import rgv.project.bible.base.BaseParts;

public class ModuleSelectDialog extends Dialog {
    /**
     * Shared with the caller. Modules added or deleted here are added to or removed from this same
     * list, and it is passed back on selection.
     */
    ModuleList modulelist;
    Context context;
    ModuleSelectAdapter adapter;
    ModuleSelectListener listener;
    public interface ModuleSelectListener{
        void OnModuleSelect(long modules_id, ModuleList list);
    }

    public ModuleSelectDialog(Context context, ModuleList list, ModuleSelectListener listener) {
        super(context,R.style.FullHeightDialog_Title);
        this.modulelist =list;
        this.context=context;
        this.listener=listener;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_dialog);
        // Rows are built in modulelist order, so adapter position i matches modulelist.get(i).
        List<ModuleSelectAdapterItem> mlist=new ArrayList<>();
        for(rgv.project.bible.Module module: modulelist){
            ModuleSelectAdapterItem item=new ModuleSelectAdapterItem(
                    module.id,
                    module.name,
                    module.description);
            mlist.add(item);
        }
        ListView lv = findViewById(R.id.lv);
        adapter=new ModuleSelectAdapter(context);
        adapter.addAll(mlist);
        lv.setAdapter(adapter);
        adapter.setListView(lv);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Pressing the selected row again clears the selection through unCheckAll(null).
                // Any other row becomes the selection that the delete button uses.
                if(adapter.getSelected()==i)
                    adapter.unCheckAll(null);
                else
                    adapter.setSelected(i);
                return true;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(listener!=null){
                    ModuleSelectAdapterItem item = adapter.getItem(i);
                    listener.OnModuleSelect(item.id,modulelist);
                }
                // The dialog closes on every tap, even when no listener is set.
                dismiss();
            }
        });
        findViewById(R.id.addmodule_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a books.json file or a .zip archive can be picked. The callback gets the
                // chosen paths and uses only the first.
                FileDialog dialog=new FileDialog(
                        context,
                        null,
                        false,
                        R.mipmap.book,
                        "books.json;.zip",
                        new FileDialog.SelectListener() {
                            @Override
                            public void select(ArrayList<String> paths) {
                                if (paths.size() < 1) return;
                                String path = paths.get(0);
                                // A zip is unpacked under the external files directory, and path
                                // becomes the directory it reports; a failed extract ends the add
                                // with no message. Otherwise the folder holding books.json is
                                // used. Both branches end the path with a slash before
                                // loadFromJson.
                                if(path.toLowerCase().endsWith(".zip")){
                                    File cachepath = context.getExternalFilesDir(null);
                                    if(!cachepath.exists()) cachepath.mkdirs();
                                    String extractpath = cachepath.getAbsolutePath();
                                    if(!extractpath.endsWith("/")) extractpath+= "/";
                                    ZipHelper.ZipResoult resoult = ZipHelper.extract(path, extractpath);
                                    if(!resoult.resoult) return;
                                    path=resoult.dir;
                                }else{
                                    path=FileDialog.extractFilePath(paths.get(0));
                                    if(!path.endsWith("/"))
                                        path+="/";
                                }

                                rgv.project.bible.Module module= new rgv.project.bible.Module();

                                // If loading fails an error is shown and nothing is written to any
                                // store.
                                if(module.loadFromJson(context, path)){
                                    BaseModules basemodules=new BaseModules(context);
                                    basemodules.addModule(module);

                                    // addModule is expected to set module.id. An id of 0 or less
                                    // counts as failure and stops before any parts or books are
                                    // written.
                                    if(module.id<=0){
                                        MessageHelper.ShowAlertMsg(context, R.string.error_base_load_module);
                                        return;
                                    }

                                    // Parts get the module id before they are stored. Books then
                                    // take part.id as read after addParts, so parts must be stored
                                    // first.
                                    if(module.booksParts.size()>0) {
                                        for (BooksPart part : module.booksParts){
                                            part.moduleid = module.id;
                                        }
                                        BaseParts baseParts=new BaseParts(context);
                                        baseParts.addParts(module.booksParts);
                                        baseParts.reset();

                                        BaseBooks baseBooks=new BaseBooks(context);
                                        // Example: a module with two parts of 39 and 27 books
                                        // makes two addBooks calls, and each book is tagged with
                                        // the module id and its own part's id.
                                        for (BooksPart part : module.booksParts){
                                            for(Book b: part.books){
                                                b.moduleid = module.id;
                                                b.partid = part.id;
                                            }
                                            baseBooks.addBooks(part.books);
                                        }
                                        baseBooks.reset();
                                    }

                                    ModuleSelectAdapterItem item=new ModuleSelectAdapterItem(
                                            module.id,
                                            module.name,
                                            module.description);
                                    // The new row is appended to both the adapter and modulelist,
                                    // so positions stay aligned for delete.
                                    adapter.additem(item);
                                    adapter.notifyDataSetChanged();
                                    modulelist.add(module);
                                }else{
                                    MessageHelper.ShowAlertMsg(context, R.string.error_load_module_info);
                                }
                            }
                        }

                );
                dialog.setTitle(context.getResources().getString(R.string.select_books_file));
                dialog.show();
            }
        });
        findViewById(R.id.delmodule_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A negative value means no row is long-pressed, and the button does nothing.
                final int selected=adapter.getSelected();
                if(selected<0) {
                    Log.v("REMOVECLICK","selected is zero");
                    return;
                }
                // Positions 0 and 1 are refused with a message; only modules from position 2
                // onward can be deleted.
                if(selected<2) {
                    MessageHelper.ShowAlertMsg(context, R.string.non_delete_modules);
                } else {
                    new AlertDialog.Builder(context)
                            .setMessage(String.format(context.getResources().getString(R.string.delete_module), adapter.getItem(selected).moduleName))
                            .setCancelable(false)
                            .setPositiveButton(context.getResources().getString(R.string.delete_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int arg) {
                                    BaseModules baseModules = new BaseModules(context);
                                    // selected is final and captured, so the confirmation acts on
                                    // the row that was selected when the button was pressed.
                                    // del_id is read before the module leaves modulelist.
                                    rgv.project.bible.Module module = modulelist.get(selected);
                                    long del_id = module.id;
                                    String mpath = context.getExternalFilesDir(null).getAbsolutePath();
                                    if (!mpath.endsWith("/")) mpath += "/";
                                    // On success the row leaves the adapter and the list at the
                                    // same index. Then the module's files, and bookmarks, marks,
                                    // history and notes tied to del_id are removed and each store
                                    // is closed.
                                    if (baseModules.DeleteModule(modulelist.get(selected).id)) {
                                        // only files inside the app's own storage are removed from disk
                                        if (module.path.startsWith(mpath)) {
                                            deleteRecursive(new File(module.path));
                                        }
                                        adapter.delitem(selected);
                                        modulelist.remove(selected);
                                        adapter.notifyDataSetChanged();
                                        BaseBookMark bookMark = new BaseBookMark(context);
                                        BaseMarks marks = new BaseMarks(context);
                                        BaseHist hist = new BaseHist(context);
                                        BaseNotes notes = new BaseNotes(context);
                                        bookMark.deleteByModule(del_id);
                                        bookMark.close();
                                        marks.deleteByModule(del_id);
                                        marks.close();
                                        hist.deleteByModule(del_id);
                                        hist.close();
                                        notes.deleteByModule(del_id);
                                        notes.close();
                                    }
                                }
                            })
                            .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            }
        });

    }

    /**
     * Builds a two-key map, title and caption, of the kind used for a simple list row.
     */
    private Map<String, ?> newListItem(String title, String caption) {
        Map<String, String> item = new HashMap<>();
        item.put("title", title);
        item.put("caption", caption);
        return item;
    }

    /**
     * Depth-first: children go before their directory, because File.delete removes only an empty
     * directory. Failures are not reported.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }
}
