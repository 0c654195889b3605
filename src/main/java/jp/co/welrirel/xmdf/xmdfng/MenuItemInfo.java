/*
 * Mutable description of one menu item: an id, a Class, a caption, and enabled and visible flags,
 * all set in the constructor and changeable through setters.
 */
package jp.co.welrirel.xmdf.xmdfng;

public class MenuItemInfo {

	private int id;
	private Class type;
	private String name;
	private boolean visible;
	private boolean enabled;

	/**
	 * The caption argument is stored as name, and the parameter order puts enabled before visible.
	 */
	public MenuItemInfo(int id, Class type, String caption, boolean enabled, boolean visible) {
		setId(id);
		setType(type);
		setName(caption);
		setEnabled(enabled);
		setVisible(visible);
	}

	public String getName() {
		return name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(Class type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Class getType() {
		return type;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getId() {
		return id;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isVisible() {
		return visible;
	}
}
