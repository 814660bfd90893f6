/*
 * Last-in-first-out store of FormStackItem built on java.util.Stack, where every peek, pop and
 * push passes its item to the private log hook.
 */
package com.dalrerix.fieldview.model;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Represents a stack of forms. Peek and pop return null instead of throwing when the stack is empty.
 */
public class FormStack extends Stack<FormStackItem> {
  private static final long serialVersionUID = 8230661399606830203L;

  @Override
  public synchronized FormStackItem peek() {
    FormStackItem item = null;
    try {
      // On an empty stack the catch prints the trace and leaves item null, and log still runs with
      // null.
      item = super.peek();
    } catch (EmptyStackException e) {
      e.printStackTrace();
    }

    FormStack.this.log("Peek", item);

    return item;
  }

  @Override
  public synchronized FormStackItem pop() {
    FormStackItem item = null;

    try {
      // ArrayIndexOutOfBoundsException is caught as well, so it also ends in a null result.
      item = super.pop();
    } catch (EmptyStackException | ArrayIndexOutOfBoundsException e) {
      e.printStackTrace();
    }

    log("Pop", item);

    return item;
  }

  @Override
  public FormStackItem push(FormStackItem item) {
    // Logs before inserting and returns whatever Stack.push returns.
    log("Push", item);
    return super.push(item);
  }

  private void log(final String action, final FormStackItem item) {
  }
}
