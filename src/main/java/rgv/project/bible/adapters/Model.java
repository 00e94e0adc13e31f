/*
 * A list entry that adds a selected flag and a public checkable flag to BaseModel's item and
 * description. The shorter constructors chain down, defaulting to an empty description, unselected
 * and checkable.
 */
package rgv.project.bible.adapters;

public class Model extends BaseModel {

    private boolean selected;
    public boolean checkable;
    
    public Model(String item, String description) {
        this(item, description, false);
    }

    public Model(String item, String description, boolean selected) {
        this(item, description, selected, true);
    }

    public Model(String item, String description, boolean selected, boolean checkable) {
        super(item, description);
        this.selected = selected;
        this.checkable=checkable;
    }

    public Model(String item) {
        this(item, "");

    }

    public boolean isSelected() {
        return selected;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
