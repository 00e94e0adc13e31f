/*
 * Plain holder for one search hit and the verse location it came from.
 */
package rgv.project.bible.dialogs;

public class SearchResult {
	public String text;
	public int verse;
	public String searchText;
	public int chapter;
	public int bookindex;
	public int partindex;
	public long moduleid;
}
