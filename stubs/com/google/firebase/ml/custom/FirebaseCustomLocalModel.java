// Stand-in for Firebase ML's FirebaseCustomLocalModel (not served here): a model bundled as an asset.
package com.google.firebase.ml.custom;

public class FirebaseCustomLocalModel {
    final String assetFilePath;

    private FirebaseCustomLocalModel(String assetFilePath) {
        this.assetFilePath = assetFilePath;
    }

    public static class Builder {
        private String assetFilePath;

        public Builder setAssetFilePath(String assetFilePath) {
            this.assetFilePath = assetFilePath;
            return this;
        }

        public FirebaseCustomLocalModel build() {
            if (assetFilePath == null) {
                throw new IllegalArgumentException("The asset file path is not set");
            }
            return new FirebaseCustomLocalModel(assetFilePath);
        }
    }
}
