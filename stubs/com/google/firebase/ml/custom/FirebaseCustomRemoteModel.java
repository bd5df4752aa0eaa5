// Stand-in for Firebase ML's FirebaseCustomRemoteModel (not served here): a hosted model named by the app.
package com.google.firebase.ml.custom;

public class FirebaseCustomRemoteModel {
    final String name;

    private FirebaseCustomRemoteModel(String name) {
        this.name = name;
    }

    public static class Builder {
        private final String name;

        public Builder(String name) {
            this.name = name;
        }

        public FirebaseCustomRemoteModel build() {
            return new FirebaseCustomRemoteModel(name);
        }
    }
}
