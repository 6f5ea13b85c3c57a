/*
 * Describes one navigation entry: an icon, a title resource or string, an optional badge number, a
 * request code, flags and one of four Target kinds. All the argument-taking constructors funnel
 * into the ten-argument one, which receives REGULAR size and flags 0 when a shorter overload omits
 * them. Values are read back through getters, and only the number can change after construction.
 */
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

	private int        iconResId;
	private Size       size;

	private int        titleResId;
	private int        number;
	private boolean    hideNumber;
	/**
	 * NavigationUtils.indexByRequestCode uses this as a map key, so items sharing a code collide
	 * there.
	 */
	private int        requestCode;

	private Target     target;
	private Class<?>   targetClass;
	private String     title;
	private int        flags;

	/**
	 * Leaves every field at its default: zero ints, false hideNumber, null target, size, class and
	 * title.
	 */
	public NavigationItem() {
	}

	/**
	 * Passes Size.REGULAR to the nine-argument size overload, which then adds flags 0.
	 */
	public NavigationItem(int iconResId, int titleResId, int number, boolean hideNumber, int requestCode, Target target, Class<?> targetClass, String title) {
		this(iconResId, Size.REGULAR, titleResId, number, hideNumber, requestCode, target, targetClass, title);
	}

	/**
	 * Same as the size-taking form with Size.REGULAR, keeping the caller's flags.
	 */
	public NavigationItem(int iconResId, int titleResId, int number, boolean hideNumber, int requestCode, Target target, Class<?> targetClass, String title, int flags) {
		this(iconResId, Size.REGULAR, titleResId, number, hideNumber, requestCode, target, targetClass, title, flags);
	}

	public NavigationItem(int iconResId, Size size, int titleResId, int number, boolean hideNumber, int requestCode, Target target, Class<?> targetClass, String title) {
		this(iconResId, size, titleResId, number, hideNumber, requestCode, target, targetClass, title, 0);
	}

	/**
	 * For ACTIVITY and EXTERNAL targets the passed number and hideNumber are discarded; for
	 * example, EXTERNAL with number 5 and hideNumber false stores 0 and true.
	 */
	public NavigationItem(int iconResId, Size size, int titleResId, int number, boolean hideNumber, int requestCode, Target target, Class<?> targetClass, String title, int flags) {
		this.iconResId = iconResId;
		this.size = size;

		this.titleResId = titleResId;
		this.target = target;

		// Activity and external targets always show number 0, hidden
		this.number = target == Target.ACTIVITY || target == Target.EXTERNAL ? 0 : number;
		this.hideNumber = target == Target.ACTIVITY || target == Target.EXTERNAL ? true : hideNumber;
		this.requestCode = requestCode;

		this.targetClass = targetClass;
		this.title = title;
		this.flags = flags;
	}

	public int getIconResId() {
		return iconResId;
	}

	/**
	 * Unlike the constructor, this applies no target check, so ACTIVITY and EXTERNAL items can get
	 * a nonzero number here.
	 */
	public void setNumber(int number) {
		this.number = number;
	}

	public int getTitleResId() {
		return titleResId;
	}

	public int getNumber() {
		return number;
	}

	public boolean isHideNumber() {
		return hideNumber;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public Target getTarget() {
		return target;
	}

	public Class<?> getTargetClass() {
		return targetClass;
	}

	public int getFlags() {
		return flags;
	}
}
