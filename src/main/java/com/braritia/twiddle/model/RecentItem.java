/*
 * Public-field record for a recently used item with a name, link, thumbnail and integer date.
 */
package com.braritia.twiddle.model;

import android.graphics.drawable.Drawable;

public class RecentItem {
	public long id;
	public String name;
    public String url;
    public Drawable thumbnail;
	public int date;
}
