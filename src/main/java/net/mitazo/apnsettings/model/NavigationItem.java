package net.mitazo.apnsettings.model;

public class NavigationItem {

	public enum Size {
		REGULAR,
		SMALL
	}

	public enum Target {
		FRAGMENT,
		ACTIVITY,
		CALLBACK_ACTIVITY,
		EXTERNAL
	}

	private int        id;
	private Size       size;

	private int        order;
	private int        position;
	private boolean    keepAlive;
	private int        requestCode;

	private Target     target;
	private Class<?>   activityClass;
	private String     title;
	private int        flags;

	/**
	 * Leaves every field at its default: zero ints, false keepAlive, null target, size, class and
	 * title.
	 */
	public NavigationItem() {
	}

	public NavigationItem(int id, int order, int position, boolean keepAlive, int requestCode, Target target, Class<?> activityClass, String title) {
		this(id, Size.REGULAR, order, position, keepAlive, requestCode, target, activityClass, title);
	}

	public NavigationItem(int id, int order, int position, boolean keepAlive, int requestCode, Target target, Class<?> activityClass, String title, int flags) {
		this(id, Size.REGULAR, order, position, keepAlive, requestCode, target, activityClass, title, flags);
	}

	public NavigationItem(int id, Size size, int order, int position, boolean keepAlive, int requestCode, Target target, Class<?> activityClass, String title) {
		this(id, size, order, position, keepAlive, requestCode, target, activityClass, title, 0);
	}

	/**
	 * The full constructor. The shorter overloads fill in Size.REGULAR and flags 0.
	 */
	public NavigationItem(int id, Size size, int order, int position, boolean keepAlive, int requestCode, Target target, Class<?> activityClass, String title, int flags) {
		this.id = id;
		this.size = size;

		this.order = order;
		this.target = target;

		// Activity and external targets always use position 0 and are kept alive
		this.position = target == Target.ACTIVITY || target == Target.EXTERNAL ? 0 : position;
		this.keepAlive = target == Target.ACTIVITY || target == Target.EXTERNAL ? true : keepAlive;
		this.requestCode = requestCode;

		this.activityClass = activityClass;
		this.title = title;
		this.flags = flags;
	}

	public int getId() {
		return id;
	}

	/**
	 * Unlike the constructor, this applies no target check, so ACTIVITY and EXTERNAL items can get
	 * a nonzero position here.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public int getOrder() {
		return order;
	}

	public int getPosition() {
		return position;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public Target getTarget() {
		return target;
	}

	public Class<?> getActivityClass() {
		return activityClass;
	}

	public int getFlags() {
		return flags;
	}
}
