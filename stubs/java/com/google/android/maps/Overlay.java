// Stand-in for the old Google Maps v1 Overlay: only named as a list element type; draws nothing.
package com.google.android.maps;

public abstract class Overlay {
}
