package com.minolor.weather.alerts;

import java.util.ArrayList;

/** Parallel lists holding option keys, labels and their enabled status, a simple version of a map. */
public final class OptionList {
    /** keys uniquely identifying each option */
    private ArrayList names = null;
    private ArrayList values = null;
    /** whether each option is enabled */
    private ArrayList flags = null;

    public OptionList() {
        this.names = new ArrayList();
        this.values = new ArrayList();
        this.flags = new ArrayList();
    }

    /**
     * names is always set by the constructor, so the null branch never returns 0 for a constructed
     * list.
     */
    public final int size() { return names == null ? 0 : names.size(); }
    /**
     * Only the upper bound is checked; a negative index still throws from the list.
     */
    public final String getName(int index) { return index >= names.size() ? null : names.get(index).toString(); }
    public final String getValue(int index) { return index >= values.size() ? null : values.get(index).toString(); }
    public final boolean isEnabled(int index) { return index >= flags.size() ? false : ((Boolean) flags.get(index)).booleanValue(); }
    /**
     * An index outside the list is ignored silently rather than thrown.
     */
    public final void setEnabled(int index, boolean enabled) { try { flags.set(index, enabled); } catch (Exception e) {} }
    /**
     * All three lists grow together, so one index addresses the same option in each.
     */
    public final void add(String name, String value, Boolean flag) {
        names.add(name);
        values.add(value);
        flags.add(flag);
    }
}
