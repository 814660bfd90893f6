/*
 * Pairs a result item with a success flag; both are final and set only in the constructor.
 */
package com.dalrerix.fieldview.model;

public class OperationResult<T> {
    private final T item;
    private final boolean success;

    public OperationResult(T item, boolean success) {
        this.item = item;
        this.success = success;
    }

    public T getItem() {
        return item;
    }

    public boolean isSuccess() {
        return success;
    }
}
