/*
 * Holds one navigation drawer entry: icon and title resource ids, a count badge and whether to
 * hide it, a tag, its kind from Type, a class to open and a parameters string. Only the full
 * constructor applies the badge rule for non-fragment kinds; the setters store values as given.
 */
package net.mitazo.apnsettings.model;

public class DrawerItem {

    private int iconResId;
    private int titleResId;
    private int number;
    private boolean hideNumber;
    private int tag;
    private Type type;
    private Class<?> targetClass;
    private String parameters;


    public DrawerItem() {
    }

    public DrawerItem(int iconResId, int titleResId, int number, boolean hideNumber, int tag, Type type, Class<?> targetClass, String parameters) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.type = type;
        // For example, type ACTIVITY with number 5 stores 0, while FRAGMENT keeps 5; a null type
        // is none of the three listed kinds, so its number is kept too.
        this.number = type == Type.ACTIVITY || type == Type.CALLBACK_ACTIVITY || type == Type.EXTERNAL ? 0 : number;
        // The same three kinds always hide the badge, whatever hideNumber was passed.
        this.hideNumber = type == Type.ACTIVITY || type == Type.CALLBACK_ACTIVITY || type == Type.EXTERNAL ? true : hideNumber;
        this.tag = tag;
        this.targetClass = targetClass;
        this.parameters = parameters;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public boolean isHideNumber() {
        return hideNumber;
    }

    public void setHideNumber(boolean hideNumber) {
        this.hideNumber = hideNumber;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public Type getType() {
        return type;
    }

    /**
     * Changing the type later does not reapply the constructor's badge rule to number or
     * hideNumber.
     */
    public void setType(Type type) {
        this.type = type;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    /**
     * True exactly when no target class is set; an item from the no-argument constructor reports
     * true until setTargetClass is called.
     */
    public boolean isLogoutAction() {
        return targetClass == null;
    }

    public static enum Type {
        FRAGMENT, ACTIVITY, CALLBACK_ACTIVITY, EXTERNAL;
    }
}
