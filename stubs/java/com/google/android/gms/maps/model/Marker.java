// Stand-in for Google Maps' Marker: holds the options it was added with and the icon it is given.
package com.google.android.gms.maps.model;

public final class Marker {
	private final MarkerOptions options;
	private BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return options.getSnippet();
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
