/*
 * Plain data holder for one module row: its id, name, description and selected flag, which starts
 * false.
 */
package rgv.project.bible.adapters;

public class ModuleSelectAdapterItem {

	public long id=0;
	public String moduleName="";
	public String moduleDesription="";
	public boolean selected=false;
	
	public ModuleSelectAdapterItem(long id, String name, String description) {
		moduleName=name;
		moduleDesription=description;
		this.id=id;
		selected=false;
	}
}
