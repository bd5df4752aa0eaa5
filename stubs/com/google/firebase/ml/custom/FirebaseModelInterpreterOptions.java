// Stand-in for Firebase ML's FirebaseModelInterpreterOptions (not served here): which model to run.
package com.google.firebase.ml.custom;

public class FirebaseModelInterpreterOptions {
    final FirebaseCustomRemoteModel remoteModel;
    final FirebaseCustomLocalModel localModel;

    private FirebaseModelInterpreterOptions(FirebaseCustomRemoteModel remoteModel, FirebaseCustomLocalModel localModel) {
        this.remoteModel = remoteModel;
        this.localModel = localModel;
    }

    public static class Builder {
        private final FirebaseCustomRemoteModel remoteModel;
        private final FirebaseCustomLocalModel localModel;

        public Builder(FirebaseCustomRemoteModel model) {
            this.remoteModel = model;
            this.localModel = null;
        }

        public Builder(FirebaseCustomLocalModel model) {
            this.remoteModel = null;
            this.localModel = model;
        }

        public FirebaseModelInterpreterOptions build() {
            return new FirebaseModelInterpreterOptions(remoteModel, localModel);
        }
    }
}
