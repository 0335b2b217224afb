// Stand-in for Firebase (its clients need Google's servers and Play services): only the members
// the app calls.
package com.google.firebase.inappmessaging.model;

public class InAppMessage {
    private final Text title;
    private final Text body;
    private final String imageUrl;

    public InAppMessage(Text title, Text body, String imageUrl) {
        this.title = title;
        this.body = body;
        this.imageUrl = imageUrl;
    }

    public Text getTitle() { return title; }

    public Text getBody() { return body; }

    public String getImageUrl() { return imageUrl; }
}
