// Stand-in for the maker's SDK (com.core.sdk): kinds of watched tasks.
package com.core.sdk.task;

public enum TaskType {
    download
}
