// Stand-in for the maker's base SDK: marker for the data objects that list adapters show.
package com.core.sdk.ui.adapter;

public interface AdapterEntity {
}
