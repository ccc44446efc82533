// Stand-in for the maker's SDK (com.core.sdk): one list row, its data and its state.
package com.core.sdk.ui.adapter;

public class AdapterItem<T0, T1> {

    private final T0 data;
    private final T1 state;

    public AdapterItem(T0 data, T1 state) {
        this.data = data;
        this.state = state;
    }

    public T0 getData() {
        return data;
    }

    public T1 getState() {
        return state;
    }
}
