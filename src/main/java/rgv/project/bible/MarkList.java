/*
 * A list of BaseMarks.Mark with lookup by id: getIndexById scans in order and returns the first
 * matching index or -1, and getItemById returns that mark or null when no id matches.
 */
package rgv.project.bible;

import java.util.ArrayList;

import rgv.project.bible.base.BaseMarks;

public class MarkList extends ArrayList<BaseMarks.Mark> {
    public int getIndexById(long findid){
        for (int i = 0; i < this.size(); i++) {
            if (this.get(i).id == findid)
                return i;
        }
        return -1;
    }

    public BaseMarks.Mark getItemById(long findid){
        int ind = getIndexById(findid);
        if (ind>=0)
            return this.get(ind);
        else
            return null;
    }
}
