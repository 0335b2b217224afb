// Stand-in for Firebase (its clients need Google's servers and Play services): only the members
// the app calls.
package com.google.firebase.inappmessaging.model;

public class Text {
    private final String text;

    public Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
