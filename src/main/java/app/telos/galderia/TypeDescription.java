/*
 * Pairs an int type with its description text; the loaded, context and retryCount fields have no
 * accessors and are set directly.
 */
package app.telos.galderia;

import android.content.Context;

public class TypeDescription {
	
	public String description;
	public int type;
	public boolean loaded;
	public Context context;
	public int retryCount;
	
	public TypeDescription(int type) {
		super();
		this.type = type;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getType() {
		return type;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
}
