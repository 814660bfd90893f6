/*
 * Receives a Person once it has been created.
 */
package com.dalrerix.fieldview.interfaces;

import com.dalrerix.fieldview.model.Person;

public interface OnPersonCreatedListener {
    void onPersonCreated(Person person);
}
