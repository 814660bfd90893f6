/*
 * Reads persons by id, either synchronously or through a callback. It inserts new persons and
 * writes the new id back onto the object. It also checks whether a person with a given name
 * already exists in an organisation. The marshaller supplies the five columns written on insert.
 */
package com.dalrerix.fieldview.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrerix.fieldview.model.OperationResult;
import com.dalrerix.fieldview.model.Person;
import com.dalrerix.fieldview.provider.uri.Uris;
import com.dalrerix.fieldview.util.typewriter.content.ContentValuesMarshaller;

import java.util.function.Consumer;

public class PersonHandler extends BaseHandler<Person> {

    public PersonHandler(Context context) {
        super(context);
    }

    public Person get(String personId) {
        return get(Uris.PERSON_ID.buildUpon().appendPath(personId).build());
    }

    /**
     * Builds the same PERSON_ID URI as get(String) but delivers the result to the callback.
     */
    public void getAsync(String personId, Consumer<Person> callback) {
        Uri uri = Uris.PERSON_ID.buildUpon().appendPath(personId).build();
        getAsync(uri, callback);
    }

    public OperationResult<Person> insert(Person person) {
        String insertId = insert(Uris.PERSON, person);
        // The id from the provider is set on the person whether or not it is valid; success is
        // decided separately.
        person.setId(insertId);

        boolean success = isValidInsertId(insertId);
        return new OperationResult<>(person, success);
    }

    public boolean personExists(String personForeName, String personSurname, long organisationId) {
        // Looks up a person by forename, surname and organisation, all passed as query parameters.
        Person person = get(Uris.PERSON_EXISTS.buildUpon()
                .appendQueryParameter("person_forename", personForeName)
                .appendQueryParameter("person_surname", personSurname)
                .appendQueryParameter("organisationId", String.valueOf(organisationId))
                .build());

        // The person counts as existing only when the returned record has a non-empty id; a null
        // or empty id gives false.
        return !TextUtils.isEmpty(person.getId());
    }

    @Override
    public Class<Person> getType() {
        return Person.class;
    }

    @Override
    public ContentValuesMarshaller<Person> getContentValuesMarshaller() {
        // No id column is included, so the id from this insert comes only from the value returned
        // by insert.
        return new ContentValuesMarshaller<Person>() {
            @Override
            public ContentValues from(Person object) {
                ContentValues values = new ContentValues();
                values.put("Forename", object.getForename());
                values.put("Surname", object.getSurname());
                values.put("JobTitle", object.getJobTitle());
                values.put("OrganisationID", object.getOrganisationId());
                values.put("ProjectOnly", object.getProjectOnly());
                return values;
            }
        };
    }
}
