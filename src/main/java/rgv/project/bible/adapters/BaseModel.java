package rgv.project.bible.adapters;

/**
 * A list item: its title and the caption shown under it.
 */
public class BaseModel {
    private final String item;
    private final String description;

    public BaseModel(String item, String description) {
        this.item = item;
        this.description = description;
    }

    public String getTitle() {
        return item;
    }

    public String getCaption() {
        return description;
    }
}
