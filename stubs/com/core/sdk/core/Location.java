// Stand-in for the maker's SDK (com.core.sdk): the address of an event receiver, one per screen or fragment class.
package com.core.sdk.core;

public final class Location {

    /** An event sent to this location goes to every registered receiver. */
    public static final Location any = new Location("*");

    private final String name;

    Location(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location && ((Location) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
