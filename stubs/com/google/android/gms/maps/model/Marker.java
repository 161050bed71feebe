// Stand-in for Google Play services Maps' com.google.android.gms.maps.model.Marker: one marker placed on a GoogleMap.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private String snippet;

    public Marker(MarkerOptions options) {
        title = options.title;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }
}
