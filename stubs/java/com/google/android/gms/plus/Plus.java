/*
 * Stand-in for Google Play services' Plus entry point: the API, its scope and the people API,
 * which gives the signed-in account's Google+ person.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("plus");
    public static final People PeopleApi = new People();

    public static final class People {
        /** Throws IllegalStateException when the client was not connected with Plus.API. */
        public Person getCurrentPerson(GoogleApiClient client) {
            return new Person(Player.number("plus|" + client.getAccountName(API)));
        }
    }

    private Plus() {
    }
}
