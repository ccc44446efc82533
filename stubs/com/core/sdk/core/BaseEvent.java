// Stand-in for the maker's SDK (com.core.sdk): an event from one Location to another, with a code, extras and data.
package com.core.sdk.core;

import java.util.Map;

public class BaseEvent {

    private final Location to;
    private int what;
    private Map<String, String> extra;
    private Object data;

    public BaseEvent(Location from, Location to) {
        this.to = to;
    }

    public BaseEvent(Location to, int what) {
        this(null, to);
        this.what = what;
    }

    public Location getTo() {
        return to;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
